// Replaces NoHttp (not served): sees each request and decides how it is handled.
package com.yanzhenjie.nohttp.rest;

public interface Interceptor {
    <T> Response<T> intercept(RequestHandler handler, Request<T> request);
}
