/*
 * Reply envelope with getters only; fields keep false or null until filled, so an unfilled
 * instance reports isSuccess() as false.
 */
package com.mirito.core.basic.bean.result;

import java.io.Serializable;

/**
 * The servers' reply envelope {success, errorCode, message, data}.
 */
public class RSBase<T> implements Serializable {
    private boolean success;
    private String errorCode;
    private String message;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public T getData() {
        return data;
    }

    /**
     * The message field is exposed under the name getDesc.
     */
    public String getDesc() {
        return message;
    }

    @Override
    public String toString() {
        // Text for logging, with errorCode and message in quotes.
        return "RSBase{" +
                "success=" + success +
                ", errorCode='" + errorCode + '\'' +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
