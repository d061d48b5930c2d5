package com.mirito.core.basic.util;

public class Utils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String noNull(String str) {
        return str == null ? "" : str;
    }
}
