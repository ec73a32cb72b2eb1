package com.pridevio.velocity;

/**
 * Screen for writing a new notification to the school.
 */
public class ComposeNotf extends BaseActivity {
}
