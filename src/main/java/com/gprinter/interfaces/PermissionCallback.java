/*
 * Three no-argument outcomes of a permission request: onSuccess, onCancel and onComeback.
 */
package com.gprinter.interfaces;

public interface PermissionCallback {
    void onSuccess();

    void onCancel();

    void onComeback();
}
