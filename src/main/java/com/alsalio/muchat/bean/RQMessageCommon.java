package com.alsalio.muchat.bean;

/**
 * The msgData of a card message; type names the card.
 */
public class RQMessageCommon {
    private String type;

    public RQMessageCommon(String type) {
        this.type = type;
    }
}
