package com.mirito.network;

import com.yanzhenjie.nohttp.rest.Request;

/**
 * Adds headers to each request; the second method adds the authentication headers.
 */
public interface IHeader {


    /**
     * @param header 请求
     * @param what   what
     */
    <T> void onHeader(Request<T> header, String what);

    <T> void onHeaderAuthentication(Request<T> request, String what);

}
