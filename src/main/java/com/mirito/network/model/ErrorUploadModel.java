/*
 * Write-only log record: the class has setters but no getters, so its eight string fields leave
 * the object only through serialization or reflection. Every field stays null unless set, and time
 * is free text in whatever format the caller passes.
 */
package com.mirito.network.model;

import java.io.Serializable;

/**
 * 上传 elk 的日志对象
 */
public class ErrorUploadModel implements Serializable {
    private String appType;
    private String level;
    private String event;
    private String parameter;
    private String reason;
    private String response;
    private String time;
    private String remark;

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
