/*
 * Immutable grid entry: icon is a drawable resource id passed to ImageView.setImageResource, and
 * id serves as the adapter's item id.
 */
package com.alsalio.model;

/**
 * An entry of the chat's function grid.
 */
public class FunctionMode {
    private String name;
    private int id;
    private int icon;

    public FunctionMode(String name, int id, int icon) {
        this.name = name;
        this.id = id;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }
}
