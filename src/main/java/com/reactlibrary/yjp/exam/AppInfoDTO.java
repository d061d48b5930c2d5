/*
 * Captures the running app's package name, version name and version code from the package manager
 * at construction, in a Serializable holder with no accessors.
 */
package com.reactlibrary.yjp.exam;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.Serializable;

/**
 * Describes this app to the app/apiUrl request: package name, version name and version code.
 */
public class AppInfoDTO implements Serializable {
    private String packageName;
    private String versionName;
    private long versionCode;

    public AppInfoDTO(Context context) {
        packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
