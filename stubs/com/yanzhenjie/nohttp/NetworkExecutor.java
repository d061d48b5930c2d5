// Replaces NoHttp (not served): sends one request over the wire and hands back the connection.
package com.yanzhenjie.nohttp;

public interface NetworkExecutor {
    Network execute(BasicRequest request) throws Exception;
}
