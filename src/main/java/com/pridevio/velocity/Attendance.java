package com.pridevio.velocity;

/**
 * Screen that shows the selected child's attendance.
 */
public class Attendance extends BaseActivity {
}
