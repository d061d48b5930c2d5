/*
 * Checked exception for business-level failures; its constructors pass a message, a cause, or both
 * straight to Exception.
 */
package com.mirito.network.error;

/**
 * 业务异常
 */
public class ResultError extends Exception {

    public ResultError() {

    }

    public ResultError(String detailMessage) {
        super(detailMessage);
    }

    public ResultError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ResultError(Throwable throwable) {
        super(throwable);
    }

}
