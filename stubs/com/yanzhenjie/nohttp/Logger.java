// Replaces NoHttp (not served): the library's debug log.
package com.yanzhenjie.nohttp;

import android.util.Log;

public final class Logger {
    private static boolean sDebug;

    private Logger() {
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void i(Object msg) {
        if (sDebug) {
            Log.i("NoHttp", String.valueOf(msg));
        }
    }
}
