package com.mirito.network;

import com.yanzhenjie.nohttp.rest.Request;

/**
 * Adds headers to each request; the second method adds the authentication headers.
 */
public interface IHeader {


    /**
     * @param request 请求
     * @param body    json 请求体，没有时为 null
     */
    <T> void onHeader(Request<T> request, String body);

    <T> void onHeaderAuthentication(Request<T> request, String body);

}
