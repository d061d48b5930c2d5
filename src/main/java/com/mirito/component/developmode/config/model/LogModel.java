/*
 * Immutable record of one request for the development mode, whose toString gives the multi-line
 * text used for panel rows and notification lines.
 */
package com.mirito.component.developmode.config.model;

import java.util.Map;

/**
 * 开发模式记录的一次请求
 */
public class LogModel {
    private final String url;
    private final String param;
    private final String result;
    private final long requestTime;
    private final String connectionQuality;
    private final double kBitsPerSecond;
    private final Map<String, String> headers;

    public LogModel(String url, String param, String result, long requestTime, String connectionQuality,
                    double kBitsPerSecond, Map<String, String> headers) {
        this.url = url;
        this.param = param;
        this.result = result;
        this.requestTime = requestTime;
        this.connectionQuality = connectionQuality;
        this.kBitsPerSecond = kBitsPerSecond;
        this.headers = headers;
    }

    @Override
    public String toString() {
        // For example url /a, requestTime 120, connectionQuality q and 56.0 give a first line /a
        // and then 120ms q 56.0kbps; any null field prints as null.
        return url + "\n" + requestTime + "ms " + connectionQuality + " " + kBitsPerSecond + "kbps\nparams: " + param
                + "\nheaders: " + headers + "\nresult: " + result;
    }
}
