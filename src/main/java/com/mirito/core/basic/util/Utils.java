/*
 * Null-tolerant string helpers: only null and "" count as empty, so " " does not.
 */
package com.mirito.core.basic.util;

public class Utils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static String noNull(String text) {
        return text == null ? "" : text;
    }
}
