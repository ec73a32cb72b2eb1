package com.pridevio.velocity;

/**
 * Screen that shows the profile of the selected child.
 */
public class Myprofile extends BaseActivity {
}
