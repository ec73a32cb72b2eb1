package com.pridevio.velocity.Products;

import com.pridevio.velocity.BaseActivity;

/**
 * Screen that manages the orders of one product category (started with its "Cat_id").
 */
public class OrderManagement_Act extends BaseActivity {
}
