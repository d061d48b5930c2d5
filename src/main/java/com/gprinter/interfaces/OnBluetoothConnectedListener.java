/*
 * Single-method callback handed the BluetoothDeviceInfo of a connected device.
 */
package com.gprinter.interfaces;

import com.gprinter.data.BluetoothDeviceInfo;

public interface OnBluetoothConnectedListener {
    void onConnected(BluetoothDeviceInfo deviceInfo);
}
