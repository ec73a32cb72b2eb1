/*
 * Plain holder for one circular row. The list screen fills it from the server's posts, and the
 * list adapter reads it for display, search and taps. Category "1" items carry an image URL plus
 * the raw comma-separated files string. Category "2" items carry a document link, and their
 * imageUrl holds a drawable id as text.
 */
package com.pridevio.velocity.CircularsModule;

public class CircularItem {

    private String title;
    private String date;
    private String imageUrl;
    private String link;
    private String category;
    private String files;

    public CircularItem() {
    }

    public String getCategory() {
        return category;
    }

    public String getLink() {
        return link;
    }

    public String getDate() {
        return date;
    }
    public String getFiles() {
        return files;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
