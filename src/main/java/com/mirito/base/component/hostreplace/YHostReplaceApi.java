/*
 * Public entry point that forwards everything to HostReplaceManager; init must be called before
 * hostReplace.
 */
package com.mirito.base.component.hostreplace;

import android.content.Context;

import com.mirito.base.component.log.YLog;

/**
 * 请求 Host 替换的入口
 *
 */
public class YHostReplaceApi {

    public enum Environment {
        test,
        release
    }

    public static void init(Context context) {
        // Without an environment, mapping requests omit the environment path segment.
        HostReplaceManager.init(context, null);
    }

    public static void init(Context context, Environment environment) {
        HostReplaceManager.init(context, environment);
    }

    public static void setEnvironment(Environment environment) {
        HostReplaceManager.setEnvironment(environment);
    }

    public static String hostReplace(String originUrl) {
        // Any error, including the not-initialized exception, is logged and the original URL
        // returned, so callers never get an exception from this call.
        try {
            return HostReplaceManager.hostReplace(originUrl);
        } catch (Throwable e) {
            YLog.e(e);
            return originUrl;
        }
    }
}
