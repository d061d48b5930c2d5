/*
 * Writes to Android logcat, but because isLogable always returns false, YLog's dispatcher never
 * calls its println.
 */
package com.mirito.base.component.log.adapters;

import android.util.Log;

import com.mirito.base.component.log.LogAdapter;

public class LogcatAdapter implements LogAdapter {
    @Override
    public void println(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    @Override
    public boolean isLogable(int level, String category, String message) {
        return false;
    }
}
