/*
 * Carries one appointment's fields. They are set through the setters and read by
 * AppointmentAdapter to draw a row and to build cancel and complete requests. Status is an int
 * code (1 pending, 2 completed, 3 cancelled, as the adapter labels them), and the other fields are
 * strings in server form, e.g. the date as yyyy-MM-dd and the time as HH:mm:ss.
 */
package com.pridevio.velocity.AppointmentModuleNew;

import java.io.Serializable;

/**
 * Serializable, so a whole instance can be put into an Intent or Bundle.
 */
public class AppointmentItem implements Serializable {
    /**
     * employeeId, schoolId and remarks have setters but no getters, so nothing in this class reads
     * them back.
     */
    String appointmentId,employeeId,schoolId,date,employeeName,time,agenda,reason,remarks,userFeedback
            ,schoolFeedback,cancelReason;
    int status;

    public String getAgenda() {
        return agenda;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public String getDate() {
        return date;
    }

    public String getSchoolFeedback() {
        return schoolFeedback;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public String getReason() {
        return reason;
    }

    public int getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public String getUserFeedback() {
        return userFeedback;
    }

    public void setAgenda(String agenda) {
        this.agenda = agenda;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSchoolFeedback(String schoolFeedback) {
        this.schoolFeedback = schoolFeedback;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUserFeedback(String userFeedback) {
        this.userFeedback = userFeedback;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
