/*
 * Keeps the authentication module's values in one preferences file behind a single, eagerly
 * created instance. init must be called with a context before anything persists. Until then
 * getString returns empty text and putString drops the write without error.
 */
package com.mirito.networkauthentication;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 鉴权模块的本地存储（校时偏移与记录）
 */
public class NetworkAuthenticationSPUtils {
    private static final NetworkAuthenticationSPUtils instance = new NetworkAuthenticationSPUtils();
    private SharedPreferences sp;

    public enum CacheName {
        /**
         * 时间相关记录
         */
        UNIX_TIME_REMARKS("unixTimeRemarks"),
        /**
         * 服务器时间 - 手机时间，毫秒
         */
        UNIX_TIME_OFFSET("unixTimeOffset");

        /**
         * The preference key text, separate from the enum constant's name().
         */
        public final String name;

        CacheName(String name) {
            this.name = name;
        }
    }

    public static NetworkAuthenticationSPUtils getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context is used so that the stored preferences don't hold an Activity.
        sp = context.getApplicationContext().getSharedPreferences("network_authentication", Context.MODE_PRIVATE);
    }

    /**
     * 没有时返回 ""
     */
    public String getString(String key) {
        return sp == null ? "" : sp.getString(key, "");
    }

    public void putString(String key, String value) {
        if (sp != null) {
            // apply writes to disk asynchronously, but a getString in the same process sees the
            // new value at once.
            sp.edit().putString(key, value).apply();
        }
    }
}
