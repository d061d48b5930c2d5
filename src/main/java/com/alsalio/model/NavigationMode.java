package com.alsalio.model;

/**
 * An entry of the host's navigation bar above the chat.
 */
public class NavigationMode {
    private int id;
    private String name;

    public NavigationMode(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
