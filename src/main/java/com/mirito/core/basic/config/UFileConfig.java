/*
 * Process-wide holder for the token, app version and url used for UFile uploads; each value is
 * null until its setter is called, and the one instance is shared by every caller of getInstance.
 */
package com.mirito.core.basic.config;

/**
 * @Desc: UFile上传配置，由使用方设置
 */
public class UFileConfig {
    private static final UFileConfig INSTANCE = new UFileConfig();
    private String token;
    private String appVersion;
    private String url;

    public static UFileConfig getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
