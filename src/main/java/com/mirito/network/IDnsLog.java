package com.mirito.network;

/**
 * Receives DNS messages together with the host name and IP they concern.
 */
public interface IDnsLog {
    void onMsg(String hostName, String ip, String msg);
}
