/*
 * Parameter object in which appCode and appVersion are fixed by the constructor, while clientId
 * and oldDeviceId have setters and stay null until filled in.
 */
package com.mirito.deviceid2.lib.bean;

/**
 * 应用参数：appCode、版本号，以及 DeviceIdManager 填入的 clientId 和上次的服务端 deviceId
 */
public class AppParam {

    private String appCode;
    private int appVersion;
    private String clientId;
    private String oldDeviceId;

    public AppParam(String appCode, int appVersion) {
        this.appCode = appCode;
        this.appVersion = appVersion;
    }

    public String getAppCode() {
        return appCode;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getOldDeviceId() {
        return oldDeviceId;
    }

    public void setOldDeviceId(String oldDeviceId) {
        this.oldDeviceId = oldDeviceId;
    }
}
