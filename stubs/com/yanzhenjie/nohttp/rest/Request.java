// Replaces NoHttp (not served): a request whose answer is parsed into T.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

public abstract class Request<T> extends BasicRequest {

    public Request(String url, RequestMethod method) {
        super(url, method);
    }

    /** Turns the answer into T; what it throws becomes the response's exception. */
    public abstract T parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception;
}
