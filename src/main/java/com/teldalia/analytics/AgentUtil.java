/*
 * Caches whether the app is built debuggable, read from FLAG_DEBUGGABLE in its ApplicationInfo;
 * isDebug returns false until syncIsDebug has run.
 */
package com.teldalia.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * 埋点工具：记录应用是否为debug包
 */
public class AgentUtil {
    private static boolean sIsDebug;

    public static void syncIsDebug(Context context) {
        sIsDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug() {
        return sIsDebug;
    }
}
