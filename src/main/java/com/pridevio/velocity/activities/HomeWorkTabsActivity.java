package com.pridevio.velocity.activities;

import com.pridevio.velocity.BaseActivity;

/**
 * Shows the student's homework and assignments in tabs; opened from the HOMEWORK tile.
 */
public class HomeWorkTabsActivity extends BaseActivity {
}
