/*
 * Static factories for the Observable-returning request builders. Unlike IRequest none take a
 * Context, and GET has no parameter variant.
 */
package com.mirito.network.request;

public class IRequestRx {

    public static <T> PostRequestRx post(String url) {
        return new PostRequestRx(url);
    }

    public static <T> PostRequestRx post(String url, T params) {
        return new PostRequestRx(url, params);
    }

    public static <T> UploadRequestRx upload( String url, T params) {
        return new UploadRequestRx( url,params);
    }

    public static <T> UploadRequestRx upload(String url) {
        return new UploadRequestRx(url);
    }

    public static GetRequestRx get(String url) {
        return new GetRequestRx(url);
    }
}
