/*
 * No-argument callback fired when a Bluetooth device search finishes.
 */
package com.gprinter.interfaces;

public interface OnFinishDiscoveryBluetoothListener {
    void onFinish();
}
