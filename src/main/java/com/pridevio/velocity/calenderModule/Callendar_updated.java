package com.pridevio.velocity.calenderModule;

import com.pridevio.velocity.BaseActivity;

/**
 * Screen that shows the school calendar of events and holidays.
 */
public class Callendar_updated extends BaseActivity {
}
