/*
 * Runs NoHttp requests through OkHttp. The constructor installs two hooks on the shared YOkHttpDns
 * instance, one deciding per host whether HttpDns is used and one forwarding DNS errors, and
 * builds a client that resolves through it. execute() turns each NoHttp request into an OkHttp
 * call with per-request timeouts, hands the response Date header to authentication, and wraps the
 * response in NoHttp's Network interface. Both hooks read the NetworkConfig on every call, so the
 * executor may be built before NetworkManager is initialised.
 */
package com.mirito.network.okhttp;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.Network;
import com.yanzhenjie.nohttp.NetworkExecutor;
import com.yanzhenjie.nohttp.RequestMethod;
import com.mirito.base.component.httpdns.IDnsEnable;
import com.mirito.base.component.httpdns.ILog;
import com.mirito.base.component.httpdns.YOkHttpDns;
import com.mirito.base.component.httpdns.YOkhttpDnsException;
import com.mirito.network.NetworkConfig;
import com.mirito.network.manager.NetworkManager;
import com.mirito.networkauthentication.NetworkAuthenticationManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * NoHttp 的 okhttp 执行器：白名单域名走 HttpDns，每个响应的 Date 交给鉴权模块校时
 */
public class OkHttpNetworkExecutor implements NetworkExecutor {
    private final OkHttpClient client;

    public OkHttpNetworkExecutor() {
        YOkHttpDns.getInstance().setIDnsEnable(new IDnsEnable() {
            @Override
            public boolean isDnsEnable(String host) {
                // Returns false while no config exists, otherwise true only for hosts in the white
                // list; matching is exact, so a host differing only in letter case does not match.
                NetworkConfig config = NetworkManager.getInstance().getInitializeConfig();
                return config != null && config.getHostList().contains(host);
            }
        });
        YOkHttpDns.getInstance().setILog(new ILog() {
            @Override
            public void log(YOkhttpDnsException exception) {
                NetworkConfig config = NetworkManager.getInstance().getInitializeConfig();
                // Dropped silently when there is no config, no IDnsLog hook, or no exception.
                if (config != null && config.getIDnsLog() != null && exception != null) {
                    config.getIDnsLog().onMsg(exception.getHostname(), exception.getIp(), exception.getMessage());
                }
            }
        });
        client = new OkHttpClient.Builder().dns(YOkHttpDns.getInstance()).build();
    }

    @Override
    public Network execute(final BasicRequest request) throws Exception {
        // A null url is parsed as "", which HttpUrl.parse rejects with null, so it ends in
        // MalformedURLException like any other unparseable url.
        HttpUrl url = HttpUrl.parse(request.url() == null ? "" : request.url());
        if (url == null) {
            throw new MalformedURLException(request.url());
        }
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, List<String>> header : request.getHeaders().entrySet()) {
            // Each value becomes its own header line, so a header with two values is sent twice
            // rather than joined.
            for (String value : header.getValue()) {
                builder.addHeader(header.getKey(), value);
            }
        }
        RequestBody body = null;
        // Only POST gets a body, streamed from NoHttp; OkHttp's method() refuses a POST with a
        // null body.
        if (request.getRequestMethod() == RequestMethod.POST) {
            final MediaType type = request.getContentType() == null ? null : MediaType.parse(request.getContentType());
            body = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return type;
                }

                @Override
                public long contentLength() {
                    return request.getContentLength();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    request.onWriteRequestBody(sink.outputStream());
                }
            };
        }
        builder.method(request.getRequestMethod().getValue(), body);
        // newBuilder() shares the base client's connection pool and dispatcher while overriding
        // both timeouts, in milliseconds, for this call only; execute() blocks the calling thread
        // and throws IOException on network failure.
        final Response response = client.newBuilder()
                .connectTimeout(request.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(request.getReadTimeout(), TimeUnit.MILLISECONDS)
                .build().newCall(builder.build()).execute();
        // Runs for every response that arrives, error status codes included; header() gives null
        // when the server sent no Date.
        NetworkAuthenticationManager.onServerDate(response.header("Date"));
        return new Network() {
            @Override
            public int getResponseCode() {
                return response.code();
            }

            @Override
            public Map<String, List<String>> getResponseHeaders() {
                // Groups repeated names in first-seen order: headers A:1, B:2, A:3 become
                // {A:[1,3], B:[2]}. Names keep the case OkHttp reports, and the map is rebuilt on
                // each call.
                Map<String, List<String>> headers = new LinkedHashMap<>();
                for (int i = 0; i < response.headers().size(); i++) {
                    List<String> values = headers.get(response.headers().name(i));
                    if (values == null) {
                        headers.put(response.headers().name(i), values = new ArrayList<>());
                    }
                    values.add(response.headers().value(i));
                }
                return headers;
            }

            @Override
            public InputStream getServerStream() {
                return response.body().byteStream();
            }

            @Override
            public void close() {
                // Closing releases the body and its connection; the stream from getServerStream is
                // unusable afterwards.
                response.close();
            }
        };
    }
}
