/*
 * Static helpers over SharedPreferencesTools that store every value as text and convert it on
 * read, plus small device and package queries. Writers skip null or empty keys. Readers return
 * null, 0 or false when a key is missing, empty or does not parse. Most helpers use the default
 * preferences file, and the overloads with spname use a named file. Getters such as getToken and
 * getApiUrl read fixed keys through getString.
 */
package com.selrara.ystorage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.react.bridge.ReadableMap;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class YStorage {

    //清空值
    public static void clean(Context context, String key, String spname) {
        // Writes an empty string instead of removing the key; getString treats empty as absent, so
        // later reads give null.
        if (context == null || key == null || TextUtils.isEmpty(key)) return;
        Map<String, String> map = new HashMap<>();
        map.put(key, "");
        SharedPreferencesTools.getSPInstance(context).setSharedPreferences(map, spname);
    }

    //保存值
    public static void saveString(Context context, String key, String value, String spname) {
        // An empty value is ignored and leaves any previous value in place; clean is the way to
        // blank a key.
        if (value == null || TextUtils.isEmpty(value) || context == null
                || key == null || TextUtils.isEmpty(key)) return;
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        SharedPreferencesTools.getSPInstance(context).setSharedPreferences(map, spname);
    }

    //获取值
    public static String getString(Context context, String key, String spname) {
        String value;
        if (key == null || TextUtils.isEmpty(key) || context == null)
            return null;
        Map<String, String> params = SharedPreferencesTools.getSPInstance(context).getSharedPreferences(spname);
        value = params.get(key);
        if (value == null || value.isEmpty()) return null;
        return value;
    }

    //保存值
    public static void saveString(Context context, String key, String value) {
        if (value == null || TextUtils.isEmpty(value) || context == null
                || key == null || TextUtils.isEmpty(key)) return;
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        SharedPreferencesTools.getSPInstance(context).setSharedPreferences(map);
    }

    //保存值
    public static void saveInt(Context context, String key, int value) {
        if (context == null || key == null || TextUtils.isEmpty(key)) return;
        Map<String, String> map = new HashMap<>();
        // Stored as decimal text, for example -42 becomes "-42", which getInt parses back.
        map.put(key, value + "");
        SharedPreferencesTools.getSPInstance(context).setSharedPreferences(map);
    }

    //获取值
    public static int getInt(Context context, String key) {
        String value;
        if (key == null || TextUtils.isEmpty(key) || context == null)
            return 0;
        Map<String, String> params = SharedPreferencesTools.getSPInstance(context).getSharedPreferences();
        value = params.get(key);
        // Too many digits make parseInt throw.
        if (value == null || value.isEmpty() || !isNumeric(value)) return 0;
        return Integer.parseInt(value);
    }

    public static boolean isNumeric(String str) {
        // An optional minus sign and at least one digit.
        Pattern pattern = Pattern.compile("-?[0-9]+");
        return pattern.matcher(str).matches();
    }

    //保存值boolean
    public static void saveBoolean(Context context, String key, boolean value) {
        if (context == null || key == null || TextUtils.isEmpty(key)) return;
        Map<String, String> map = new HashMap<>();
        // Stored as "true" or "false".
        map.put(key, value + "");
        SharedPreferencesTools.getSPInstance(context).setSharedPreferences(map);
    }

    //获取值boolean
    public static boolean getBoolean(Context context, String key) {
        String value;
        if (key == null || TextUtils.isEmpty(key) || context == null)
            return false;
        Map<String, String> params = SharedPreferencesTools.getSPInstance(context).getSharedPreferences();
        value = params.get(key);
        // Only "true" or "false" in any letter case pass, and everything else reads as false.
        if (value == null || value.isEmpty() || !isBoolean(value)) return false;
        return Boolean.parseBoolean(value);
    }

    public static boolean isBoolean(String str) {
        return str.toUpperCase().equals("TRUE") || str.toUpperCase().equals("FALSE");
    }

    /**
     * 得到设备唯一标识
     */
    public static String getDeviceId() {
        // we make this look like a valid IMEI
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
                + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10)
                + (Build.TYPE.length() % 10) + (Build.USER.length() % 10); // 13
        // digits
        String serial = null;
        // The prefix is "35" followed by one digit per Build field: that field's length modulo 10.
        // For example, a BRAND of "google" (6 letters) adds 6, giving 15 characters in all.
        try {
            // SERIAL is read by reflection; any failure, including a null value whose toString
            // throws, goes to the fallback below.
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();
            // The prefix hash fills the UUID's high 64 bits and the serial hash its low 64 bits,
            // so the id is the same on every call while SERIAL is readable.
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            // SERIAL不可用时以当前时间代替
            serial = "" + System.currentTimeMillis(); // some value
        }
        // In the fallback the serial is the current time in milliseconds, so each call can return
        // a different id.
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();

    }

    /**
     * 获取通知栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            // Looks up the platform's status_bar_height dimen by name. An id of 0 means it does
            // not exist, and that or any failure returns 0.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception | Error e) {
        }
        return result;
    }

    /**
     * 获取UUID
     */
    public static String getUUID() {
        // A new random id on every call, unlike getDeviceId.
        return UUID.randomUUID().toString();
    }

    /**
     * 获取app版本号
     *
     * @param context
     * @return 版本号
     */
    public static int getLocalVersion(Context context) {
        // Returns 1 both for a null context and when the package lookup fails.
        if (context == null) return 1;
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * 获取app版本名称
     *
     * @param context
     * @return 版本名称
     */
    public static String getLocalVersionName(Context context) {
        // Falls back to "1.0.0" for a null context or any exception.
        if (context == null) return "1.0.0";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "1.0.0";
    }


    /**
     * 本地旧版本号
     *
     * @param context
     */
    public static void setOldVersion(Context context, int version) {
        // Stores OLD_VERSION as text in the default file, where getInt can read it back. The
        // context must not be null, since getSPInstance calls a method on it.
        SharedPreferencesTools.getSPInstance(context).setSharedPreferences(
                new HashMap<String, String>() {{
                    put("OLD_VERSION", version + "");
                }});
    }

    /**
     * 得到BrokerId
     *
     * @param context
     */
    public static String getBrokerId(Context context) {
        return getString(context, "BrokerId");
    }

    /**
     * Reads the default file and returns null for a missing or empty value, so a key blanked by
     * clean reads as null.
     */
    public static String getString(Context context, String key) {
        String value;
        if (key == null || TextUtils.isEmpty(key)
                || context == null) return null;
        Map<String, String> params = SharedPreferencesTools.getSPInstance(context).getSharedPreferences();
        value = params.get(key);
        if (value == null || value.isEmpty())
            return null;
        return value;
    }

    /**
     * 得到token
     *
     * @param context
     */
    public static String getToken(Context context, ReadableMap param) {
        String origin = "";
        // appCode wins over urlCode. For example, appCode "crm" reads key "token_crm", and with
        // neither key the plain "token" is read.
        if (param.hasKey("appCode")) {
            origin = "_" + param.getString("appCode");
        } else if (param.hasKey("urlCode")) {
            origin = "_" + param.getString("urlCode");
        }
        return getString(context, "token" + origin);
    }

    /**
     * 得到城市id
     *
     * @param context
     */
    public static String getCityId(Context context) {
        return getString(context, "CityId");
    }

    /**
     * 得到认证服务地址
     *
     * @param context
     */
    public static String getAuthUrl(Context context) {
        // When AuthUrl is unset, getString returns null and the concatenation yields "null/".
        return getString(context, "AuthUrl") + File.separator;
    }

    //得到网关地址+防css额错误添加分割斜杆
    public static String getApiUrl(Context context) {
        // Same pattern as getAuthUrl: an unset ApiUrl gives "null/".
        return getString(context, "ApiUrl") + File.separator;
    }

    //得到其他地址
    public static String getOtherBaseUrl(Context context, String urlCode) {
        // The key is "businessUrls_" plus urlCode; for example, "pay" reads businessUrls_pay.
        return getString(context, "businessUrls_" + urlCode) + File.separator;
    }
}
