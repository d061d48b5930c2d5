/*
 * Wraps one private SharedPreferences file behind a process-wide singleton with typed getters and
 * setters for int, String and boolean values. Each put commits straight away, and each get falls
 * back to a default when the key is missing.
 */
package com.reactlibrary.yjp.exam;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @Description: Sp数据本地存取
 */
public class SpUtils {

    /**
     * Instance field initialisers run before this body, so spName starts as the fixed default and
     * is replaced whenever the package name splits into at least one segment.
     */
    private SpUtils(Context mContext) {
        // The preferences file name takes the last segment of the package name, e.g. "com.foo.bar"
        // gives "mirito_bar".
        String[] split = mContext.getPackageName().split("\\.");
        if (split.length > 0) {
            spName = "mirito_" + split[split.length - 1];
        }
        preferences = mContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    private static SpUtils appConfig;
    private String spName = "landingtech_mobilestore";
    private SharedPreferences preferences;

    /**
     * The first caller's context picks the preferences file for the life of the process; contexts
     * passed on later calls are ignored.
     */
    public static SpUtils getInstance(Context mContext) {
        if (appConfig == null) {
            synchronized (SpUtils.class) {
                appConfig = new SpUtils(mContext);
            }

        }
        return appConfig;
    }


    public void putInt(String key, int value) {
        // commit() writes synchronously on the calling thread, so each put blocks until the value
        // is stored.
        preferences.edit().putInt(key, value).commit();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public String getString(String key) {
        // A missing key reads as an empty string here, while the two-argument overload lets the
        // caller pick the default.
        return preferences.getString(key, "");
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }


}
