/*
 * Static entry points that only construct GET, POST, download and upload request builders. Nothing
 * is sent until the caller invokes a send method on the returned object. Only GET and POST have
 * variants without a Context; download and upload all require one.
 */
package com.mirito.network.request;

import android.content.Context;

public class IRequest {

    public static GetRequest get(Context context, String url) {
        return new GetRequest(context, url);
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static <T> GetRequest get(Context context, String url, T params) {
        return new GetRequest(context, url, params);
    }

    public static <T> GetRequest get(String url, T params) {
        return new GetRequest(url, params);
    }

    /**
     * A String argument selects this overload over the generic one. It still reaches the generic
     * GetRequest constructor, so the string goes through onJsonToMap.
     */
    public static GetRequest get(Context context, String url, String params) {
        return new GetRequest(context, url, params);
    }

    public static <T> PostRequest post(Context context, String url, T params) {
        return new PostRequest(context, url, params);
    }

    /**
     * A String argument selects this overload rather than the generic one.
     */
    public static PostRequest post(Context context, String url, String params) {
        return new PostRequest(context, url, params);
    }

    public static PostRequest post(String url, String params) {
        return new PostRequest(url, params);
    }

    public static <T> PostRequest post(Context context, String url) {
        return new PostRequest(context, url);
    }

    public static <T> PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static DownloadRequest download(Context context, String url) {
        return new DownloadRequest(context, url);
    }

    public static <T> UploadRequest upload(Context context, String url) {
        return new UploadRequest(context, url);
    }
    public static <T> UploadRequest upload(Context context, String url, T params) {
        return new UploadRequest(context, url,params);
    }
    /**
     * The String goes to the UploadRequest constructor that parses JSON text into a HashMap.
     */
    public static  UploadRequest upload(Context context, String url, String params) {
        return new UploadRequest(context, url,params);
    }
}
