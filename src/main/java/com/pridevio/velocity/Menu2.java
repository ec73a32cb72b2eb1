/*
 * Two-level menu model: a Menu2 names a list of MenuItem2 entries, each with a title, a subtitle
 * and an extras list. All fields are set in the constructors and stored by reference.
 */
package com.pridevio.velocity;

import java.util.ArrayList;

public class Menu2 {

    private String name;
    private ArrayList<MenuItem2> items;

    public Menu2(String name, ArrayList<MenuItem2> items) {
        this.name = name;
        this.items = items;
    }

    public ArrayList<MenuItem2> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public static class MenuItem2 {

        private String title;
        private String subtitle;
        /**
         * The wildcard type accepts a list of any element type, but its elements can only be read
         * as Object.
         */
        private ArrayList<?> extras;

        public MenuItem2(String title, String subtitle, ArrayList<?> extras) {
            this.title = title;
            this.subtitle = subtitle;
            this.extras = extras;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }
    }
}
