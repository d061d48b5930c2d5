/*
 * Static event hooks taking a context and an event name, with one hook taking a throwable. Each
 * returns at once on a null context. The event methods then test for a non-blank name with
 * trim().length() > 0, and their branches contain no statements.
 */
package com.selrara.yrouter;

import android.content.Context;

import java.util.Map;

public class YJPAgent {

    public static void startTCAgent(Context context, String event) {
        if (context == null) {
            return;
        }
        if (event != null && event.trim().length() > 0) {

        }
    }

    public static void endTCAgent(Context context, String event) {
        if (context == null) {
            return;
        }
        if (event != null && event.trim().length() > 0) {

        }
    }

    public static void eventTCAgent(Context context, String event) {
        if (context == null) {
            return;
        }
        if (event != null && event.trim().length() > 0) {

        }
    }

    public static void eventHttpTCAgent(Context context, String event, Map params) {
        if (context == null) {
            return;
        }
        if (event != null && event.trim().length() > 0) {

        }
    }

    public static void errorTCAgent(Context context, Throwable throwable) {
        if (context == null) {
            return;
        }

    }
}
