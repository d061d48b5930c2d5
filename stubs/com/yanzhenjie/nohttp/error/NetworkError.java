// Replaces NoHttp (not served): failure type when the network can't be reached (connection refused or no route).
package com.yanzhenjie.nohttp.error;

public class NetworkError extends Exception {
    public NetworkError(String message, Throwable cause) {
        super(message, cause);
    }
}
