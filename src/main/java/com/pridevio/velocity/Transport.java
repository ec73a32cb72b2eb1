package com.pridevio.velocity;

/**
 * Screen that tracks the student's school transport trip.
 */
public class Transport extends BaseActivity {
}
