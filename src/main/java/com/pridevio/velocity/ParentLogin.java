package com.pridevio.velocity;

/**
 * Screen for the normal login with registration id and password.
 */
public class ParentLogin extends BaseActivity {
}
