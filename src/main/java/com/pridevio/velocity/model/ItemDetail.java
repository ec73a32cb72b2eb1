package com.pridevio.velocity.model;

/**
 * One homework or assignment row: owner is the subject, location and reference the two note
 * lines, category "1" for rows without a file (else "2"), name the file url and priority the file
 * name.
 */
public class ItemDetail {

    private String name;
    private String priority;
    private String category;
    private String owner;
    private String location;
    private String reference;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }
}
