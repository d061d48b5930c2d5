/*
 * Screens identifier strings by how many different characters they contain.
 */
package com.mirito.deviceid2.lib.tools;

import com.mirito.deviceid2.lib.bean.DeviceId;

import java.util.HashSet;

/**
 * 设备id校验
 *
 */
public class RegularUtil {

    // 最小长度
    private static final int LEGAL_LENGTH = 0x26;
    // 最少不同字符个数
    private static final int LEGAL_SIZE = 0x8;

    /**
     * 内容合法性判断，1、非空 2、至少8个不同字符
     * @param text  需要进行合法性判断的内容
     * @return      合法性判断结果，true：合法，false不合
     */
    public static boolean isLegal(String text) {
        boolean legal = false;
        try {
            if (text != null && text.trim().length() > 0) {
                // The set keeps one entry per distinct char, so its size counts distinct
                // characters; whitespace counts too, since only the emptiness test trims.
                HashSet<String> list = new HashSet<String>();
                char[] keys = text.toCharArray();
                for (char key : keys) {
                    list.add(String.valueOf(key));
                }
                // Example: "aaaa1111" has 2 distinct characters and fails; "0123456789" has 10 and
                // passes.
                if (list.size() >= LEGAL_SIZE) {
                    legal = true;
                }
            }
        } catch (Exception e) {
            legal = false;
        }
        return legal;
    }

    /**
     * 判断设备id是否合法
     *
     * @param deviceId 设备id bean
     * @return true 合法；false 非法
     */
    public static boolean isLegal(DeviceId deviceId) {
        boolean legal = false;
        // A null bean or id fails; otherwise the result is that of isLegal on the id.
        if (deviceId != null && isLegal(deviceId.getId())) {
            legal = true;
        }
        return legal;
    }

}
