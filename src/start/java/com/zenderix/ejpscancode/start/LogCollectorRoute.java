package com.zenderix.ejpscancode.start;

import android.content.Context;

import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.Network;
import com.yanzhenjie.nohttp.NetworkExecutor;
import com.yanzhenjie.nohttp.NoHttp;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * The log collector's address is fixed in the code (https, outside this machine): its posts go to the given
 * local base URL instead, same path and body; every other request goes out through the app's executor.
 */
public final class LogCollectorRoute {
    private static final String LOG_COLLECTOR = "https://logcollection.example/";

    public static void to(Context context, String base) {
        InitializationConfig config = NoHttp.getInitializeConfig();
        NetworkExecutor app = config.getNetworkExecutor();
        String local = base.endsWith("/") ? base : base + "/";
        NoHttp.initialize(InitializationConfig.newBuilder(context).connectionTimeout(config.getConnectTimeout())
                .readTimeout(config.getReadTimeout()).interceptor(config.getInterceptor()).retry(config.getRetry())
                .networkExecutor(request -> {
                    if (!request.url().startsWith(LOG_COLLECTOR)) return app.execute(request);
                    Buffer body = new Buffer();
                    request.onWriteRequestBody(body.outputStream());
                    Response response = new OkHttpClient().newCall(new Request.Builder()
                            .url(local + request.url().substring(LOG_COLLECTOR.length()))
                            .post(RequestBody.create(MediaType.parse(request.getContentType()), body.readByteArray())).build()).execute();
                    return new Network() {
                        public int getResponseCode() { return response.code(); }
                        public Map<String, List<String>> getResponseHeaders() { return response.headers().toMultimap(); }
                        public InputStream getServerStream() { return response.body().byteStream(); }
                        public void close() { response.close(); }
                    };
                }).build());
    }
}
