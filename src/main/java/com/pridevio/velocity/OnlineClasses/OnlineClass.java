/*
 * Holds one online class parsed from the server reply, with every field stored as a string and
 * only getters and setters. The adapter reads it for display, and the join listeners read its IDs,
 * start date and description when a class is joined.
 */
package com.pridevio.velocity.OnlineClasses;

import java.io.Serializable;

public class OnlineClass implements Serializable {
    private String subjectName;
    private String startDate;
    private String startTime;
    private String endTime;
    private String teacherName;
    /**
     * Set from the reply's numeric "id" turned into text, and sent as details_id when the class is
     * joined.
     */
    private String detailsId;
    /**
     * Sent as online_id in the attendance request.
     */
    private String onlineClassId;
    /**
     * Joining is enabled only when this is exactly "true"; values such as "True" or "1" disable
     * it.
     */
    private String availability;
    /**
     * Free text; a successful join looks inside it for a link starting with "http".
     */
    private String description;


    public String getAvailability() {
        return availability;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getDetailsId() {
        return detailsId;
    }

    public String getDescription() {
        return description;
    }

    public String getOnlineClassId() {
        return onlineClassId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setDetailsId(String detailsId) {
        this.detailsId = detailsId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOnlineClassId(String onlineClassId) {
        this.onlineClassId = onlineClassId;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
