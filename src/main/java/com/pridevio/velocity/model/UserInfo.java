package com.pridevio.velocity.model;

/**
 * A student entry. GridActivity keeps the photo url, the name, the school name, the school id and
 * the student id; StudentsActivity keeps the ward name, the class opted for, the enquiry id, the
 * school id and the mobile.
 */
public class UserInfo {

    private String photoUrl;
    private String name;
    private String schoolName;
    private String schoolId;
    private String studentId;
    private String classOptedFor;
    private String enquiryId;
    private String mobile;

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getClassOptedFor() {
        return classOptedFor;
    }

    public void setClassOptedFor(String classOptedFor) {
        this.classOptedFor = classOptedFor;
    }

    public String getEnquiryId() {
        return enquiryId;
    }

    public void setEnquiryId(String enquiryId) {
        this.enquiryId = enquiryId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
