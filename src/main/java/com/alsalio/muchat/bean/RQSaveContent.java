package com.alsalio.muchat.bean;

import java.io.Serializable;

/**
 * Content saved for the agent: type 1002 product, 1003 order, or the host's own; data is JSON text.
 */
public class RQSaveContent implements Serializable {
    private int type;
    private String data;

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
