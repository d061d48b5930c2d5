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
    private String getUUID(String str) {
        if (str == null || !UtdidUtil.isLegal(str)) {
            return "";
        }
        String s = (new StringBuffer(str)).reverse().toString();
        return s.substring(0, 5) + "dev-" + s.substring(5, 8) + "i-" + s.substring(8, 11) + "c-" + s.substring(11, 14)
                + "e-" + s.substring(14, s.length()) + "id";
    }
}
