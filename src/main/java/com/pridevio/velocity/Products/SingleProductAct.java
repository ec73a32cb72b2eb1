package com.pridevio.velocity.Products;

import com.pridevio.velocity.BaseActivity;

/**
 * Screen that shows a single product and lets the parent add it to the cart.
 */
public class SingleProductAct extends BaseActivity {
}
