package com.pridevio.velocity.model;

import java.util.ArrayList;

/**
 * A labelled group of lessons, e.g. one timetable day. The list is stored as passed, not copied.
 */
public class Category {

    private String label;
    private ArrayList<Lesson> entries;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ArrayList<Lesson> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<Lesson> entries) {
        this.entries = entries;
    }
}
