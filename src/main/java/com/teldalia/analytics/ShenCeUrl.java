/*
 * Joins a server base and an API path, using a built-in server when the given one is null or does
 * not start with "http".
 */
package com.teldalia.analytics;

public class ShenCeUrl {

    private static final String SA_SERVER = "https://apitrace.tracker.example";
    public static final String SA_API_TRACE_UPLOAD = "/bi/api/trace/upload";
    public static final String SA_API_CLIENT_SETTING = "/bi/api/trace/client/setting";


    public static String getUrl(String server, String url) {
        return (server != null && server.startsWith("http") ? server : SA_SERVER) + url;
    }
}
