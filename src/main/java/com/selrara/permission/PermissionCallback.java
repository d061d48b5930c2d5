/*
 * PermissionUtils reports how each request ended through one of these methods.
 */
package com.selrara.permission;

public interface PermissionCallback {
    // 成功
    void onSuccess();

    // 拒绝
    void onCancel();

    // 设置界面返回
    void onComeback();
}
