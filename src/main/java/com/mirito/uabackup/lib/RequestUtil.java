/*
 * Sends GET requests over one shared client with 10-second connect and read timeouts, either
 * queued with a callback or run blocking on the calling thread.
 */
package com.mirito.uabackup.lib;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * ua-api 的 GET 请求
 */
class RequestUtil {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    static void get(String url, Callback callback) {
        // enqueue returns at once, and OkHttp runs the callback on its dispatcher thread.
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }

    static Response get(String url) throws IOException {
        // The caller must close the returned Response; non-2xx statuses return normally, and only
        // transport failures throw.
        return client.newCall(new Request.Builder().url(url).build()).execute();
    }
}
