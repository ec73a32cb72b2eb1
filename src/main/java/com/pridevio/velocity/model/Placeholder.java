package com.pridevio.velocity.model;

/**
 * One subject's marks in an exam. Graph_updated only creates it; no fields are read yet.
 */
public class Placeholder {
}
