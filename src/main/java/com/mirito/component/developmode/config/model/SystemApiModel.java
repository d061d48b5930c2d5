/*
 * Immutable holder for one service address, passed to OnSystemApiSwitchListener on a switch.
 */
package com.mirito.component.developmode.config.model;

/**
 * 系统服务地址
 */
public class SystemApiModel {
    private final String url;

    public SystemApiModel(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
