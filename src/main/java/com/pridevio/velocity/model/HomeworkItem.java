package com.pridevio.velocity.model;

/**
 * A homework list entry. HomeworkFragment only keeps a list of these; no fields are read yet.
 */
public class HomeworkItem {
}
