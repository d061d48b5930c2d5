package com.selrara.util;

/**
 * 本地图片路径
 */
public class FileUtil {

    /**
     * 图片 name 在本应用 drawable 中的地址
     */
    public static String getCurrentImagePath(String packageName, String name) {
        return "android.resource://" + packageName + "/drawable/" + name;
    }
}
