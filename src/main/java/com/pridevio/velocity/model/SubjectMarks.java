package com.pridevio.velocity.model;

/**
 * One subject's marks in an exam. Graph_updated keeps lists of it; no fields are read yet.
 */
public class SubjectMarks {
}
