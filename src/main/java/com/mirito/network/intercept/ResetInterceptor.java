/*
 * Hook that re-handles a NoHttp request, given the body text already read from it and its original
 * content type.
 */
package com.mirito.network.intercept;

import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestHandler;
import com.yanzhenjie.nohttp.rest.Response;

public interface ResetInterceptor {
    <T> Response<T> intercept(RequestHandler requestHandler, Request<T> request, String bodyParam, String contentType);
}
