/*
 * Immutable pair of a url and an untyped request parameter, both fixed at construction.
 */
package com.mirito.network.model;

/**
 * 配置中心地址及其请求参数
 */
public class UaConfig {
    private final String url;
    private final Object uaParam;

    public UaConfig(String url, Object uaParam) {
        this.url = url;
        this.uaParam = uaParam;
    }

    public String getUrl() {
        return url;
    }

    public Object getUaParam() {
        return uaParam;
    }
}
