package com.selrara.util;

import android.content.Context;

import com.selrara.config.RNConfigBaseManager;

import java.io.File;

import cn.reactnative.modules.update.UpdateContext;

/**
 * 本地图片路径
 */
public class FileUtil {

    /**
     * 图片 name 的地址：热更新下载的 bundle 目录里有（drawable* 下的 name.png）就用该文件，否则用本应用 drawable 中的
     */
    public static String getCurrentImagePath(String packageName, String name) {
        Context context = RNConfigBaseManager.getInstance().getContext();
        String bundle = context == null ? null : UpdateContext.getBundleUrl(context);
        File folder = bundle == null ? null : new File(bundle).getParentFile();
        File[] folders = folder == null ? null : folder.listFiles();
        if (folders != null) {
            for (File drawable : folders) {
                File image = new File(drawable, name + ".png");
                if (drawable.getName().startsWith("drawable") && image.isFile()) {
                    return image.getAbsolutePath();
                }
            }
        }
        return "android.resource://" + packageName + "/drawable/" + name;
    }
}
