/*
 * Builds a device ID that stays the same for a given device. It joins many Build properties with
 * the serial number, or with the Android ID when no serial can be read, then hashes the two halves
 * of that text into a UUID. The callback overload passes the synchronous result to the listener.
 */
package com.mirito.deviceid2.lib.generaters;

import android.content.Context;
import android.os.Build;

import com.mirito.deviceid2.lib.IDeviceIdGenerater;
import com.mirito.deviceid2.lib.bean.DeviceId;
import com.mirito.deviceid2.lib.tools.DeviceInfoUtil;

import java.util.UUID;

/**
 * 说明：BUILD拼接法
 */
public class BuildGenerater implements IDeviceIdGenerater {

    @Override
    public DeviceId generateDeviceId(Context context) {
        DeviceId deviceId = new DeviceId();
        deviceId.setTime(System.currentTimeMillis());
        deviceId.setDeviceId(getDeviceId(context));
        deviceId.setType(Type.BuildID.type);
        deviceId.setDesc(deviceId.toString());
        return deviceId;
    }

    @Override
    public void generateDeviceId(Context context, IDeviceIDResult iDeviceIDResult) {
        if (iDeviceIDResult != null) {
            iDeviceIDResult.onResult(generateDeviceId(context));
        }
    }


    private String getDeviceId(Context context) {
        // 首先/build类的基本信息，如：主版本，次版本等信息开始构建我们的SN码
        final StringBuilder deviceId = new StringBuilder();
        deviceId.append(Build.BOARD).append(Build.BRAND)
                .append(Build.CPU_ABI).append(Build.DEVICE)
                .append(Build.DISPLAY).append(Build.HOST)
                .append(Build.ID).append(Build.MANUFACTURER)
                .append(Build.MODEL).append(Build.PRODUCT)
                .append(Build.TAGS).append(Build.TYPE).append(Build.USER);

        // 通过反射机制得到String类型的串号
        String SERIAL = null;
        try {
            // Reads the static SERIAL field by reflection with a null receiver. Any failure is
            // swallowed and leaves SERIAL null, which selects the Android ID branch. If that ID is
            // invalid too, nothing is appended.
            SERIAL = Build.class.getField("SERIAL").get(null).toString();
        } catch (Exception e) {
        }
        //如果获取到了
        if (SERIAL != null && SERIAL.trim().length() > 0 && !"unknown".equals(SERIAL)) {
            deviceId.append(SERIAL);
        } else {//否则使用AndroidID
            String androidId = DeviceInfoUtil.getAndroidID(context);
            // 判断有效性
            if (DeviceInfoUtil.isValidAndroidId(androidId)) {
                deviceId.append(androidId);
            }
        }

        // 生成的串号设备
        String deviceIdStr = deviceId.toString();
        int middle = deviceIdStr.length() / 2;
        long first = deviceIdStr.substring(0, middle).hashCode();
        long sec = deviceIdStr.substring(middle, deviceIdStr.length()).hashCode();
        // Each int hashCode is sign-extended to long, so the top 32 bits of both halves are all
        // ones or all zeros. The UUID then starts with ffffffff or 00000000, and its fourth group
        // and the next four digits repeat ffff or 0000 for the second hash.
        UUID uuid = new UUID(first, sec);
        String deviceIdStrFin = uuid.toString();

        // Those runs are overwritten with text from the raw string: every 8-digit run becomes its
        // first 8 characters, and every remaining 4-digit run becomes its last 4. replace
        // substitutes all occurrences. Raw strings shorter than 8 characters keep the plain UUID.
        if(deviceIdStr.length()>=8){
            deviceIdStrFin = deviceIdStrFin.replace("ffffffff",deviceIdStr.substring(0, 8));
            deviceIdStrFin = deviceIdStrFin.replace("ffff", deviceIdStr.substring(deviceIdStr.length() - 4, deviceIdStr.length()));
            deviceIdStrFin = deviceIdStrFin.replace("00000000",deviceIdStr.substring(0, 8));
            deviceIdStrFin = deviceIdStrFin.replace("0000", deviceIdStr.substring(deviceIdStr.length() - 4, deviceIdStr.length()));
        }

        return deviceIdStrFin;
    }
}
