// Stands in for the object storage service's upload SDK (not served): sends a file's bytes over HTTP to
// <url>/<bucket>/<key> and reads the file URLs from the reply.
package cn.ucloud.ufilesdk;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

public class UFileSDK {
    private final String url;

    public UFileSDK(String url) {
        this.url = url;
    }

    /** Uploads on a thread of its own; the callback is called on that thread. */
    public void putFile(final Context context, final UFileRequest request, final String path, final String keyName,
                        final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    put(context, request, path, keyName, callback);
                } catch (IOException | RuntimeException e) {
                    callback.onFail(message(String.valueOf(e)));
                }
            }
        }, "ufile-upload").start();
    }

    private void put(Context context, final UFileRequest request, String path, String keyName, final Callback callback)
            throws IOException {
        final byte[] bytes = read(context, path);
        String type = TextUtils.isEmpty(request.contentType) ? "application/octet-stream" : request.contentType;
        final MediaType mediaType = MediaType.parse(type);
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                return bytes.length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                for (int sent = 0; sent < bytes.length; ) {
                    int n = Math.min(8192, bytes.length - sent);
                    sink.write(bytes, sent, n);
                    sent += n;
                    callback.onProcess(sent);
                }
            }
        };
        String bucket = TextUtils.isEmpty(request.bucketName) ? "" : "/" + request.bucketName;
        Request.Builder builder = new Request.Builder().url(url + bucket + "/" + keyName)
                .method(TextUtils.isEmpty(request.httpMethod) ? "PUT" : request.httpMethod, body);
        if (request.headers != null) {
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        builder.header("Content-Type", type).header("Content-MD5", request.contentMD5)
                .header("Authorization", request.token == null ? "" : request.token)
                .header("appversion", request.appversion == null ? "" : request.appversion);
        OkHttpClient client = new OkHttpClient();
        if (request.socketFactory != null) {
            client = client.newBuilder().sslSocketFactory(request.socketFactory).build();
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            String text = response.body().string();
            JSONObject json;
            try {
                json = new JSONObject(text);
            } catch (JSONException e) {
                json = message(text);
            }
            if (response.isSuccessful()) {
                request.fileUrl = json.optString("fileUrl", null);
                request.urlWithSignature = json.optString("urlWithSignature", null);
                callback.onSuccess(json);
            } else {
                callback.onFail(json);
            }
        }
    }

    private static byte[] read(Context context, String path) throws IOException {
        try (InputStream in = UFileUtils.open(context, path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static JSONObject message(String text) {
        try {
            return new JSONObject().put("message", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
