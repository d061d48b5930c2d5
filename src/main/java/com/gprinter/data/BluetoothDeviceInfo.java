package com.gprinter.data;

/**
 * A Bluetooth device as the listener interfaces pass it.
 */
public class BluetoothDeviceInfo {
}
