/*
 * Reads the ANDROID_ID setting and screens it against a short list of values treated as invalid.
 */
package com.mirito.deviceid2.lib.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 设备信息
 *
 */

public class DeviceInfoUtil {

    /**
     * 已知非法android id，需补入
     */
    private static final List<String> mInvalidAndroidId = new ArrayList<String>() {
        {
            // Entries must be lower case, because isValidAndroidId lowercases the id before the
            // lookup.
            add("");
            add("0123456789abcdef");
        }
    };

    /**
     * android id
     * @param context 上下文
     * @return android id
     */
    public static String getAndroidID(Context context) {
        if (context == null) {
            return null;
        }
        // Stays empty if the lookup throws, while Settings.Secure.getString can return null when
        // the setting is absent, so callers may get null, empty or the id.
        String androidID = "";
        try {
            ContentResolver cr = context.getContentResolver();
            androidID = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            //nothing
        }
        return androidID;
    }

    /**
     * 检测android id是否合法
     *
     * @param id android id
     * @return true 合法；false 非法
     */
    public static boolean isValidAndroidId(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        boolean isValid = true;

        // 有些设备有个固定的ANDROID ID，根据这个固定的值判断该ANDROID ID是否有效
        String lowerCaseId = id.toLowerCase(Locale.getDefault());
        // Example: "0123456789ABCDEF" lowercases to a listed entry and is rejected; any other
        // non-empty id passes.
        if (mInvalidAndroidId.contains(lowerCaseId)) {
            isValid = false;
        }
        return isValid;
    }

}
