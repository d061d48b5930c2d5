/*
 * Wraps a synchronous request's value as Object for callers to cast back; a successful request
 * with a null body also gives null.
 */
package com.mirito.network.model;

/**
 * 同步请求的结果，失败时为 null
 */
public class SyncResult {
    private final Object result;

    public SyncResult(Object result) {
        this.result = result;
    }

    public Object getResult() {
        return result;
    }
}
