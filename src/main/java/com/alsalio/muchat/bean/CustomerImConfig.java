package com.alsalio.muchat.bean;

/**
 * The IM account the server hands to a customer.
 */
public class CustomerImConfig {
    private String userId;
    private String channel;
    private String userSig;
    private int sdkAppId;

    public String getUserId() {
        return userId;
    }

    public String getChannel() {
        return channel;
    }

    public String getUserSig() {
        return userSig;
    }

    public int getSdkAppId() {
        return sdkAppId;
    }
}
