package com.pridevio.velocity.model;

/**
 * One timetable period. Timetable stores the start time through setRoom and the end time through
 * setPeriod.
 */
public class Lesson {

    private String subject;
    private String teacher;
    private String room;
    private String period;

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

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }
}
