/*
 * Two callbacks, onPared and onDispared, each handed the BluetoothDeviceInfo of the device whose
 * pairing state changed.
 */
package com.gprinter.interfaces;

import com.gprinter.data.BluetoothDeviceInfo;

public interface OnBluetoothPairdChangedListener {
    void onPared(BluetoothDeviceInfo deviceInfo);

    void onDispared(BluetoothDeviceInfo deviceInfo);

}
