/*
 * Serializable bean that carries an account name, an app version, code, type and patch version,
 * and an elkApi value. It is filled either all at once through the six-argument constructor or
 * field by field through setters after the empty constructor.
 */
package com.mirito.network.model;

import java.io.Serializable;

/**
 * No field is checked, so nulls pass through the getters and print as the word null in toString.
 */
public class SystemBasicModel implements Serializable {
    private String loginAccount;
    private String appVersion;
    private String appCode;
    private String appType;
    private String appPatchVersion;
    private String elkApi;

    /**
     * Every field stays null until a setter runs.
     */
    public SystemBasicModel() {
    }

    /**
     * All six arguments are Strings, so swapping two of them still compiles but fills the wrong
     * fields.
     */
    public SystemBasicModel(String loginAccount, String appVersion, String appCode, String appType, String appPatchVersion, String elkApi) {
        this.loginAccount = loginAccount;
        this.appVersion = appVersion;
        this.appCode = appCode;
        this.appType = appType;
        this.appPatchVersion = appPatchVersion;
        this.elkApi = elkApi;
    }

    public String getElkApi() {
        return elkApi;
    }

    public void setElkApi(String elkApi) {
        this.elkApi = elkApi;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAppPatchVersion() {
        return appPatchVersion;
    }

    public void setAppPatchVersion(String appPatchVersion) {
        this.appPatchVersion = appPatchVersion;
    }

    /**
     * The text lists five fields in declaration order and leaves out elkApi, so a logged copy does
     * not show that value.
     */
    @Override
    public String toString() {
        return "SystemBasicModel{" +
                "loginAccount='" + loginAccount + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", appCode='" + appCode + '\'' +
                ", appType='" + appType + '\'' +
                ", appPatchVersion='" + appPatchVersion + '\'' +
                '}';
    }
}
