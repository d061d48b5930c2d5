/*
 * Collects the entering customer's name, mobile, city, host-app user id and device id. It has
 * setters only and implements Serializable, so the values are reachable only through serialization
 * or reflection.
 */
package com.alsalio.muchat.bean;

import java.io.Serializable;

/**
 * The customer entering the chat.
 */
public class RQConfig implements Serializable {
    private String name;
    private String mobile;
    private String city;
    private String appUserId;
    private String deviceId;

    public void setName(String name) {
        this.name = name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
