package com.pridevio.velocity.AppointmentModuleNew;

import com.pridevio.velocity.BaseActivity;

/**
 * Screen that lists the parent's appointments (shown through AppointmentAdapter).
 */
public class AppointmentActivity extends BaseActivity {
}
