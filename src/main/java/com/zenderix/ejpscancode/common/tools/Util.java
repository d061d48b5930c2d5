/*
 * Checks whether a package is installed: getPackageInfo either returns or throws
 * NameNotFoundException, and only that exception maps to false.
 */
package com.zenderix.ejpscancode.common.tools;

import android.content.Context;
import android.content.pm.PackageManager;

public class Util {

    /**
     * 是否安装了包名为 packageName 的应用
     */
    public static boolean isInstall(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
