package com.pridevio.velocity;

/**
 * Screen that links to the school's social media pages.
 */
public class Connect_page extends BaseActivity {
}
