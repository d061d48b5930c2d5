package com.mirito.network;

/**
 * Receives DNS messages together with the URL and host they concern.
 */
public interface IDnsLog {
    void onMsg(String url, String host, String msg);
}
