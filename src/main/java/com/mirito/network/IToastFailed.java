/*
 * Receives failure exceptions; AbstractResponse.onFailed passes ResultError instances here.
 */
package com.mirito.network;

public interface IToastFailed {
    void onFailed(Exception exception);
}
