/*
 * Derives a device ID from the UTDID returned by UtdidUtil, rearranged by getUUID. When UtdidUtil
 * reports the value as not legal, the synchronous overload returns null and the callback receives
 * null.
 */
package com.mirito.deviceid2.lib.generaters;

import android.content.Context;

import com.mirito.deviceid2.lib.IDeviceIdGenerater;
import com.mirito.deviceid2.lib.bean.DeviceId;
import com.mirito.deviceid2.lib.tools.UtdidUtil;

/**
 * 说明： UTDID
 */
public class UtdidGenerater implements IDeviceIdGenerater {

    @Override
    public DeviceId generateDeviceId(Context context) {
        return getDeviceId(context);
    }

    @Override
    public void generateDeviceId(Context context, IDeviceIDResult iDeviceIDResult) {
        if (iDeviceIDResult != null) {
            iDeviceIDResult.onResult(getDeviceId(context));
        }

    }

    private DeviceId getDeviceId(Context context) {
        String utdid = UtdidUtil.getUtdid(context);
        if (UtdidUtil.isLegal(utdid)) {
            DeviceId deviceId = new DeviceId();
            deviceId.setTime(System.currentTimeMillis());
            deviceId.setDeviceId(getUUID(utdid));
            deviceId.setType(Type.Utdid.type);
            deviceId.setDesc(deviceId.toString());
            return deviceId;
        }
        return null;
    }

    /**
     * 把utdid反转后分段拼接成设备Id
     */
    private String getUUID(String utdid) {
        // Null or illegal input returns an empty string instead of failing on the substrings
        // below.
        if (utdid == null || !UtdidUtil.isLegal(utdid)) {
            return "";
        }
        // Needs a value of at least 14 characters, because the slices reach index 14, so it relies
        // on isLegal to ensure that length. For example, reversed text ABCDEFGHIJKLMNOP becomes
        // ABCDEdev-FGHi-IJKc-LMNe-OPid.
        String reversed = (new StringBuffer(utdid)).reverse().toString();
        return reversed.substring(0, 5) + "dev-" + reversed.substring(5, 8) + "i-" + reversed.substring(8, 11) + "c-" + reversed.substring(11, 14)
                + "e-" + reversed.substring(14, reversed.length()) + "id";
    }
}
