/*
 * Maps an IDeviceIdGenerater.Type to the generator that builds that kind of id. The synchronous
 * overload covers the UUID, Utdid and BuildID kinds and answers null for anything else, while the
 * callback overload handles only Server, building a ServerGenerater with the URL from
 * DeviceIdManager.getUaUrl.
 */
package com.mirito.deviceid2.lib;

import android.content.Context;

import com.mirito.deviceid2.lib.bean.AppParam;
import com.mirito.deviceid2.lib.bean.DeviceId;
import com.mirito.deviceid2.lib.generaters.BuildGenerater;
import com.mirito.deviceid2.lib.generaters.ServerGenerater;
import com.mirito.deviceid2.lib.generaters.UUIDGenerater;
import com.mirito.deviceid2.lib.generaters.UtdidGenerater;

class DeviceIdGenerater {

    static DeviceId generateDeviceId(Context context, AppParam appParam, IDeviceIdGenerater.Type type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case UUID:
                return new UUIDGenerater().generateDeviceId(context);
            case Utdid:
                return new UtdidGenerater().generateDeviceId(context);
            case BuildID:
                return new BuildGenerater().generateDeviceId(context);
            default:
                return null;
        }
    }

    static void generateDeviceId(Context context, IDeviceIdGenerater.Type type, AppParam appParam, IDeviceIdGenerater.IDeviceIDResult result) {
        // The switch needs a non-null type, and any type other than Server returns without ever
        // calling result.
        switch (type) {
            case Server:
                new ServerGenerater(DeviceIdManager.getUaUrl(context), appParam).generateDeviceId(context, result);
                break;
        }
    }

}
