// Replaces NoHttp (not served): sends a request once through the configured executor (retrying
// transport failures as configured) and parses the answer.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.Network;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;
import com.yanzhenjie.nohttp.tools.IOUtils;

import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class RequestHandler {

    /**
     * No cache is read or written here, unlike NoHttp's handler, which applies the request's cache
     * mode through the cache store.
     */
    public <T> Response<T> handle(Request<T> request) {
        Headers headers = new Headers();
        byte[] body = null;
        Exception exception = null;
        for (int attempt = 0; attempt <= NoHttp.getInitializeConfig().getRetry(); attempt++) {
            exception = null;
            try (Network network = NoHttp.getInitializeConfig().getNetworkExecutor().execute(request)) {
                headers.clear();
                headers.addAll(network.getResponseHeaders());
                headers.setResponseCode(network.getResponseCode());
                body = IOUtils.toByteArray(network.getServerStream());
                break;
            } catch (Exception e) {
                exception = toError(e);
            }
        }
        T result = null;
        if (exception == null) {
            try {
                result = request.parseResponse(headers, body);
            } catch (Exception e) {
                exception = e;
            }
        }
        return new Response<>(request, headers, result, exception);
    }

    /** Maps a transport failure onto the library's error types. */
    public static Exception toError(Exception e) {
        if (e instanceof UnknownHostException) {
            return new UnKnownHostError(e.getMessage(), e);
        } else if (e instanceof SocketTimeoutException) {
            return new TimeoutError(e.getMessage(), e);
        } else if (e instanceof SocketException) {
            return new NetworkError(e.getMessage(), e);
        } else if (e instanceof MalformedURLException) {
            return new URLError(e.getMessage(), e);
        }
        return e;
    }
}
