/*
 * Reads and writes one private SharedPreferences file: a read returns every stored entry at once,
 * and a write puts a whole map of string pairs through a single editor.
 */
package com.mirito.base.component.hostreplace;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Host 替换缓存：域名 → HostReplaceBean 的 json
 */
class SPTool {
    private static final String SP_NAME = "host_replace";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    static Map<String, ?> getSharedPreferences(Context context) {
        return sp(context).getAll();
    }

    static void setSharedPreferences(Context context, Map<String, String> values) {
        SharedPreferences.Editor editor = sp(context).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // One apply covers the whole batch; keys not in values are left as they were, and an empty
        // map changes nothing.
        editor.apply();
    }
}
