package com.pridevio.velocity.activities;

import com.pridevio.velocity.BaseActivity;

/**
 * Shows the receipt of a fee payment; takes the invoice_id of the paid invoice.
 */
public class FeeReceiptActivity extends BaseActivity {
}
