/*
 * File helpers on java.io.File: the app's external log folder, appending lines to a text file,
 * deleting a file or a whole tree, and measuring or clearing the storeBoss image folder at the
 * root of external storage. getImgDir gives the image folder to both image methods, so they always
 * act on the same place.
 */
package com.selrara.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * 日志文件读写与保存图片目录的清理
 */
public class FileUtils {

    /**
     * 日志文件目录
     */
    public static String getSaveFilePath(Context context) {
        // getExternalFilesDir creates the app-specific log folder when needed.
        return context.getExternalFilesDir("log").getAbsolutePath();
    }

    public static boolean deleteFileSingle(String path) {
        File file = new File(path);
        // Directories and missing paths give false and delete nothing.
        return file.isFile() && file.delete();
    }

    /**
     * 删除文件，或目录及其中所有文件
     */
    public static boolean delete(String path) {
        // Depth first: children go before their parent because File.delete fails on a non-empty
        // directory; a plain file has null children and is deleted at once. Child results are
        // ignored, so false can mean a child was left.
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child.getAbsolutePath());
            }
        }
        return file.delete();
    }

    /**
     * 在 dir/name 末尾追加一行，目录和文件不存在时先创建
     */
    public static void writeTxtToFile(String content, String dir, String name) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Append mode adds one newline-terminated line per call; the writer is closed on every
        // path and an IOException is only printed.
        try (Writer writer = new FileWriter(new File(folder, name), true)) {
            writer.write(content + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除保存的图片，全部删掉时为 true
     */
    public static boolean deleteFileImg() {
        boolean all = true;
        File[] files = getImgDir().listFiles();
        if (files != null) {
            for (File file : files) {
                // &= does not short-circuit, so every file is tried; one failure among three makes
                // the result false.
                all &= file.delete();
            }
        }
        return all;
    }

    /**
     * 保存的图片的总大小，单位 KB
     */
    public static int getImgFileSize() {
        long size = 0;
        File[] files = getImgDir().listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.length();
            }
        }
        // Sums top-level entries only and rounds down: 1500 bytes gives 1, under 1024 gives 0.
        return (int) (size / 1024);
    }

    // YUtil.saveImage 保存图片的目录
    private static File getImgDir() {
        return new File(Environment.getExternalStorageDirectory(), "storeBoss");
    }
}
