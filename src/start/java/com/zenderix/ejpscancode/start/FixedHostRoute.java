package com.zenderix.ejpscancode.start;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;

import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.Network;
import com.yanzhenjie.nohttp.NetworkExecutor;
import com.yanzhenjie.nohttp.NoHttp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * Two addresses are fixed in the code (https, outside this machine): the log collector's posts (sent through
 * NoHttp) and the analytics tracker's settings fetch (a plain OkHttpClient) go to the given local base URL
 * instead, same path, query and body; every other request goes out as it is. The tracker's part is this class
 * as a Robolectric shadow of OkHttpClient, in force where @Config(shadows) names it.
 */
@Implements(OkHttpClient.class)
public class FixedHostRoute {
    private static final String LOG_COLLECTOR = "https://logcollection.example/";
    private static final String TRACKER = "https://apitrace.tracker.example/";
    private static volatile String local;
    @RealObject
    private OkHttpClient client;

    public static void to(Context context, String base) {
        InitializationConfig config = NoHttp.getInitializeConfig();
        NetworkExecutor app = config.getNetworkExecutor();
        local = base.endsWith("/") ? base : base + "/";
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

    @Implementation
    protected Call newCall(Request request) {
        String url = request.url().toString();
        if (local != null && url.startsWith(TRACKER)) {
            request = request.newBuilder().url(local + url.substring(TRACKER.length())).build();
        }
        return reflector(Client.class, client).newCall(request);
    }

    @ForType(OkHttpClient.class)
    interface Client {
        @Direct
        Call newCall(Request request);
    }
}
