/*
 * Carries a product's link, name and price plus the customer and channel ids, and implements
 * Serializable. RQMessageProduct reads only the three getters.
 */
package com.alsalio.muchat.bean;

import java.io.Serializable;

/**
 * A product the chat opens with: shown as a card and saved for the agent.
 */
public class RQAddProduct implements Serializable {
    private String url;
    private String name;
    private String price;
    private String customerId;
    private String channelId;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Write-only: customerId and channelId have setters but no getters, so no card built from this
     * object carries them.
     */
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
