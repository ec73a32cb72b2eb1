/*
 * Holds one period's subject, teacher, start time and end time as plain strings through getters
 * and setters, with no checks. Times keep whatever format the caller gives, and unset fields read
 * as null.
 */
package com.pridevio.velocity.model;

/**
 * One timetable period.
 */
public class Lesson {

    private String subject;
    private String teacher;
    private String startTime;
    private String endTime;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
