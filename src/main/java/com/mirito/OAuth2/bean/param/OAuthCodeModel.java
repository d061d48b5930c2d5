/*
 * Carries what OAuthCodeDialog needs to request and poll QR codes: device and app identity fields
 * that the dialog copies into its request DTOs, plus url, the base address that the endpoint paths
 * are appended to. Setters return the same instance, so a model can be filled in one chained
 * expression, as OAuth2Manager.showQRcode does.
 */
package com.mirito.OAuth2.bean.param;

import java.io.Serializable;

public class OAuthCodeModel implements Serializable {
    private String deviceId;
    private String appCode;
    private String deviceType;
    private String url;
    private String appVersion;
    private String deviceOS;

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Fields start null and change only through these setters; the dialog reads them on every
     * request, so a model changed after setModel affects later loads and polls.
     */
    public OAuthCodeModel setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public String getAppCode() {
        return appCode;
    }

    public OAuthCodeModel setAppCode(String appCode) {
        this.appCode = appCode;
        return this;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public OAuthCodeModel setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public OAuthCodeModel setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public OAuthCodeModel setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public String getDeviceOS() {
        return deviceOS;
    }

    public OAuthCodeModel setDeviceOS(String deviceOS) {
        this.deviceOS = deviceOS;
        return this;
    }

    @Override
    public String toString() {
        return "OAuthCodeModel{" +
                "deviceId='" + deviceId + '\'' +
                ", appCode='" + appCode + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", url='" + url + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", deviceOS='" + deviceOS + '\'' +
                '}';
    }
}
