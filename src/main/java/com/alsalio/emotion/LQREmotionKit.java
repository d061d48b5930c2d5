/*
 * Recursively mirrors the asset tree alsalio_sticker into files/alsalio/emotion, recreating
 * folders and copying files in 8 KB chunks. The path is published only if the whole copy succeeds;
 * an IOException is printed and leaves the previous value, which is null on a first init.
 */
package com.alsalio.emotion;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The sticker files: init copies the bundled stickers (assets alsalio_sticker/{category}/) into
 * the app's files; getEmotionPath is that folder, null before init.
 */
public class LQREmotionKit {
    private static final String ASSETS = "alsalio_sticker";
    private static String sEmotionPath;

    public static void init(Context context) {
        File root = new File(context.getFilesDir(), "alsalio" + File.separator + "emotion");
        try {
            copy(context.getAssets(), ASSETS, root);
            sEmotionPath = root.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copy(AssetManager assets, String path, File target) throws IOException {
        String[] children = assets.list(path);
        // An asset path with no children is taken as a file. A file already on disk is kept, so
        // later inits only copy what is missing.
        if (children == null || children.length == 0) {
            if (target.exists()) {
                return;
            }
            target.getParentFile().mkdirs();
            try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return;
        }
        target.mkdirs();
        for (String child : children) {
            copy(assets, path + "/" + child, new File(target, child));
        }
    }

    public static String getEmotionPath() {
        return sEmotionPath;
    }
}
