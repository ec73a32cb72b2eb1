package com.pridevio.velocity.MobileLogin;

import com.pridevio.velocity.BaseActivity;

/**
 * Lets the parent pick which of the saved students to open when more than one is stored.
 */
public class UserSwitchActivity extends BaseActivity {
}
