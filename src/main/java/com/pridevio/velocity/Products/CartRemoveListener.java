/*
 * Callback that an adapter uses to report which product a cart row asks to remove.
 */
package com.pridevio.velocity.Products;

public interface CartRemoveListener {

    public void onRemove(String productId);

}
