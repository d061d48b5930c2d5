/*
 * Looks a package up through PackageManager and treats only NameNotFoundException as not
 * installed; on newer Android versions package visibility rules can also hide installed packages.
 */
package com.selrara.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class YjpUtils {

    /**
     * 是否安装了包名为 packageName 的应用
     */
    public static boolean checkPackInfo(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
