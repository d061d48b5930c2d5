/*
 * Persists two things through SPUtil: the last successful address list as JSON behind a
 * millisecond timestamp, and the raw comma-separated host list from the response header.
 * getUAAdress treats the list as absent once it is older than Constants.CACHE_TIME. getIP falls
 * back to built-in hosts chosen by Constants.isProduct when no header hosts are stored.
 */
package com.mirito.uabackup.lib;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.List;

/**
 * UAHostSPUtil ua存储.
 */
class UAHostSPUtil {
    /**
     * The same string serves as both the preferences file name and the key inside it.
     */
    private static final String SP_NAME_UA_HOST = "mirito_sp_key_uabackup_host";
    private static final String KEY_UA_HOST = "mirito_sp_key_uabackup_host";
    /**:作为分割时间和数据的标识符*/
    private static final String SPIT = ":";
    /**ip对应的sp的sp_name*/
    private static final String SP_NAME_UA_IP = "";
    /**ip对应的sp的key*/
    private static final String KEY_UA_IP = "";

    public static void setUAAddress(final Context context, final String result) {
        if (context == null || result == null) {
            return;
        }
        // The write runs on a new thread, so a getUAAdress call made right after it may not see
        // the new value yet.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stored as millis:json, for example 1000:["a"].
                String stored = System.currentTimeMillis() + SPIT + result;
                SPUtil.set(context, stored, SP_NAME_UA_HOST, KEY_UA_HOST);
            }
        }).start();

    }

    public static List<String> getUAAdress(Context context) {
        List<String> list = null;
        try {
            String stored = SPUtil.get(context, SP_NAME_UA_HOST, KEY_UA_HOST);
            if (stored == null || stored.trim().length() == 0) {
                return null;
            }
            // The first colon is the split point; the timestamp has none, so colons inside the
            // JSON are kept. An index of -1 (no colon) or 0 (empty timestamp) means there is no
            // usable entry.
            int index = stored.indexOf(SPIT);
            if (index <= 0) {
                return null;
            }
            // A non-numeric prefix throws here and, like bad JSON, ends in a null result.
            long time = Long.parseLong(stored.substring(0, index));
            // Example: saved at 1000 and read at 62000, the age of 61000 exceeds 60000, so the
            // cache counts as empty and a network lookup follows.
            if (System.currentTimeMillis() - time > Constants.CACHE_TIME) {
                return null;
            }
            String value = stored.substring(index + 1);
            list = GsonTools.jsonToList(value, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
        }
        return list;
    }


    public static void setUAIp(Context context, String result) {
        if (context == null || result == null) {
            return;
        }
        // Written synchronously, unlike setUAAddress.
        SPUtil.set(context, result, SP_NAME_UA_IP, KEY_UA_IP);
    }

    public static List<String> getUAIp(Context context) {
        String value;
        List<String> list = null;
        try {
            value = SPUtil.get(context, SP_NAME_UA_IP, KEY_UA_IP);
            if (value == null || value.trim().length() == 0) {
                return null;
            }
            // Split on commas without trimming, matching UABackUpManager.getIPList.
            String[] split = value.split(",");

            list = Arrays.asList(split);
        } catch (Exception e) {

        }
        return list;
    }

    /**@return 返回ua-api地址*/
    public static List<String> getIP(Context context) {
        List<String> list = UAHostSPUtil.getUAIp(context);
        if (list != null && list.size() > 0) {
            return list;
        } else {
            // Built-in hosts: one for the test environment and three for production.
            if (!Constants.isProduct) {
                return Arrays.asList(new String[]{""});
            } else {
                return Arrays.asList(new String[]{"", "", ""});
            }
        }
    }
}
