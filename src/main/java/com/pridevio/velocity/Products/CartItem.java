/*
 * Holds one cart entry as plain strings, with price and quantity kept as text, plus a category id
 * and a timestamp that can be set but are not read back by any method here. It implements
 * Serializable so whole instances can go through Java serialization, for example in an Intent
 * extra.
 */
package com.pridevio.velocity.Products;

import java.io.Serializable;

public class CartItem implements Serializable {

    private String productId, name, size, quantity, price, imageUrl, categoryId;
    /**
     * Long rather than long, so it stays null until a timestamp is set.
     */
    private Long timestamp;

    public String getSize() {
        return size;
    }

    public String getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
