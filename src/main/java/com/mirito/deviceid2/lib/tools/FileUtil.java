/*
 * Reads and writes a single string in a file, optionally DES-encrypted, and locates the file that
 * holds it. set writes plain text or Crypto output plus Constants.SUFFIX, and get decrypts only
 * when that suffix ends the content, so both must agree on the marker. getDevicesDir picks
 * external storage or the app's private directory and creates the file so set and get have a
 * target. Failures are reported through ElkPresenter.exp rather than thrown.
 */
package com.mirito.deviceid2.lib.tools;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * 文件内容存取
 *
 */
public class FileUtil {

    /**
     * @param file      文件
     * @param value     文本
     * @param encrypted 是否加密
     */
    public static void set(File file, String value, boolean encrypted) {
        // Null or blank values return before the stream opens, so an existing file keeps its old
        // content.
        if (file == null || value == null || value.trim().length() == 0) {
            return;
        }

        FileOutputStream outStream = null;
        OutputStreamWriter writer;

        try {
            // Opening the stream empties the file at once, so if encryption fails below, the file
            // is left empty.
            outStream = new FileOutputStream(file);
            writer = new OutputStreamWriter(outStream, Constants.CHARSET_NAME);
            if (encrypted) {
                String des = Crypto.encrypt(value);
                des += Constants.SUFFIX;
                writer.write(des);
            } else {
                writer.write(value);
            }
            // Closing the writer flushes its buffered characters; the finally block closes the
            // stream too, which covers paths where the writer was never closed.
            writer.close();
        } catch (IOException e) {
            ElkPresenter.exp(e);
        } catch (Exception e) {
            ElkPresenter.exp(e);
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    ElkPresenter.exp(e);
                }
            }

        }
    }

    /**
     * @param file 文件
     * @return 文本内容, 异常时返回null
     */
    public static String get(File file) {
        if (file == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        FileInputStream inStream = null;
        InputStreamReader reader = null;
        BufferedReader in;
        int c;
        try {
            inStream = new FileInputStream(file);
            reader = new InputStreamReader(inStream, Constants.CHARSET_NAME);
            in = new BufferedReader(reader);
            // Reads one char at a time; the BufferedReader keeps this from going to the file for
            // each character.
            while ((c = in.read()) > -1) {
                builder.append((char) c);
            }
            in.close();

            String ret = builder.toString();
            // An empty file returns "" while any failure returns null, so callers can tell the two
            // apart.
            if (!TextUtils.isEmpty(ret)) {
                // Example: a file holding Base64 text followed by "-true" has the five-character
                // marker cut off and the rest decrypted; text without the marker is returned as
                // read.
                if (ret.endsWith(Constants.SUFFIX)) {
                    ret = ret.substring(0, ret.length() - Constants.SUFFIX.length());
                    ret = Crypto.decrypt(ret);
                }
                return ret;
            }
            return "";
        } catch (IOException e) {
            ElkPresenter.exp(e);
        } catch (Exception e) {
            ElkPresenter.exp(e);
        } finally {
            // Closing the reader also closes the stream beneath it, and a second close of a
            // FileInputStream does nothing.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
                ElkPresenter.exp(e);
            }
        }
        return null;
    }

    /**
     * Returns pkgName/path under external storage when it is mounted, else under the app's files
     * directory, creating the folder and an empty file if missing; null or blank arguments give
     * null.
     */
    public static File getDevicesDir(Context context, String pkgName, String path) {
        if (context == null || pkgName == null || pkgName.trim().length() == 0 || path == null || path.trim().length() == 0) {
            return null;
        }
        File result = null;
        // This check also guards the private-directory branch, so without storage permission no
        // file is returned at all.
        if (!PermissionUtil.hasStoragePermission(context)) {
            return null;
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File fileDir = new File(Environment.getExternalStorageDirectory(), pkgName);
            if (!fileDir.exists()) {
                // The mkdirs result is not checked; if it fails, createNewFile below throws, the
                // error is reported, and the File is still returned.
                fileDir.mkdirs();
            }
            result = new File(fileDir, path);
        } else if (context != null) {
            // 存储介质未挂载时使用应用私有目录
            File fileDir = new File(context.getFilesDir(), pkgName);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            result = new File(fileDir, path);
        }
        if (result != null && !result.exists()) {
            try {
                result.createNewFile();
            } catch (IOException e) {
                ElkPresenter.exp(e);
            }
        }
        return result;
    }

}
