package com.alsalio.muchat.bean;

import java.io.Serializable;

/**
 * A message the chat sends once it is open; type 2 is an image whose path is data.
 */
public class RQInitMessage implements Serializable {
    private int type;
    private String data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
