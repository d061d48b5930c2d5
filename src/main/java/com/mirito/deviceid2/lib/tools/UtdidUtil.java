/*
 * Reads the UTDevice identifier and checks its format.
 */
package com.mirito.deviceid2.lib.tools;

import android.content.Context;

import com.ut.device.UTDevice;

import java.util.HashSet;

/**
 * utdid
 *
 */
public class UtdidUtil {

    /**
     * 获取utdid，获取两次取值正常且值一样才返回
     *
     * @param context 上下文
     * @return 值UTDevice
     */
    public static String getUtdid(Context context) {
        // Reading twice and comparing rejects a value that changes between calls; a null first
        // read or a mismatch gives null.
        String utdid = UTDevice.getUtdid(context);
        String again = UTDevice.getUtdid(context);
        return (utdid == null || !utdid.equals(again)) ? null : utdid;
    }

    /**
     * 检测utdid是否符合规则
     * 长度是24，至少出现3个不同字符判定合法，否则不合法
     *
     * @param id 设备ID 信息
     * @return true 合法；false 非法
     */
    public static boolean isLegal(String id) {
        boolean result = false;
        try {
            // Length is tested after trim, but distinct characters are counted over the whole
            // string. Example: 24 characters using only "a" and "b" have 2 distinct and fail,
            // while 24 using "a", "b" and "c" pass.
            if (id != null && id.trim().length() == 24) {
                HashSet<String> set = new HashSet<String>();
                char[] keys = id.toCharArray();
                for (char key : keys) {
                    set.add(String.valueOf(key));
                }
                result = (set.size() >= 3);
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

}
