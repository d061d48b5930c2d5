/*
 * Two no-argument callbacks signalling Bluetooth being turned on or off.
 */
package com.gprinter.interfaces;

public interface OnBluetoothStateChangeListener {
    void stateOn();

    void stateOff();
}
