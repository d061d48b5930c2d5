/*
 * Callback for the init result: success carries nothing, failure carries any Throwable.
 */
package com.alsalio.callback;

public interface IInitCallBack {
    void success();

    void failed(Throwable throwable);
}
