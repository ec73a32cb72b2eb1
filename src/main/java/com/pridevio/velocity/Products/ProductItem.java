/*
 * Holds one product's fields as strings. Only id, imageUrl and title can be read back;
 * description, status, discount and sortOrder can only be set.
 */
package com.pridevio.velocity.Products;

public class ProductItem {

    /**
     * Every value, including discount and sortOrder, is kept as text without parsing.
     */
    private String title, description, status, discount, id, imageUrl,sortOrder;

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }
}
