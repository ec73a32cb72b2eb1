package com.pridevio.velocity.OnlineExams;

import com.pridevio.velocity.BaseActivity;

/**
 * Screen that lists the student's online exams.
 */
public class OnlineExamsActivity extends BaseActivity {
}
