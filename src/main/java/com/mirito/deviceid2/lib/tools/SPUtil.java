/*
 * Stores and reads one string per key in a private SharedPreferences file, encrypting on write
 * with the same Crypto and Constants.SUFFIX convention that FileUtil uses. set falls back to
 * storing plain text when encryption fails, and get returns unmarked values unchanged, so both
 * forms read back.
 */
package com.mirito.deviceid2.lib.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取
 *
 */
public class SPUtil {

    /**
     * 存
     *
     * @param context     上下文
     * @param value       需要存值
     * @param fileName    文件名称
     * @param keyName     Key名称
     */
    public static void set(Context context, String value, String fileName, String keyName) {
        // Blank values are ignored, so they never overwrite or clear an existing entry.
        if (context == null || value == null || value.trim().length() == 0 || fileName == null
                || fileName.trim().length() == 0 || keyName == null || keyName.trim().length() == 0) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        try {
            String text = Crypto.encrypt(value);
            text += Constants.SUFFIX;
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            sp.edit().putString(keyName, text).apply();
        } catch (Exception e) {
            // 如果加密失败了，就直接存，保证能有值
            ElkPresenter.exp(e);
            // 加密失败了就直接存
            sp.edit().putString(keyName, value).apply();
        }
    }

    /**
     * 取
     *
     * @param context 上下文
     * @param spName 文件名称
     * @param key     Key名称
     * @return      KEY对应的值, 失败返回空
     */
    public static String get(Context context, String spName, String key) {
        if (context == null || spName == null || spName.trim().length() == 0 || key == null || key.trim().length() == 0) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
        String value = sp.getString(key, "");
        // A missing key and an empty stored value both give null.
        if (value == null || value.length() == 0) {
            return null;
        }
        try {
            String ret = value;
            // Only values ending with the marker are decrypted; a value stored plain by the
            // fallback is returned as is.
            if (value.endsWith(Constants.SUFFIX)) {
                ret = value.substring(0, value.length() - Constants.SUFFIX.length());
                ret = Crypto.decrypt(ret);
            }
            return ret;
        } catch (Exception e) {
            // A marked value that fails to decrypt yields null, after being reported, rather than
            // the raw stored text.
            ElkPresenter.exp(e);
            return null;
        }
    }

}
