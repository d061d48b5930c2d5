/*
 * Request body for polling a QR code: the app, device and device type plus the qrCode being
 * polled, each set unchecked through its own setter.
 */
package com.mirito.OAuth2.bean.param;

import java.io.Serializable;

/**
 * Body of the QR-code poll request.
 */
public class GetQrInfoDTO implements Serializable {
    private String appCode;
    private String deviceId;
    private String deviceType;
    private String qrCode;

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }
}
