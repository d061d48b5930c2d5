/*
 * Callback that receives the throwables handed to DeviceIdUtil.reportExp.
 */
package com.mirito.deviceid2.lib;

public interface ExpListener {
    void onExp(Throwable e);
}
