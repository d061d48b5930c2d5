/*
 * Immutable state report handed to AbstractResponse.onResponseState. In RequestManager's listener
 * the headers are null for 开始 and 结束 and for a 失败 with no headers, and the exception is set only
 * for 失败.
 */
package com.mirito.network.model;

import com.mirito.network.ResponseEnum;

import java.util.List;
import java.util.Map;

/**
 * 请求状态回调的内容
 */
public class ResponseModel {
    private final ResponseEnum state;
    private final Map<String, List<String>> responseHeaders;
    private final Throwable exception;

    public ResponseModel(ResponseEnum state, Map<String, List<String>> responseHeaders, Throwable exception) {
        this.state = state;
        this.responseHeaders = responseHeaders;
        this.exception = exception;
    }

    public ResponseEnum getState() {
        return state;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    public Throwable getException() {
        return exception;
    }
}
