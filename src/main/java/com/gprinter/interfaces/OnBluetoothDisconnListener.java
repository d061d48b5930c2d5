/*
 * Single-method callback handed the BluetoothDeviceInfo of a disconnected device.
 */
package com.gprinter.interfaces;

import com.gprinter.data.BluetoothDeviceInfo;

public interface OnBluetoothDisconnListener {
    void onDisconnected(BluetoothDeviceInfo deviceInfo);
}
