/*
 * Null-safe emptiness checks: null counts as empty, as does a length or size of zero.
 */
package com.selrara.util;

import java.util.List;

public class Utils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
