package com.pridevio.velocity;

/**
 * Screen for the parent's app settings.
 */
public class Parent_Settings extends BaseActivity {
}
