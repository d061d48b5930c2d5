/*
 * Request body for generating or refreshing a QR code: five string fields, each filled through its
 * own setter, which stores the argument as given with no check, so a null or empty value is kept
 * as it is.
 */
package com.mirito.OAuth2.bean.param;

import java.io.Serializable;

/**
 * Body of the QR-code generate and refresh requests.
 */
public class GenQRcodeDTO implements Serializable {
    private String appCode;
    private String deviceId;
    private String deviceType;
    private String appVersion;
    private String deviceOS;

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceOS(String deviceOS) {
        this.deviceOS = deviceOS;
    }
}
