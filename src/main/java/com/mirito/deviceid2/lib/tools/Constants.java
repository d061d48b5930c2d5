/*
 * Holds process-wide constants and mutable static settings for the library. The storage helpers
 * share SUFFIX and CHARSET_NAME, so a value written by one helper is read back with the same
 * marker and encoding.
 */
package com.mirito.deviceid2.lib.tools;

import com.mirito.deviceid2.lib.bean.AppParam;

/**
 * 参数
 */
public class Constants {
    public static final String VERSION = "1.2.9";
    /**
     * FileUtil and SPUtil append this marker after encrypting, and on read they decrypt only
     * values that end with it.
     */
    public static final String SUFFIX = "-true";
    public static final String UUID_SPIT = "-";
    public static final String CHARSET_NAME = "UTF-8";
    public static final String TAG = "DeviceId";
    // 日志收集地址
    public static final String LOGURL = "https://log-collection.example/";
    public static final String URL_UA = "https://ua-gateway.example/himalaya-ApiService-UA2";

    public static final String[] PackageNames = {
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
    };

    public static String sPackageName = "";
    public static String sPackageNamePath = "";
    public static AppParam sAppParam = null;

}
