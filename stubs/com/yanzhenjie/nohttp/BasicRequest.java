// Replaces NoHttp (not served): what every request carries (URL, method, headers, timeouts) and its
// body: a defined body, or form fields and file parts sent as multipart with upload progress.
package com.yanzhenjie.nohttp;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Requests here have no cancel method, so OnUploadListener.onCancel is never delivered, unlike
 * NoHttp, whose requests can be cancelled.
 */
public abstract class BasicRequest {
    private final String url;
    private final RequestMethod method;
    private final Headers headers = new Headers();
    private int connectTimeout;
    private int readTimeout;
    private String contentType;
    private byte[] defineBody;
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final List<Map.Entry<String, File>> files = new ArrayList<>();
    private final String boundary = "--NoHttp" + UUID.randomUUID();
    private OnUploadListener uploadListener;
    private int uploadWhat;

    public BasicRequest(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public String url() {
        return url;
    }

    public RequestMethod getRequestMethod() {
        return method;
    }

    public Headers getHeaders() {
        return headers;
    }

    public void setHeader(String key, String value) {
        headers.set(key, value);
    }

    public void addHeader(String key, String value) {
        headers.add(key, value);
    }

    public void setConnectTimeout(int millis) {
        connectTimeout = millis;
    }

    public void setReadTimeout(int millis) {
        readTimeout = millis;
    }

    /** The request's own timeout, else the configured one. */
    public int getConnectTimeout() {
        return connectTimeout > 0 ? connectTimeout : NoHttp.getInitializeConfig().getConnectTimeout();
    }

    public int getReadTimeout() {
        return readTimeout > 0 ? readTimeout : NoHttp.getInitializeConfig().getReadTimeout();
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        if (contentType == null && isMultipart()) {
            return "multipart/form-data; boundary=" + boundary;
        }
        return contentType;
    }

    public void setDefineRequestBody(String body, String contentType) {
        defineBody = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
        this.contentType = contentType;
    }

    public void setDefineRequestBodyForJson(String json) {
        setDefineRequestBody(json, "application/json;charset=utf-8");
    }

    /** A fresh stream over the defined body on each call; null if none. */
    public InputStream getDefineRequestBody() {
        return defineBody == null ? null : new ByteArrayInputStream(defineBody);
    }

    public void add(String key, String value) {
        fields.put(key, value);
    }

    public void add(String key, File file) {
        files.add(new AbstractMap.SimpleEntry<>(key, file));
    }

    /** Upload callbacks, delivered on the main thread. */
    public void setOnUploadListener(int what, OnUploadListener listener) {
        uploadWhat = what;
        uploadListener = listener;
    }

    private boolean isMultipart() {
        return defineBody == null && (!fields.isEmpty() || !files.isEmpty());
    }

    /** Bytes of the body, -1 when unknown beforehand (multipart). */
    public long getContentLength() {
        return defineBody != null ? defineBody.length : isMultipart() ? -1 : 0;
    }

    public void onWriteRequestBody(OutputStream out) throws IOException {
        if (defineBody != null) {
            out.write(defineBody);
        } else if (isMultipart()) {
            writeMultipart(out);
        }
    }

    private void writeMultipart(OutputStream out) throws IOException {
        long total = 0;
        for (Map.Entry<String, File> file : files) {
            total += file.getValue().length();
        }
        post(l -> l.onStart(uploadWhat));
        try {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                        + "\"\r\nContent-Type: text/plain; charset=utf-8\r\n\r\n" + field.getValue() + "\r\n");
            }
            long written = 0;
            int progress = -1;
            byte[] buffer = new byte[8192];
            for (Map.Entry<String, File> file : files) {
                write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
                        + file.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                try (InputStream in = new FileInputStream(file.getValue())) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        written += n;
                        final int now = (int) (written * 100 / Math.max(total, 1));
                        if (now != progress) {
                            progress = now;
                            post(l -> l.onProgress(uploadWhat, now));
                        }
                    }
                }
                write(out, "\r\n");
            }
            write(out, "--" + boundary + "--\r\n");
            if (progress != 100) {
                post(l -> l.onProgress(uploadWhat, 100));
            }
            post(l -> l.onFinish(uploadWhat));
        } catch (IOException e) {
            post(l -> l.onError(uploadWhat, e));
            throw e;
        }
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private interface Call {
        void on(OnUploadListener listener);
    }

    private void post(final Call call) {
        final OnUploadListener listener = uploadListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> call.on(listener));
        }
    }
}
