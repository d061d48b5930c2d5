package com.alsalio.muchat;

/**
 * The answer of a chat server call, on the main thread: onSuccess for code 0 (the whole body),
 * onSuccessFail for another code, onFail when no answer came.
 */
public interface HttpCallBack {
    void onSuccess(String response);

    void onSuccessFail(String msg);

    void onFail(Throwable ex);

    /**
     * An answer with a code other than 0; by default only its message is passed on.
     */
    default void onSuccessFail(int code, String msg) {
        onSuccessFail(msg);
    }
}
