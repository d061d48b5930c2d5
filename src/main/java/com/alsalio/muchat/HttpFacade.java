/*
 * A singleton around one OkHttpClient. post and upload go through call, which builds the address
 * and reads the answer as RSBase, while download writes raw bytes to a file. Every outcome passes
 * through deliver, which posts it to a main-thread Handler and drops it when the callback is null.
 * Progress from upload and download goes to the main thread the same way. A failure that happens
 * before any request exists is also delivered asynchronously, and the method then returns null
 * instead of a Call.
 */
package com.alsalio.muchat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alsalio.AlsaLioSDKManager;
import com.alsalio.muchat.bean.RQSaveContent;
import com.alsalio.muchat.bean.RSBase;
import com.alsalio.util.GsonTools;
import com.selrara.ystorage.YStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * The chat server's calls: JSON POSTs to {base}/im/{path}, where base is the YStorage value
 * businessUrls_{init code}, read for each call. Answers reach the HttpCallBack on the main thread;
 * a cancelled call reports nothing.
 */
public class HttpFacade {
    /**
     * The content type of every body built by post.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final HttpFacade INSTANCE = new HttpFacade();
    /**
     * One client serves all calls, so they share its connection pool and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static HttpFacade getInstance() {
        return INSTANCE;
    }

    /**
     * Progress of an upload or download, 0 to 100, on the main thread.
     */
    public interface ProgressListener {
        void onProgress(int percent);
    }

    public Call saveContent(RQSaveContent info, HttpCallBack callBack) {
        return post("saveContent", info, callBack);
    }

    public Call post(String path, Object params, HttpCallBack callBack) {
        // params becomes the JSON body through GsonTools.
        return call(path, RequestBody.create(JSON, GsonTools.objectToJson(params)), callBack);
    }

    /**
     * Sends the file as the multipart part "file"; the answer's data holds its url.
     */
    public Call upload(File file, ProgressListener listener, HttpCallBack callBack) {
        // The file part streams through FileBody, which reports upload progress while OkHttp
        // writes the request.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), new FileBody(file, listener)).build();
        return call("upload", body, callBack);
    }

    /**
     * Fetches url into target; onSuccess gets target's path.
     */
    public Call download(String url, final File target, final ProgressListener listener, final HttpCallBack callBack) {
        Call call;
        try {
            // A malformed url throws here; the error goes to onFail and null is returned instead
            // of a Call.
            call = client.newCall(new Request.Builder().url(url).build());
        } catch (Exception e) {
            deliver(null, callBack, e, -1, null);
            return null;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, callBack, e, -1, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response reply = response) {
                    if (!reply.isSuccessful()) {
                        // Any status outside 2xx becomes onFail.
                        throw new IOException("HTTP " + reply.code());
                    }
                    long total = reply.body().contentLength();
                    // Bytes go to target plus .part and are renamed at the end, so target is not
                    // written until the whole body has arrived.
                    File part = new File(target.getPath() + ".part");
                    try (InputStream in = reply.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            // contentLength is -1 when the server sends no length, and progress
                            // then stays 0 until the final 100. With 20000 bytes, a first read of
                            // 8192 bytes reports 40. Every read posts an update, even when the
                            // percent is unchanged.
                            progress(listener, total > 0 ? (int) (done * 100 / total) : 0);
                        }
                    }
                    // A failed rename is reported through onFail.
                    if (!part.renameTo(target)) {
                        throw new IOException("cannot write " + target);
                    }
                    progress(listener, 100);
                    deliver(call, callBack, null, 0, target.getPath());
                } catch (IOException e) {
                    deliver(call, callBack, e, -1, null);
                }
            }
        });
        return call;
    }

    private Call call(String path, RequestBody body, final HttpCallBack callBack) {
        Context context = AlsaLioSDKManager.getInstance().getContext();
        // The base address is read from YStorage on every call, under a key built from the SDK's
        // init code; without an SDK context there is no address.
        String base = context == null ? null
                : YStorage.getString(context, "businessUrls_" + AlsaLioSDKManager.getInstance().getCode());
        Call call;
        try {
            if (base == null) {
                throw new IOException("no chat server address");
            }
            // Trailing slashes are stripped first: a base ending in api// with the path upload
            // gives api/im/upload.
            String url = base.replaceAll("/+$", "") + "/im/" + path;
            call = client.newCall(new Request.Builder().url(url).post(body).build());
        } catch (Exception e) {
            deliver(null, callBack, e, -1, null);
            return null;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, callBack, e, -1, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response reply = response) {
                    // The body is read in full before the status check; a status outside 2xx, or a
                    // body that parses to null, becomes onFail.
                    String text = reply.body().string();
                    RSBase info = GsonTools.jsonToBean(text, RSBase.class);
                    if (!reply.isSuccessful() || info == null) {
                        throw new IOException("HTTP " + reply.code());
                    }
                    // Code 0 passes on the whole text, and any other code passes only the server's
                    // msg.
                    deliver(call, callBack, null, info.getCode(), info.getCode() == 0 ? text : info.getMsg());
                } catch (IOException e) {
                    deliver(call, callBack, e, -1, null);
                }
            }
        });
        return call;
    }

    private void deliver(final Call call, final HttpCallBack callBack, final Throwable error, final int code, final String text) {
        if (callBack == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cancellation is checked when the runnable runs on the main thread, so a call
                // cancelled after its answer arrived but before delivery stays silent. Early
                // failures pass a null call and skip this check.
                if (call != null && call.isCanceled()) {
                    return;
                }
                if (error != null) {
                    callBack.onFail(error);
                } else if (code == 0) {
                    callBack.onSuccess(text);
                } else {
                    callBack.onSuccessFail(code, text);
                }
            }
        });
    }

    private void progress(final ProgressListener listener, final int percent) {
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(percent);
                }
            });
        }
    }

    private class FileBody extends RequestBody {
        private final File file;
        private final ProgressListener listener;

        FileBody(File file, ProgressListener listener) {
            this.file = file;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("application/octet-stream");
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Percent is computed after each read of up to 8192 bytes and posted only when it
            // changes: a 20000-byte file reports 40, 81 and 100. An empty file never enters the
            // loop, so the check after it posts 100.
            long total = file.length();
            long done = 0;
            int last = -1;
            try (Source source = Okio.source(file)) {
                for (long n; (n = source.read(sink.buffer(), 8192)) != -1; ) {
                    // Flushing after every read makes progress follow the bytes passed on to the
                    // connection rather than those waiting in the buffer.
                    sink.flush();
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 100;
                    if (percent != last) {
                        progress(listener, last = percent);
                    }
                }
            }
            if (last < 0) {
                progress(listener, 100);
            }
        }
    }
}
