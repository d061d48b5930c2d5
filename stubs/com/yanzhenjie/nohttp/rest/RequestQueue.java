// Replaces NoHttp (not served): runs requests on worker threads and reports each on the main thread.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private final ExecutorService workers;
    private final Handler main = new Handler(Looper.getMainLooper());

    public RequestQueue(int threads) {
        workers = Executors.newFixedThreadPool(threads, r -> {
            Thread thread = new Thread(r, "NoHttp-request");
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Requests queued here cannot be cancelled and the queue cannot be stopped, unlike NoHttp's
     * request queue.
     */
    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        main.post(() -> listener.onStart(what));
        workers.execute(() -> {
            final Response<T> response = SyncRequestExecutor.INSTANCE.execute(request);
            main.post(() -> {
                if (response.isSucceed()) {
                    listener.onSucceed(what, response);
                } else {
                    listener.onFailed(what, response);
                }
                listener.onFinish(what);
            });
        });
    }
}
