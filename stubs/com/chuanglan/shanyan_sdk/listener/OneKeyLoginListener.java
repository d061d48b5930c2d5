// Stands in for the one-key-login SDK (not served): a listener of one of its steps.
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
