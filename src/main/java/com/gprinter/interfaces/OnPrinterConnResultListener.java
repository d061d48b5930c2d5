/*
 * Callback reporting a printer connection attempt's outcome as a boolean, alongside the device
 * info.
 */
package com.gprinter.interfaces;

import com.gprinter.data.BluetoothDeviceInfo;

public interface OnPrinterConnResultListener {
    void onResult(BluetoothDeviceInfo deviceInfo, boolean result);
}
