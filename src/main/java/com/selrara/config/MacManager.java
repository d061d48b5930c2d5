/*
 * Returns the Wi-Fi MAC address, preferring what WifiManager reports. A missing service, no
 * connection info, an empty address or NO_MAC all fall back to the wlan0 address from
 * Rom.macAddress, which is an empty string when that is unavailable too.
 */
package com.selrara.config;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.selrara.ydevice.Rom;

/**
 * Wi-Fi 的 MAC 地址
 */
public class MacManager {
    // Android 6.0 起 WifiInfo 不再给出真实地址，只给出这个值
    private static final String NO_MAC = "02:00:00:00:00:00";

    public static String getMac(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String mac = wifiInfo == null ? null : wifiInfo.getMacAddress();
        if (TextUtils.isEmpty(mac) || NO_MAC.equals(mac)) {
            return Rom.macAddress();
        }
        return mac;
    }
}
