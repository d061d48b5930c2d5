package com.mirito.base.component.log;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class YLog {
    public static final String TAG = "YLog";

    public static void addLogAdapter(LogAdapter adapter) {
        // The list is not synchronized and keeps duplicates, so an adapter added twice prints
        // twice.
        sLogAdapters.add(adapter);
    }

    public static void clearAdapters() {
        sLogAdapters.clear();
    }

    private static List<LogAdapter> sLogAdapters = new ArrayList<>();

    public static void v(String tag, String msg) {
        println(Log.VERBOSE, tag, msg);
    }

    public static void v(String tag, Throwable tr) {
        println(Log.VERBOSE, tag, Log.getStackTraceString(tr));
    }

    public static void v(String tag, String msg, Throwable tr) {
        println(Log.VERBOSE, tag, msg + '\n'
                + Log.getStackTraceString(tr));
    }

    /**
     * Send a DEBUG log message
     *
     * @param tag Used to identify the source of a log message. It usually identifies
     * the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void d(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, Throwable tr) {
        println(Log.DEBUG, tag, Log.getStackTraceString(tr));
    }

    /**
     * Send a DEBUG log message and log the exception.
     *
     * @param tag Used to identify the source of a log message. It usually identifies
     * the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static void d(String tag, String msg, Throwable tr) {
        println(Log.DEBUG, tag, msg + '\n'
                + Log.getStackTraceString(tr));
    }

    /**
     * Send an INFO log message.
     *
     * @param tag Used to identify the source of a log message. It usually identifies
     * the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static void i(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }

    /**
     * Send a INFO log message.
     */
    public static void i(String tag, Throwable Tr) {
        println(Log.INFO, tag, Log.getStackTraceString(Tr));
    }

    public static void i(String tag, String msg, Throwable Tr) {
        println(Log.INFO, tag, msg + '\n'
                + Log.getStackTraceString(Tr));
    }

    public static void w(String tag, String msg) {
        println(Log.WARN, tag, msg);
    }

    public static void w(String tag, Throwable Tr) {
        println(Log.WARN, tag, Log.getStackTraceString(Tr));
    }

    public static void w(String tag, String msg, Throwable Tr) {
        println(Log.WARN, tag, msg + '\n'
                + Log.getStackTraceString(Tr));
    }

    public static void e(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    public static void e(String tag, Throwable Tr) {
        println(Log.ERROR, tag, Log.getStackTraceString(Tr));
    }

    /**
     * Logs under the default tag because the tag is null.
     */
    public static void e(Throwable Tr) {
        println(Log.ERROR, null, Log.getStackTraceString(Tr));
    }

    public static void e(String tag, String msg, Throwable Tr) {
        println(Log.ERROR, tag, msg + '\n'
                + Log.getStackTraceString(Tr));
    }

    public static void println(int priority, String tag, String msg) {
        // An empty or null tag is replaced with "YLog".
        if (TextUtils.isEmpty(tag)) tag = TAG;
        // With no adapters registered, every log call does nothing.
        if (sLogAdapters != null && sLogAdapters.size() > 0) {
            for (LogAdapter adapter : sLogAdapters) {
                // Each adapter filters on its own; a message reaches every adapter that accepts
                // it, and null entries are skipped.
                if (adapter != null && adapter.isLogable(priority, tag, msg)) {
                    adapter.println(priority, tag, msg);
                }
            }
        }

    }
}
