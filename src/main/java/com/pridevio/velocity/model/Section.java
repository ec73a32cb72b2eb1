package com.pridevio.velocity.model;

import java.util.ArrayList;

/**
 * A headed group of ItemDetail rows, e.g. one homework date. The list is stored as passed, not
 * copied, so callers may add to it later through getItems.
 */
public class Section {

    private String heading;
    private ArrayList<ItemDetail> items;

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public ArrayList<ItemDetail> getItems() {
        return items;
    }

    public void setItems(ArrayList<ItemDetail> items) {
        this.items = items;
    }
}
