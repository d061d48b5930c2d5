/*
 * Resolves image locations and app file paths. getCurrentImagePath prefers a PNG found in a
 * drawable folder beside the hot-update bundle and otherwise builds an android.resource URI; the
 * bitmap helpers load a packaged drawable by name and scale it. The folder helpers create
 * directories at the root of external storage, and getFileUri turns a file into a content Uri
 * through the app's FileProvider.
 */
package com.selrara.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.selrara.config.RNConfigBaseManager;

import java.io.File;

import cn.reactnative.modules.update.UpdateContext;

/**
 * 本地图片路径、安装包目录与文件 Uri
 */
public class FileUtil {

    /**
     * 图片 name 的地址：热更新下载的 bundle 目录里有（drawable* 下的 name.png）就用该文件，否则用本应用 drawable 中的
     */
    public static String getCurrentImagePath(String packageName, String name) {
        // A null context, no bundle URL or an unlistable folder all fall through to the packaged
        // resource.
        Context context = RNConfigBaseManager.getInstance().getContext();
        String bundle = context == null ? null : UpdateContext.getBundleUrl(context);
        File folder = bundle == null ? null : new File(bundle).getParentFile();
        File[] folders = folder == null ? null : folder.listFiles();
        if (folders != null) {
            // The first drawable* folder holding the file wins; listFiles order is unspecified, so
            // with several density folders the pick is not fixed.
            for (File drawable : folders) {
                // Example: bundle at /x/v1/index.bundle and name logo checks
                // /x/v1/drawable-xxhdpi/logo.png and returns it if it is a regular file.
                File image = new File(drawable, name + ".png");
                if (drawable.getName().startsWith("drawable") && image.isFile()) {
                    return image.getAbsolutePath();
                }
            }
        }
        return "android.resource://" + packageName + "/drawable/" + name;
    }

    /**
     * 本应用名为 name 的 drawable，没有时为 null
     */
    public static Bitmap getBitmapByName(Context context, String name) {
        // getIdentifier returns 0 when no drawable has this name, mapped to null instead of
        // decoding.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
    }

    /**
     * 缩放到 width x height
     */
    public static Bitmap getNewBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        // The last argument enables filtering, which smooths the scaled pixels.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 外部存储下的 ejprn 目录
     */
    public static void createJinXinFile() {
        File dir = new File(Environment.getExternalStorageDirectory(), "ejprn");
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 安装包下载目录
     */
    public static String getFilePath(Context context) {
        createJinXinFile();
        // Example: with external storage at /storage/emulated/0 this returns
        // /storage/emulated/0/ejprn/ejiupirnproject.
        File dir = new File(Environment.getExternalStorageDirectory(), "ejprn/ejiupirnproject");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 通过本应用的 FileProvider 给出文件的 Uri
     */
    public static Uri getFileUri(Context context, String type, File file) {
        // The authority must match a provider declared in the manifest, or getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
    }
}
