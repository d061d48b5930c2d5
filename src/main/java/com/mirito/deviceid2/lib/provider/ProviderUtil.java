/*
 * Wraps ContentResolver calls to the device ID provider. Each entry is stored as encrypted
 * DeviceId text and decrypted into a DeviceId object on read. query and querys can read the
 * provider of a named package, while insert, delete and update use the app's own URI.
 */
package com.mirito.deviceid2.lib.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mirito.deviceid2.lib.bean.DeviceId;
import com.mirito.deviceid2.lib.tools.Crypto;
import com.mirito.deviceid2.lib.tools.ElkPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provider 操作
 */
public class ProviderUtil {


    private static Uri getUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".device.providers/device");
    }

    /**
     * A null or blank package name falls back to the app's own URI.
     */
    private static Uri getUri(Context context, String packageName) {
        if (packageName == null || packageName.trim().length() == 0) {
            return getUri(context);
        }
        return Uri.parse("content://" + packageName + ".device.providers/device");
    }

    /**
     * 添加一个DeviceId
     *
     * @param context
     * @param deviceId
     */
    public static void insert(Context context, DeviceId deviceId) {
        if (deviceId == null) {
            return;
        }
        try {
            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();
            // Reads all stored entries first and skips the insert when one already has the same ID
            // string, so duplicates are not stored.
            List<DeviceId> deviceIds = query(context, null);
            if (deviceIds != null && deviceIds.size() > 0) {
                for (DeviceId id : deviceIds) {
                    if (id.getDeviceId().equals(deviceId.getDeviceId())) {
                        return;
                    }
                }
            }
            // The whole toString form is encrypted and stored, and query rebuilds objects from it
            // with the DeviceId(String) constructor. The two must stay compatible.
            values.put("deviceId", Crypto.encrypt(deviceId.toString()));
            cr.insert(getUri(context), values);
        } catch (Exception ex) {
            // Any failure, including encryption or provider errors, is reported to ElkPresenter
            // and nothing is inserted.
            ElkPresenter.exp(ex);
        }
    }

    /**
     * 查询DeviceId
     *
     * @param context
     * @param packageName 包名
     * @return
     */
    public static List<DeviceId> query(Context context, String packageName) {
        ContentResolver cr = context.getContentResolver();
        List<DeviceId> deviceIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The cursor is null when no provider answers for that package, and the result is then
            // an empty list.
            cursor = cr.query(getUri(context, packageName), null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String info = cursor.getString(cursor.getColumnIndex("deviceId"));
                    // Blank cells are skipped. An exception ends the loop and is reported, but the
                    // rows read so far are still returned; the list is never null.
                    if (info != null && info.trim().length() > 0) {
                        deviceIds.add(new DeviceId(Crypto.decrypt(info)));
                    }
                }
            }
        } catch (Exception e) {
            ElkPresenter.exp(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return deviceIds;
    }

    /**
     * 查询指定包名联合查询 返回没个包名中的deviceId
     *
     * @param context
     * @param packageNames 包名
     * @return
     */
    public static Map<String, List<DeviceId>> querys(Context context, List<String> packageNames) {
        if (context == null || packageNames == null || packageNames.size() <= 0) {
            return null;
        }
        // Packages with no entries are left out of the map. null is returned only for a missing
        // context or an empty package list.
        Map<String, List<DeviceId>> map = new HashMap<>();
        for (String packageName : packageNames) {
            List<DeviceId> deviceIds = query(context, packageName);
            if (deviceIds != null && deviceIds.size() > 0) {
                map.put(packageName, deviceIds);
            }
        }
        return map;
    }

    /**
     * 删除所有数据
     *
     * @param context
     * @param packageName
     */
    public static void delete(Context context, String packageName) {
        ContentResolver cr = context.getContentResolver();
        try {
            // Uses the app's own URI with no selection, so every row is removed. Errors are
            // ignored.
            cr.delete(getUri(context), null, null);
        } catch (Exception e) {
        }
    }

    /**
     * 修改数据
     *
     * @param context
     * @param deviceId
     */
    public void update(Context context, String deviceId) {
        // An instance method, unlike the rest. With no selection, it writes the given value as is
        // into the deviceId column of every row.
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("deviceId", deviceId);
        try {
            cr.update(getUri(context), values, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
