/*
 * Three-level data holder: a Category names a list of Subcategory sections, and each section names
 * a list of Topic key/value pairs. Every value is set in a constructor and never changed by these
 * classes.
 */
package com.pridevio.velocity;

import java.util.ArrayList;

public class Category {

    private String name;
    private ArrayList<Subcategory> sections;

    public Category(String name,ArrayList<Subcategory> sections) {
        this.name = name;
        // The list reference is stored as passed, so later changes the caller makes to it show
        // through getSections().
        this.sections=sections;
    }

    public ArrayList<Subcategory> getSections() {
        return sections;
    }

    public String getName() {
        return name;
    }

    public static class Subcategory {
        private String name;
        private ArrayList<Topic> items;

        public Subcategory(String name, ArrayList<Topic> items) {
            this.name = name;
            // Also kept by reference, like the section list of Category.
            this.items=items;
        }

        public ArrayList<Topic>  getItems() {
            return items;
        }

        public String getName() {
            return name;
        }

        public static class Topic{
            private String key,value;
            public Topic(String key,String value){
                this.key=key;
                this.value=value;
            }
            public String getKey(){
                return key;
            }
        }

    }
}
