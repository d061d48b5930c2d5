/*
 * Serializable wrapper for one appCode, fixed at construction.
 */
package com.mirito.network.model;

import java.io.Serializable;

/**
 * 批量接口地址请求中的一个应用
 */
public class AppInfoDTO implements Serializable {
    private String appCode;

    public AppInfoDTO(String appCode) {
        this.appCode = appCode;
    }

    public String getAppCode() {
        return appCode;
    }
}
