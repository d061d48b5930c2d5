// Replaces NoHttp (not served): runs downloads on worker threads, reporting on the main thread.
package com.yanzhenjie.nohttp.download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.Network;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.RequestHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadQueue {
    private final ExecutorService workers;
    private final Handler main = new Handler(Looper.getMainLooper());

    public DownloadQueue(int threads) {
        workers = Executors.newFixedThreadPool(threads, r -> {
            Thread thread = new Thread(r, "NoHttp-download");
            thread.setDaemon(true);
            return thread;
        });
    }

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        workers.execute(() -> download(what, request, listener));
    }

    private void download(final int what, DownloadRequest request, final DownloadListener listener) {
        final File file = new File(request.getFileFolder(), request.getFileName());
        try (Network network = NoHttp.getInitializeConfig().getNetworkExecutor().execute(request)) {
            final Headers headers = new Headers();
            headers.addAll(network.getResponseHeaders());
            headers.setResponseCode(network.getResponseCode());
            if (network.getResponseCode() >= 400) {
                throw new IOException("HTTP " + network.getResponseCode() + " for " + request.url());
            }
            String length = headers.getValue("Content-Length");
            final long total = length == null ? -1 : Long.parseLong(length);
            // Every download here starts from scratch (isResume false, range 0) and overwrites the
            // file, unlike NoHttp, which can resume a partial file with a range request.
            main.post(() -> listener.onStart(what, false, 0, headers, total));
            file.getParentFile().mkdirs();
            long start = SystemClock.elapsedRealtime();
            long count = 0;
            int progress = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = network.getServerStream(); OutputStream out = new FileOutputStream(file)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    count += n;
                    final int now = total > 0 ? (int) (count * 100 / total) : 0;
                    if (now != progress) {
                        progress = now;
                        final long fileCount = count;
                        final long speed = count * 1000 / Math.max(1, SystemClock.elapsedRealtime() - start);
                        main.post(() -> listener.onProgress(what, now, fileCount, speed));
                    }
                }
            }
            main.post(() -> listener.onFinish(what, file.getAbsolutePath()));
        } catch (Exception e) {
            file.delete();
            final Exception error = RequestHandler.toError(e);
            main.post(() -> listener.onDownloadError(what, error));
        }
    }
}
