/*
 * Stores and reads single string values in private SharedPreferences, encrypting on write and
 * decrypting on read through Crypto. An encrypted value is tagged with Constants.SUFFIX, so get
 * can tell it apart from a value stored in plain form after an encryption failure. Both methods
 * quietly do nothing when the context is null or the file name or key is blank. set also does
 * nothing for a blank value.
 */
package com.mirito.uabackup.lib;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SPUtil sp保存方法.
 */
class SPUtil {
    /**
     * 将string值保存到sp
     */
    static void set(Context context, String value, String sp_name, String key) {
        if (context == null) {
            return;
        }
        if (value == null || value.trim().length() == 0) {
            return;
        }
        if (sp_name == null || sp_name.trim().length() == 0) {
            return;
        }
        if (key == null || key.trim().length() == 0) {
            return;
        }

        SharedPreferences sp = context.getSharedPreferences(sp_name,
                context.MODE_PRIVATE);
        try {
            // The suffix goes after the Base64 text, so ciphertext text X is stored as X-true.
            String encode = Crypto.encrypt(value) + Constants.SUFFIX;
            sp.edit().putString(key, encode).apply();
        } catch (Exception e) {
            // If encryption throws, the value is kept unencrypted and untagged, and get then
            // returns it unchanged.
            sp.edit().putString(key, value).apply();
        }
    }

    /**
     * 从sp读取string值
     */
    static String get(Context context, String sp_name, String key) {
        if (context == null) {
            return null;
        }
        if (sp_name == null || sp_name.trim().length() == 0) {
            return null;
        }
        if (key == null || key.trim().length() == 0) {
            return null;
        }

        SharedPreferences sp = context.getSharedPreferences(sp_name,
                context.MODE_PRIVATE);
        // A missing key gives the empty default, which is reported as null.
        String value = sp.getString(key, "");

        if (value == null || value.length() == 0) {
            return null;
        }

        try {
            // Only tagged values are decrypted: X-true is cut to X before Crypto.decrypt. Untagged
            // values pass through as they were stored.
            if (value.endsWith(Constants.SUFFIX)) {
                value = value.substring(0,
                        value.length() - Constants.SUFFIX.length());
                value = Crypto.decrypt(value);
            }
        } catch (Exception e) {
            // A tagged value that fails to decrypt yields null rather than the raw text.
            e.printStackTrace();
            value = null;
        }
        return value;
    }
}
