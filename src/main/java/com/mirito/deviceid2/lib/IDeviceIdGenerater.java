/*
 * Contract for id generators in a synchronous form and a callback form, plus the Type codes that
 * DeviceId.getId appends to every non-Server id.
 */
package com.mirito.deviceid2.lib;

import android.content.Context;

import com.mirito.deviceid2.lib.bean.DeviceId;

public interface IDeviceIdGenerater {

    interface IDeviceIDResult {
        void onResult(DeviceId deviceId);
    }

    public enum Type {
        Utdid("00"), UUID("01"), BuildID("02"), Server("04");

        public String type;

        Type(String type) {
            this.type = type;
        }
    }

    DeviceId generateDeviceId(Context context);

    void generateDeviceId(Context context, IDeviceIDResult iDeviceIDResult);

}
