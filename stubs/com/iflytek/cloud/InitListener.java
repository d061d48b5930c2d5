// Stands in for the iFlytek speech SDK's init callback (not served).
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
