package com.alsalio.model;

/**
 * An answer of the satisfaction survey; id is its score.
 */
public class OptionsModel {
    private int id;
    private String name;

    public OptionsModel(int id, String name) {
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
