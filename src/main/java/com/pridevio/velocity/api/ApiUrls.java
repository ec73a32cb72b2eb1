/*
 * Holds the server script names used to build request addresses, as public static strings grouped
 * in one outer class and one nested class. Each value is a relative file name with no scheme or
 * host, so it only forms a full address once it is appended to a base URL. Because the fields are
 * not final, any code can reassign them at runtime, and every reader then sees the new value. The
 * names mix hyphens, underscores and camel case, and each has to match the server's file name
 * exactly, so they cannot be normalised to one style.
 */
package com.pridevio.velocity.api;

// Here we will declare all the api files and will be used whereever required.
public class ApiUrls {
    /**
     * Values are used verbatim. Changing a string changes the script that every caller reaches.
     */
    public static String parentLogin="parent-login.php";
    public static String schools="get-schools.php";
    /**
     * Ends with a question mark, so callers append query parameters directly, with no separator of
     * their own.
     */
    public static String homework="homework.php?";
    public static String parentAbsents="get-parent-absents.php";
    public static String classTimetable="getClassTimetable.php";
    public static String examResults="get-exam-results.php";
    public static String examTimetable="get-exam-timetable.php";
    public static String parentSupportTickets="getParentSupportTickets.php";
    public static String parentLogout="parent-logout.php";
    public static String studentInfo="get-student-info.php";
    public static String addHomeworkImage="addHomeworkImageSubmission.php";
    /**
     * The Base64 in the script name marks this upload endpoint as separate from the image one on
     * the previous line. Callers pick between them by file kind.
     */
    public static String addHomeworkPdf="addHomeworkPdfSubmissionBase64.php";
    public static String addAnswersheetPdf="addAnswersheetPdfSubmissionBase64.php";
    public static String subjects="get_subjects.php";
    public static String appDetails="getAppDetails.php";
    /**
     * Forms a pair with parentLoginResendOtp below, one script for the first send and another for
     * a resend.
     */
    public static String parentLoginSendOtp="updatedParentLoginSendOtp.php";
    public static String studentAbsentsReport="get-student-absents-report.php";
    public static String schoolsByPackageName="get_schools_by_package_name.php";
    public static String parentLoginResendOtp="parentLoginResendOtp.php";
    public static String bulkStudentDetails="getbulkStudentDetails.php";
    public static String chatUrl="getChatURL.php";
    public static String supportTicketDetails="getSupportTicketDetails.php";
    public static String addSupportTicketComments="addSupportTicketComments.php";
    public static String teachers="get-teachers.php";
    public static String composeNotificationsParent="compose-notifications-parent.php";
    public static String parentSentNotifications="get-parent-sent-notifications.php";
    public static String parentNotifications="get-parent-notifications.php";
    public static String updateNotificationStatus="update-notification-status.php";
    public static String notifications="getNotification.php";
    public static String schoolDetails="get-school-details.php";
    public static String parentChangePassword="parent-change-pwd.php";
    public static String trackTrip="track-trip.php";
    public static String issueCategories="get-issue-categories.php";
    public static String raiseSupportTicket="raise-support-ticket.php";
    public static String uploads="get-uploads.php";
    public static String studentCollectionHistory="getStudentCollectionHistory.php";
    public static String invoiceDetails="getInvoiceDetails.php";
    /**
     * Request and response are separate scripts: one starts a payment and the next records its
     * outcome.
     */
    public static String paymentRequest="payment-request-updated-service.php";
    public static String paymentResponse="update-payment-response-service.php";
    public static String employeesBySlots="getEmployeesbySlots.php";
    public static String employeeSlots="getEmployeeSlots.php";
    public static String saveAppointment="saveAppointment.php";
    public static String myAppointments="getMyAppointments.php";
    public static String completeAppointment="completeAppointmentbyUser.php";
    public static String cancelAppointment="cancelAppointment.php";




    /**
     * A second group of script names, reached as ApiUrls.ExtendedApiUrls.name. Being a static
     * nested class, it needs no ApiUrls instance.
     */
    public static class ExtendedApiUrls {
        public static String feesDues="getFeeDues.php";
        public static String timetable="get-timetable.php";
        public static String student="getstudent.php";
        /**
         * Holds the same value as ApiUrls.homework, so each of the two can be changed without
         * affecting the other.
         */
        public static String homework="homework.php?";
        public static String onlineClassAttendance="student_online_class_attendance.php";
        public static String customFeeDetails="get-custom-fee-details.php";
        public static String enquiriesByMobile="getEnquiriesbyMobile.php";
        public static String addEnquiry="addEnquiry.php";
        public static String enquiry="getEnquiry.php";
        /**
         * Enquiry payments use their own request and response pair, separate from the fee payment
         * scripts above.
         */
        public static String enquiryPaymentRequest="enquiry-payment-request-service.php";
        public static String enquiryPaymentResponse="enquiry-payment-response-service.php";
        public static String digitalContent="getDigitalContent.php";
        public static String parentOnlineClasses="parent_online_classes.php";
        public static String subjectChapters="getSubjectChapters.php";
        public static String studentHomeworkSubmissions="getStudentHomeworkSubmissions.php";
        public static String addAnswersheetImage="addAnswersheetImageSubmission.php";
        public static String onlineExamTimetable="get-online-exam-timetable.php";
        public static String onlineExamGeneralSettings="getOnlineExamGeneralSettings.php";
        /**
         * Order payments follow the same two-step request and response pattern as the other
         * payment pairs.
         */
        public static String orderPaymentRequest="order-payment-request-service.php";
        public static String orderPaymentResponse="update-order-payment-response-service.php";



    }
}
