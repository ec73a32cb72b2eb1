package com.pridevio.velocity.model;

/**
 * A menu tile of GridActivity: its title, colour string and icon resource id.
 */
public class MenuTile {

    private String title;
    private String color;
    private Integer icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Integer getIcon() {
        return icon;
    }

    public void setIcon(Integer icon) {
        this.icon = icon;
    }
}
