/*
 * Splits text into pieces whose UTF-8 encoding fits a byte limit, keeping each character's bytes
 * together. subStr takes the longest prefix within max bytes, and getSubedStrings calls it
 * repeatedly, removing each prefix from the text that remains.
 */
package com.gprinter;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class SubByteString {

    /**
     * Starts from at most max chars, since each char takes at least one byte, then shortens end
     * from max until the prefix fits max UTF-8 bytes. For "a中b" with max 4 (5 bytes), end goes 3,
     * then 2, giving "a中" at 4 bytes. Null gives an empty string; a negative max makes substring
     * throw.
     */
    public static String subStr(String orignStr, int max) throws UnsupportedEncodingException {
        if (orignStr == null)
            return "";
        String ret = orignStr.substring(0, orignStr.length() < max ? orignStr.length() : max);
        int realCount = ret.getBytes("UTF-8").length;
        int end = max;
        while (realCount > max) {
            end -= 1;
            ret = orignStr.substring(0, end > orignStr.length() ? orignStr.length() : end);
            realCount = ret.getBytes("UTF-8").length;
        }
        return ret;
    }

    /**
     * Returns null for null or empty input. length must be positive, because zero makes the
     * division throw ArithmeticException. For "ab中d" with length 3 (6 bytes, size 2), the pieces
     * are "ab" and "中", then one more piece "d" is added.
     */
    public static String[] getSubedStrings(String ss, int length) {

        if (TextUtils.isEmpty(ss)) {
            return null;
        }

        ss = new String(ss);

        int size = 0;                                         //获得用该长度截取的片段数
        try {
            size = ss.getBytes("UTF-8").length / length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (ss.getBytes().length % length > 0) {      //当不能整除时
            ++size;
        }

        String[] strArray = new String[size];
        for (int i = 0; i < strArray.length; i++) {
            try {
                strArray[i] = subStr(ss, length);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Drops the chars just taken; an entry left null would throw here. Multi-byte chars
            // kept whole can leave text over after size pieces: one more piece is made for it.
            ss = ss.substring(strArray[i].length());
            if (i == strArray.length - 1 && ss.length() > 0 && strArray[i].length() > 0) {
                strArray = Arrays.copyOf(strArray, strArray.length + 1);
            }
        }
        return strArray;
    }
}
