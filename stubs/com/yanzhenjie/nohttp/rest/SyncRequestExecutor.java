// Replaces NoHttp (not served): runs a request on the calling thread, through the configured interceptor.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.NoHttp;

public enum SyncRequestExecutor {
    INSTANCE;

    public <T> Response<T> execute(Request<T> request) {
        RequestHandler handler = new RequestHandler();
        Interceptor interceptor = NoHttp.getInitializeConfig().getInterceptor();
        return interceptor == null ? handler.handle(request) : interceptor.intercept(handler, request);
    }
}
