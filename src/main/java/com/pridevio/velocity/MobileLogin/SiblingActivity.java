package com.pridevio.velocity.MobileLogin;

import com.pridevio.velocity.BaseActivity;

/**
 * Adds another child (a sibling) to a mobile-number login from the student switcher.
 */
public class SiblingActivity extends BaseActivity {
}
