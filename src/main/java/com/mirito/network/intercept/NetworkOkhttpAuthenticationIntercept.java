/*
 * OkHttp counterpart of the NoHttp authentication interceptor. It copies the body into a string
 * decoded with the body's charset, takes a snapshot of the headers into a map, and proceeds. On
 * 419 it reports, and if time sync succeeds it merges fresh auth headers into the snapshot, closes
 * the first response and retries once. A POST is rebuilt from the string copy; other methods reuse
 * the original body. A second 419 or 403 is reported, while a first 403 is only reported.
 * IOException is rethrown; any other exception is dropped, and the response held at that point is
 * returned.
 */
package com.mirito.network.intercept;

import com.mirito.network.manager.NetworkManager;
import com.mirito.network.model.RecordModel;
import com.mirito.networkauthentication.NetworkAuthenticationManager;
import com.mirito.networkauthentication.NetworkAuthenticationSPUtils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * okhttp拦截器
 */
public class NetworkOkhttpAuthenticationIntercept implements Interceptor {
    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Default media type, replaced by the body's own type when it declares one.
        MediaType json = MediaType.parse("application/json;charset=utf-8");

        String url = request.url().toString();
        String bodyJson = null;
        okhttp3.Response response = null;

        // The body is written into a separate okio Buffer and decoded from there, so the original
        // RequestBody is left for chain.proceed. The charset comes from the body's type, falling
        // back to UTF-8. Example: "application/json" with no charset decodes as UTF-8.
        if (request.body() != null && request.body().contentType() != null) {
            json = request.body().contentType();
            RequestBody body = request.body();
            Buffer buffer = new Buffer();
            try {
                body.writeTo(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Charset UTF8 = Charset.forName("UTF-8");
            bodyJson = buffer.readString(json != null ? json.charset(Charset.forName("UTF-8")) : UTF8);
        }

        // Snapshot used to rebuild headers for the retry. OkHttp's get returns the last value for
        // a name, so repeated names collapse to one entry.
        Map<String, String> headers = new HashMap<>();
        for (int i = 0; i < request.headers().size(); i++) {
            headers.put(request.headers().name(i), request.headers().get(request.headers().name(i)));
        }

        try {
            response = chain.proceed(chain.request());
            if (response != null && response.code() == 419) {
                recordNetworkAuthentication(response, request, bodyJson, "【okhttp拦截器第一次419】请求直接419");
                if (NetworkAuthenticationManager.checkUnixTimeSync()) {
                    // OkHttp header lookup ignores case, so this also finds a header sent as
                    // "Token".
                    String token = chain.request().headers().get("token");
                    //重新添加鉴权请求头
                    Map<String, String> authenticationHeader = new HashMap<>();
                    try {
                        authenticationHeader = NetworkAuthenticationManager.getAuthenticationHeader(chain.request().method(), chain.request().url().url().toString(), bodyJson, token);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Fresh auth headers replace the snapshot entries with the same names before
                    // the header set is rebuilt.
                    for (String key : authenticationHeader.keySet()) {
                        headers.remove(key);
                    }
                    headers.putAll(authenticationHeader);
                    Headers.Builder hbuilder = new Headers.Builder();
                    if (headers != null && headers.size() != 0) {
                        for (String key : headers.keySet()) {
                            hbuilder.add(key, headers.get(key));
                        }
                    }
                    // The first response is closed before the second proceed so its body and
                    // connection are released.
                    response.close();
                    okhttp3.Response secondResponse = null;
                    // A POST gets a new body built from the text copy with the original media
                    // type. Other methods pass the original body object along.
                    if (request.method().toUpperCase().equals("POST")) {
                        secondResponse = chain.proceed(chain.request().newBuilder().url(url).method(request.method().toUpperCase(), RequestBody.create(json, bodyJson)).headers(hbuilder.build()).build());
                    } else {
                        secondResponse = chain.proceed(chain.request().newBuilder().url(url).method(request.method(), request.body()).headers(hbuilder.build()).build());
                    }
                    if (secondResponse.code() == 419) {
                        recordNetworkAuthentication(secondResponse, request, bodyJson, "【okhttp拦截器第二次419】419后，同步时间后，在请求后又出现419");
                    } else if (secondResponse.code() == 403) {
                        recordNetworkAuthentication(secondResponse, request, bodyJson, "【okhttp拦截器第二次403】419后，同步时间后，在请求后出现403");
                    }
                    return secondResponse;
                }
            } else if (response != null && response.code() == 403) {
                // Unlike the NoHttp interceptor, a 403 here is only reported and the response is
                // returned unchanged.
                recordNetworkAuthentication(response, request, bodyJson, "【okhttp拦截器第一次403】请求直接403了");
            }
        } catch (IOException e) {
            // Network failures are rethrown so OkHttp and the caller see them. Other exceptions
            // fall to the empty catch below.
            throw e;
        } catch (Exception e) {
        }

        return response;
    }


    /**
     * 记录鉴权异常并上报
     */
    public void recordNetworkAuthentication(okhttp3.Response response, Request request, String bodyParam, String remark) {
        // Builds the same report as the NoHttp version but reads the URL and headers from the
        // OkHttp request. Nothing is sent when no uploader is configured.
        RecordModel recordModel;
        Map<String, String> otherInfo;
        if (NetworkManager.getInstance().getInitializeConfig().getIElkUpload() != null) {
            recordModel = new RecordModel();
            recordModel.setUrl(request.url().toString());
            recordModel.setParam(bodyParam);
            recordModel.setHttpCode(response.code());
            otherInfo = new HashMap<>();
            try {
                SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                if (request.headers().get("telCurrentTimeMillis") != null) {
                    // Epoch milliseconds from the header are shown as local date-time. A parse
                    // failure is printed and the entry is omitted.
                    otherInfo.put("手机时间", bartDateFormat.format(Long.parseLong(request.headers().get("telCurrentTimeMillis"))));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            otherInfo.put("时间相关记录", NetworkAuthenticationSPUtils.getInstance().getString(NetworkAuthenticationSPUtils.CacheName.UNIX_TIME_REMARKS.name));
            otherInfo.put("来源", remark);
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < request.headers().size(); i++) {
                stringBuffer.append(request.headers().name(i) + ":" + request.headers().get(request.headers().name(i)));
                stringBuffer.append("\n");
            }
            otherInfo.put("头部信息", stringBuffer.toString());
            NetworkManager.getInstance().getInitializeConfig().getIElkUpload().onNetworkAuthenticationUploadElk(recordModel, otherInfo);
        }

    }

    /**
     * 网络灾备
     */
    public void recordNetworkDisaster(Exception e) {
        // Reports the exception under code 999 with an empty map. The uploader reads the
        // exception's messages, so e must be non-null.
        if (NetworkManager.getInstance().getInitializeConfig().getIElkUpload() != null) {
            RecordModel recordModel = new RecordModel();
            recordModel.setHttpCode(999);
            recordModel.setException(e);
            NetworkManager.getInstance().getInitializeConfig().getIElkUpload().onNetworkAuthenticationUploadElk(recordModel, new HashMap<String, String>());
        }
    }
}
