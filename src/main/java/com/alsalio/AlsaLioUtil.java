package com.alsalio;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Files, images and the network type for the chat.
 */
public class AlsaLioUtil {

    /**
     * The folder alsalio/{name} in the app's files, created when missing.
     */
    public static String getDirectoryPath(Context context, String name) {
        File dir = new File(context.getFilesDir(), "alsalio" + File.separator + name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static void loadInto(Context context, String url, int placeholder, int error, ImageView imageView) {
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(placeholder).error(error)).into(imageView);
    }

    public static String objectToString(Object object) {
        return object == null ? "" : object.toString();
    }

    /**
     * The path of the file the camera wrote to through our own Uri.
     */
    public static String parseOwnUri(Uri uri, Context context, File file) {
        return file != null ? file.getAbsolutePath() : getFilePath(context, uri);
    }

    /**
     * A file Uri's path; a content Uri's data is copied into the cache under its display name.
     */
    public static String getFilePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        File target = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return target.getAbsolutePath();
    }

    /**
     * A new .jpg file for the camera.
     */
    public static File cameaFile(Context context) {
        return new File(getDirectoryPath(context, "camera"), System.currentTimeMillis() + ".jpg");
    }

    public static Uri getOutputMediaFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".udeskfileprovider", file);
    }

    /**
     * The size of the file at path, 0 when it is missing.
     */
    public static long getFileSizeQ(Context context, String path) {
        return path == null ? 0 : new File(path).length();
    }

    /**
     * 1 for an image MIME type, 2 for a video, 0 otherwise.
     */
    public static int isPictureType(String mimeType) {
        if (mimeType == null) {
            return 0;
        }
        return mimeType.startsWith("image") ? 1 : mimeType.startsWith("video") ? 2 : 0;
    }

    /**
     * The first frame of a local or remote video, null when there is none.
     */
    public static Bitmap getVideoThumbnail(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path.startsWith("http")) {
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            return retriever.getFrameAtTime(0);
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Where the thumbnail of the video at path (a local path or its url) is kept.
     */
    public static File getThumbnailFile(Context context, String videoPath) {
        return new File(getDirectoryPath(context, "thumbs"), Integer.toHexString(videoPath.hashCode()) + ".jpg");
    }

    public static void saveBitmap(Context context, String videoPath, Bitmap bitmap) {
        try (OutputStream out = new FileOutputStream(getThumbnailFile(context, videoPath))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whether the active network is mobile data.
     */
    public static boolean isGpsNet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
