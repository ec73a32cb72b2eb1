/*
 * Holds one subject tile's name, its count text and a drawable resource id for its icon, all fixed
 * at construction.
 */
package com.pridevio.velocity.OnlineAssesments;

import java.io.Serializable;

public class Subject implements Serializable {
    String name,count;
    int iconRes;

    public Subject(String name, String count, int iconRes) {
        this.name = name;
        this.count = count;
        this.iconRes = iconRes;
    }
    public int getIconRes()
    {
        return iconRes;
    }
    public String getCount()
    {
        return count;
    }
    public String getName()
    {
        return name;
    }
}
