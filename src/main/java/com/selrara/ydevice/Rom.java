/*
 * Identifies the vendor's system through Build.MANUFACTURER or, failing that, a vendor-specific
 * system property read by reflection, and reads the wlan0 hardware address. Each check is true
 * when either source matches. getProp turns any reflection failure into an empty string, so an
 * unreadable property counts as absent.
 */
package com.selrara.ydevice;

import android.os.Build;
import android.text.TextUtils;

import java.net.NetworkInterface;

/**
 * 手机厂商系统判断与 wlan0 的 MAC 地址
 */
public class Rom {

    public static boolean isEmui() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) || !TextUtils.isEmpty(getProp("ro.build.version.emui"));
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER) || !TextUtils.isEmpty(getProp("ro.vivo.os.version"));
    }

    public static boolean isOppo() {
        return "OPPO".equalsIgnoreCase(Build.MANUFACTURER) || !TextUtils.isEmpty(getProp("ro.build.version.opporom"));
    }

    /**
     * wlan0 的 MAC，形如 aa:bb:cc:dd:ee:ff；没有时返回 ""
     */
    public static String macAddress() {
        // Any exception, such as one from the interface lookup, yields an empty string.
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null || mac.length == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // %02x gives two lowercase hex digits per byte and prints a negative byte
                // unsigned, so -1 becomes ff; each byte adds a colon.
                sb.append(String.format("%02x:", b));
            }
            // Removes the colon left after the last byte.
            return sb.deleteCharAt(sb.length() - 1).toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static String getProp(String name) {
        try {
            // SystemProperties is hidden from the public SDK, so it is reached by reflection; its
            // get returns an empty string for an unset key.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class).invoke(null, name);
        } catch (Exception e) {
            return "";
        }
    }
}
