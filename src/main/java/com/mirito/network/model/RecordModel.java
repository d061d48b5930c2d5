/*
 * Snapshot of one request for logging and elk upload. RequestManager's failure path fills it
 * through the no-argument constructor and setters; the result, timing, connection quality, speed
 * and request headers have no setters and can only come from the two longer constructors.
 */
package com.mirito.network.model;

import com.yanzhenjie.nohttp.Headers;

import java.util.Map;

/**
 * 一次请求的记录：开发模式、日志与 elk 上传使用
 */
public class RecordModel {
    private String url;
    private String param;
    private String result;
    private long requestTime;
    private String connectionQuality;
    private double kBitsPerSecond;
    private Map<String, String> headers;
    private int httpCode;
    /**
     * Kept as the Exception itself rather than a message, so whoever reads the record gets the
     * full exception with its stack trace.
     */
    private Exception exception;
    private Headers responseHeaders;

    /**
     * Leaves httpCode, requestTime and kBitsPerSecond at zero and every reference null until set.
     */
    public RecordModel() {
    }

    public RecordModel(String url, String param, String result, long requestTime, Map<String, String> headers) {
        this.url = url;
        this.param = param;
        this.result = result;
        this.requestTime = requestTime;
        // Stores the caller's map itself, so later changes to that map show through getHeaders().
        this.headers = headers;
    }

    public RecordModel(String url, String param, String result, long requestTime, String connectionQuality,
                       double kBitsPerSecond, Map<String, String> headers) {
        // Delegates to the five-argument constructor, then adds the connection quality and speed.
        this(url, param, result, requestTime, headers);
        this.connectionQuality = connectionQuality;
        this.kBitsPerSecond = kBitsPerSecond;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public Headers getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(Headers responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public String getResult() {
        return result;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public String getConnectionQuality() {
        return connectionQuality;
    }

    public double getKBitsPerSecond() {
        return kBitsPerSecond;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
