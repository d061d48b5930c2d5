/*
 * Produces a device ID from a fresh random UUID, stamped with the current time and the UUID type.
 * Both overloads call getDeviceId, so every call yields a new value.
 */
package com.mirito.deviceid2.lib.generaters;

import android.content.Context;

import com.mirito.deviceid2.lib.IDeviceIdGenerater;
import com.mirito.deviceid2.lib.bean.DeviceId;

import java.util.UUID;

/**
 * 说明：UUID
 */
public class UUIDGenerater implements IDeviceIdGenerater {

    @Override
    public DeviceId generateDeviceId(Context context) {
        return getDeviceId();
    }

    @Override
    public void generateDeviceId(Context context, IDeviceIDResult iDeviceIDResult) {
        if (iDeviceIDResult != null) {
            iDeviceIDResult.onResult(getDeviceId());
        }
    }


    /**
     * Desc is filled last from toString, after time, ID and type are set. The other generators
     * follow the same order.
     */
    private DeviceId getDeviceId() {
        DeviceId deviceId = new DeviceId();
        deviceId.setTime(System.currentTimeMillis());
        deviceId.setDeviceId(UUID.randomUUID().toString());
        deviceId.setType(Type.UUID.type);
        deviceId.setDesc(deviceId.toString());
        return deviceId;
    }

}
