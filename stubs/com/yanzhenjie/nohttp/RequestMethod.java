// Replaces NoHttp (not served): the HTTP methods the project sends.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET("GET"),
    POST("POST");

    private final String value;

    RequestMethod(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
