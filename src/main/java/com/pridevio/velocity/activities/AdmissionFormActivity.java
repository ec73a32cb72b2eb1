package com.pridevio.velocity.activities;

import com.pridevio.velocity.BaseActivity;

/**
 * The admission enquiry form; takes school_id, father_mobile and enquiry_id (empty for a new enquiry).
 */
public class AdmissionFormActivity extends BaseActivity {
}
