// Replaces NoHttp (not served): the outcome of one request.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;

public class Response<T> {
    private final Request<T> request;
    private final Headers headers;
    private final T result;
    private final Exception exception;

    public Response(Request<T> request, Headers headers, T result, Exception exception) {
        this.request = request;
        this.headers = headers;
        this.result = result;
        this.exception = exception;
    }

    public Request<T> request() {
        return request;
    }

    /** The HTTP status, 0 when no answer came. */
    public int responseCode() {
        return headers.getResponseCode();
    }

    public Headers getHeaders() {
        return headers;
    }

    public boolean isSucceed() {
        return exception == null;
    }

    public T get() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
