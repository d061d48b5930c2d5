/*
 * Counts started activities through lifecycle callbacks so any code can ask whether the app is in
 * the foreground. Only start and stop change the count; the other callbacks are empty.
 */
package com.zenderix.ejpscancode.common.widgets;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 统计处于前台（已启动）的页面数
 */
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    private static int started;

    public static boolean isApplicationInForeground() {
        // When switching between two activities, the new one starts before the old one stops, so
        // the count stays above zero throughout.
        return started > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++started;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        --started;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
