// Replaces NoHttp (not served): failure type when the URL is malformed.
package com.yanzhenjie.nohttp.error;

public class URLError extends Exception {
    public URLError(String message, Throwable cause) {
        super(message, cause);
    }
}
