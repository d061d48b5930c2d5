/*
 * Exposes the library to apps. init only stores the AppParam globally, getDeviceId returns the
 * stored id or creates one, and refreshDeviceId requests a server id and hands the result back.
 * When the caller is on the main thread, the result is posted back to it through a lazily built
 * main-looper Handler; other callers receive it on whichever thread the server generator answers
 * on. An optional ExpListener, held only weakly, receives the reports passed to reportExp.
 */
package com.mirito.deviceid2.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mirito.deviceid2.lib.bean.AppParam;
import com.mirito.deviceid2.lib.bean.DeviceId;
import com.mirito.deviceid2.lib.tools.Constants;
import com.mirito.deviceid2.lib.tools.ElkPresenter;

import java.lang.ref.WeakReference;

/**
 * Public entry point; init must run first, otherwise refreshDeviceId reports and answers null without
 * contacting the server.
 */
public class DeviceIdUtil {

    /**
     * Time of the last accepted refresh. It is set before the AppParam check, so even a call
     * rejected for a missing AppParam starts the two-second window.
     */
    private static long sLastRefreshTime;
    private static Handler mHandler;

    public static void init(Context context, AppParam appParam) throws Throwable {
        Constants.sAppParam = appParam;
    }

    public static String getDeviceId(Context context) {
        return DeviceIdManager.getDeviceId(context);
    }

    /**
     * Example: a refresh at 10000 ms is accepted, one at 11500 ms (1500 <= 2000) answers null at
     * once, and one at 12001 ms is accepted again.
     */
    public static void refreshDeviceId(Activity activity, final IDeviceIdGenerater.IDeviceIDResult iDeviceIDResult) throws Throwable {

        // 2秒内重复刷新，则忽略
        if (System.currentTimeMillis() - sLastRefreshTime <= 2000) {
            if (iDeviceIDResult != null) {
                iDeviceIDResult.onResult(null);
            }
            return;
        } else {
            sLastRefreshTime = System.currentTimeMillis();
        }

        if (Constants.sAppParam == null) {
            ElkPresenter.exp(new Exception("sAppParam is null"));
            if (iDeviceIDResult != null) {
                iDeviceIDResult.onResult(null);
            }
            return;
        }
        // Compares thread ids to learn whether the caller is on the main thread, captured now
        // because the callback may run on another thread.
        final boolean isMainThread = (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId());
        DeviceIdManager.generateDeviceId(activity, Constants.sAppParam, new IDeviceIdGenerater.IDeviceIDResult() {
            @Override
            public void onResult(final DeviceId data) {
                if (isMainThread) {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (iDeviceIDResult != null) {
                                iDeviceIDResult.onResult(data);
                            }
                        }
                    });
                } else {
                    if (iDeviceIDResult != null) {
                        iDeviceIDResult.onResult(data);
                    }
                }
            }
        });
    }

    public static DeviceId nativeDeviceId(Context context, AppParam appParam, IDeviceIdGenerater.Type type) throws Throwable {
        return DeviceIdGenerater.generateDeviceId(context, appParam, type);
    }

    public static void setUaUrl(Context context, String url) {
        DeviceIdManager.setUaUrl(context, url);
    }

    private static synchronized Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }


    /**
     * A weak reference, so the caller must keep its own reference or the listener may be collected
     * and reports silently dropped.
     */
    private static WeakReference<ExpListener> sExpListenerWeakReference;

    public static void setExpListener(ExpListener expListener) {
        sExpListenerWeakReference = new WeakReference<>(expListener);
    }

    public static ExpListener getExpListener() {
        if (sExpListenerWeakReference != null) {
            return sExpListenerWeakReference.get();
        }
        return null;
    }

    public static void reportExp(Throwable t) {
        if (getExpListener() != null) {
            getExpListener().onExp(t);
        }
    }

}
