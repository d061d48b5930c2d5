/*
 * Detects screenshots by watching the media store's external images table and opens
 * TipDialogActivity for each new one. The manager is one shared instance, and initManager must run
 * before startListener because the registration and each query use the stored context.
 * startListener registers a single observer on the main looper. Each change runs onImagesChanged,
 * which reads only the newest image row, checks it with isScreenShot and skips a path equal to the
 * last one shown. The tip message travels to the dialog with the file path, while the config and
 * merchant info are only kept for their getters.
 */
package com.reactlibrary.yjp.udesk;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.alsalio.model.MerchantInfo;
import com.alsalio.muchat.bean.RQConfig;

import java.util.Locale;

/**
 * Watches the media store for new screenshots and offers to send each one to customer service
 * (TipDialogActivity).
 */
public class ScreenShotManager {
    private static final String TAG = "ScreenShotManager";
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    /**
     * Order matters: onImagesChanged reads index 0 as the file path, 1 as the display name and 2
     * as the add time in seconds.
     */
    private static final String[] PROJECTION = {MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};
    //截图需在此秒数内加入媒体库
    private static final long MAX_AGE_SECONDS = 10;
    private static ScreenShotManager instance;
    private Context context;
    private String tipMsg;
    private RQConfig rqConfig;
    private MerchantInfo merchantInfo;
    private String merchantId;
    private ContentObserver observer;
    /**
     * Path of the last screenshot offered, so repeated change notifications for one file open the
     * dialog once.
     */
    private String lastPath;

    public static ScreenShotManager getInstance() {
        if (instance == null) {
            synchronized (ScreenShotManager.class) {
                instance = new ScreenShotManager();
            }
        }
        return instance;
    }

    /**
     * Keeps the application context rather than the caller's, so a long-lived manager does not
     * hold an Activity.
     */
    public void initManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public ScreenShotManager setTipMsg(String tipMsg) {
        this.tipMsg = tipMsg;
        return this;
    }

    public ScreenShotManager setConfig(RQConfig rqConfig) {
        this.rqConfig = rqConfig;
        return this;
    }

    public void setMerchantInfo(MerchantInfo merchantInfo) {
        this.merchantInfo = merchantInfo;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public MerchantInfo getMerchantInfo() {
        return merchantInfo;
    }

    public RQConfig getRqConfig() {
        return rqConfig;
    }

    /**
     * 开始监听截屏
     */
    public void startListener() {
        // Nothing resets observer, so repeat calls return here and only one observer is ever
        // registered.
        if (observer != null) {
            return;
        }
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                onImagesChanged();
            }
        };
        // true also reports changes on individual rows under the images URI, which is how a newly
        // inserted image is noticed.
        context.getContentResolver().registerContentObserver(IMAGES, true, observer);
    }

    private void onImagesChanged() {
        // Newest first, so the first row is the latest image; try-with-resources closes the cursor
        // on every return.
        try (Cursor cursor = context.getContentResolver().query(IMAGES, PROJECTION, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            String name = cursor.getString(1);
            long dateAdded = cursor.getLong(2);
            if (!isScreenShot(path, name, dateAdded) || path.equals(lastPath)) {
                return;
            }
            // Stored before the launch, so this file is ignored afterwards even if starting the
            // activity throws.
            lastPath = path;
            Intent intent = new Intent(context, TipDialogActivity.class);
            // Needed because the context is the application context, not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(TipDialogActivity.INTENT_TIP_MSG, tipMsg);
            intent.putExtra(TipDialogActivity.INTENT_SNAPSHOT_URL, path);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any exception from the query or launch is only logged, so the observer keeps
            // running.
            Log.e(TAG, "onImagesChanged: " + e.getMessage());
        }
    }

    /**
     * Example: now 1000 s and dateAdded 995 s give age 5, within 10, and a path containing
     * Screenshots matches case-insensitively, so true; age 11 or a null path gives false.
     */
    private static boolean isScreenShot(String path, String name, long dateAdded) {
        if (path == null || System.currentTimeMillis() / 1000 - dateAdded > MAX_AGE_SECONDS) {
            return false;
        }
        return (path + "/" + name).toLowerCase(Locale.ROOT).contains("screenshot");
    }
}
