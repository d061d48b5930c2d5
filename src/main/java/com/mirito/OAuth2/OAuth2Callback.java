/*
 * Receives the raw server response text from the QR-scan and authorized-login flows.
 */
package com.mirito.OAuth2;

public interface OAuth2Callback {
    /**
     * 扫码成功回调
     */
    void onScanResult(String result);

    /**
     * 授权登录回调
     */
    void onAuthorizedResult(String result);
}
