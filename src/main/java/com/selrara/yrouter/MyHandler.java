package com.selrara.yrouter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler for a screen; it holds the screen weakly so queued messages don't keep it.
 */
public class MyHandler extends Handler {
    protected final WeakReference<Activity> activity;

    public MyHandler(Activity activity) {
        super(Looper.getMainLooper());
        this.activity = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
