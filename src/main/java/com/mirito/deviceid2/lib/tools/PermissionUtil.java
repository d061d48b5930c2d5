/*
 * Reports whether the app may use shared storage, which FileUtil.getDevicesDir requires before it
 * touches any file.
 */
package com.mirito.deviceid2.lib.tools;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * 文件读取和写权限监测
 *
 */
public class PermissionUtil {

    /**
     * 存储权限检测
     * @param context 上下文
     * @return true 有存储权限； false 无存储权限，需要动态申请
     */
    public static boolean hasStoragePermission(Context context) {
        // Before Android 6.0 (API 23) storage permissions are granted at install, so no runtime
        // check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Android 6.0 及以上需要运行时授予文件读写权限
        boolean hasWrite = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        boolean hasRead = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        // Read and write must both be granted; one alone counts as no permission.
        return (hasWrite && hasRead);
    }

}
