/*
 * Both directions use the standard alphabet with padding; decode throws IllegalArgumentException
 * on malformed input.
 */
package com.selrara.yutil;

import android.util.Base64;

/**
 * 标准 Base64，编码结果不换行
 */
public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
