/*
 * Clears the app icon's badge by broadcasting a count of zero for this package's launcher
 * activity.
 */
package com.zenderix.ejpscancode.common.tools;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 桌面图标角标
 */
public class BadgeUtil {

    /**
     * 角标清零：向桌面广播本应用启动页的数量 0，失败只记日志
     */
    public static void resetBadgeCount(Context context, int iconResId) {
        try {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", 0);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            // Throws NullPointerException when the package has no launch intent; the catch below
            // turns that, like any other failure, into a debug log.
            intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Log.d("BadgeUtil", "resetBadgeCount: " + e.getMessage());
        }
    }
}
