package com.alsalio.model;

import java.io.Serializable;

/**
 * The merchant the customer chats with; id may be null.
 */
public class MerchantInfo implements Serializable {
    private String name;
    private String id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
