/*
 * Read-only common response fields; with no setters, success stays false and desc null unless
 * filled reflectively.
 */
package com.mirito.network.model;

/**
 * 接口返回的公共部分
 */
public class ResultModel {
    private boolean success;
    private String desc;

    public boolean isSuccess() {
        return success;
    }

    public String getDesc() {
        return desc;
    }
}
