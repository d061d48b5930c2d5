/*
 * Discovery callbacks that pass each found device's BluetoothDeviceInfo to one of two methods,
 * chosen by its pairing state.
 */
package com.gprinter.interfaces;

import com.gprinter.data.BluetoothDeviceInfo;

public interface OnFindNewBluetoothListener {
    void onFindPaird(BluetoothDeviceInfo deviceInfo);//已经配对过的

    void onFindNew(BluetoothDeviceInfo deviceInfo);//未配对的
}
