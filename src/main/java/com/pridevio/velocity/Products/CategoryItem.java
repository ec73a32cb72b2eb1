/*
 * Serializable holder for category data, filled only through setters. Several setters store into a
 * field with another name: setBannerUrl fills title, setCategoryName fills categoryId, setSubtitle
 * fills status, setSlug fills imageUrl, setIconUrl fills description and setDisplayOrder fills
 * icon.
 */
package com.pridevio.velocity.Products;

import java.io.Serializable;

public class CategoryItem implements Serializable {

    private String title, status, imageUrl, description, categoryId, icon, parentId;

    public void setBannerUrl(String bannerUrl) {
        this.title = bannerUrl;
    }

    public void setCategoryName(String categoryName) {
        this.categoryId = categoryName;
    }

    public void setSubtitle(String subtitle) {
        this.status = subtitle;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setSlug(String slug) {
        this.imageUrl = slug;
    }

    public void setIconUrl(String iconUrl) {
        this.description = iconUrl;
    }

    public void setDisplayOrder(String displayOrder) {
        this.icon = displayOrder;
    }
}
