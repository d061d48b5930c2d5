/*
 * Holds four strings about the host app, set through setters; this class has no getters, so
 * nothing in it reads them back.
 */
package com.alsalio.model;

/**
 * The host app's details, sent with the chat configuration.
 */
public class AppInfo {
    private String username;
    private String deviceId;
    private String appVersion;
    private String appPatchVersion;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppPatchVersion(String appPatchVersion) {
        this.appPatchVersion = appPatchVersion;
    }
}
