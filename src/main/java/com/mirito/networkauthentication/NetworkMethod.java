/*
 * Maps the two request methods to the text used when signing; each value equals its constant's
 * name.
 */
package com.mirito.networkauthentication;

/**
 * 参与签名的请求方法
 */
public enum NetworkMethod {
    GET("GET"),
    POST("POST");

    private final String value;

    NetworkMethod(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
