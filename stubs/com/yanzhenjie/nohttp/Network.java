// Replaces NoHttp (not served): an answered connection, its status, headers and body stream.
package com.yanzhenjie.nohttp;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface Network extends Closeable {
    int getResponseCode();

    Map<String, List<String>> getResponseHeaders();

    InputStream getServerStream() throws IOException;
}
