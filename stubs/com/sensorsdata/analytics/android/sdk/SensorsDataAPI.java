// Stands in for the analytics SDK (not served): queues tracked events with the super properties merged in
// and POSTs the queue as a JSON array to the server URL at the bulk size, at each interval and on flush().
// The system property sa.baseUrl, when set, takes the place of the server URL's scheme, host and port.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SensorsDataAPI {

    public static final String BASE_URL_PROPERTY = "sa.baseUrl";

    public enum AutoTrackEventType {APP_START, APP_END, APP_CLICK, APP_VIEW_SCREEN}

    /** Until the SDK is started, events are dropped. */
    private static SensorsDataAPI instance = new SensorsDataAPI(null);

    private final SAConfigOptions options;
    private final OkHttpClient client = new OkHttpClient();
    private final ScheduledExecutorService worker;
    private final JSONObject superProperties = new JSONObject();
    private final List<JSONObject> queue = new ArrayList<>();
    private final Set<AutoTrackEventType> autoTrack = EnumSet.noneOf(AutoTrackEventType.class);
    private ScheduledFuture<?> timer;

    private SensorsDataAPI(SAConfigOptions options) {
        this.options = options;
        if (options == null) {
            worker = null;
            return;
        }
        worker = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "analytics-upload");
            thread.setDaemon(true);
            return thread;
        });
        for (AutoTrackEventType type : AutoTrackEventType.values()) {
            if ((options.autoTrackEventType & (1 << type.ordinal())) != 0) {
                autoTrack.add(type);
            }
        }
        setFlushInterval(options.flushInterval);
    }

    public static synchronized void startWithConfigOptions(Context context, SAConfigOptions options) {
        if (instance.worker != null) {
            instance.worker.shutdown();
        }
        // Queued events live only in memory, so replacing the instance here drops whatever the old
        // one had not yet uploaded, since shutdown also stops its timer.
        instance = new SensorsDataAPI(options);
    }

    public static synchronized SensorsDataAPI sharedInstance() {
        return instance;
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                superProperties.put(key, properties.opt(key));
            } catch (JSONException ignored) {
            }
        }
    }

    public synchronized void unregisterSuperProperty(String key) {
        superProperties.remove(key);
    }

    public void track(String eventName, JSONObject properties) {
        if (options == null) {
            return;
        }
        boolean full;
        synchronized (this) {
            try {
                JSONObject merged = new JSONObject(superProperties.toString());
                if (properties != null) {
                    for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        merged.put(key, properties.opt(key));
                    }
                }
                JSONObject event = new JSONObject().put("event", eventName)
                        .put("time", System.currentTimeMillis()).put("properties", merged);
                queue.add(event);
                if (options.enableLog) {
                    Log.d("SA.SensorsDataAPI", "track: " + event);
                }
            } catch (JSONException e) {
                Log.e("SA.SensorsDataAPI", "track " + eventName, e);
            }
            full = queue.size() >= options.flushBulkSize;
        }
        if (full) {
            flush();
        }
    }

    /** Only recorded: no event is made from them. */
    public synchronized void enableAutoTrack(List<AutoTrackEventType> types) {
        autoTrack.addAll(types);
    }

    public synchronized void disableAutoTrack(AutoTrackEventType type) {
        autoTrack.remove(type);
    }

    public synchronized void setFlushBulkSize(int flushBulkSize) {
        if (options != null) {
            options.flushBulkSize = flushBulkSize;
        }
    }

    /** Milliseconds between uploads. */
    public synchronized void setFlushInterval(int flushInterval) {
        // Any value is applied as given; zero or less cancels the timer, leaving uploads to the
        // bulk size and flush().
        if (options == null) {
            return;
        }
        options.flushInterval = flushInterval;
        if (timer != null) {
            timer.cancel(false);
        }
        if (flushInterval > 0) {
            timer = worker.scheduleWithFixedDelay(this::upload, flushInterval, flushInterval, TimeUnit.MILLISECONDS);
        }
    }

    public void flush() {
        if (worker != null && !worker.isShutdown()) {
            worker.execute(this::upload);
        }
    }

    /** Sends the queued events; a 2xx reply drops them from the queue, a failure keeps them. */
    private void upload() {
        JSONArray batch = new JSONArray();
        synchronized (this) {
            for (JSONObject event : queue) {
                batch.put(event);
            }
        }
        if (batch.length() == 0) {
            return;
        }
        try {
            HttpUrl url = HttpUrl.get(options.serverUrl), base = HttpUrl.parse(System.getProperty(BASE_URL_PROPERTY, ""));
            if (base != null) {
                url = url.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
            }
            // The body is the bare JSON array of queued events, each holding only event, time and
            // properties, with no identity or device fields added.
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), batch.toString()))
                    .build();
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    synchronized (this) {
                        queue.subList(0, batch.length()).clear();
                    }
                } else {
                    Log.w("SA.SensorsDataAPI", "upload refused: " + response.code());
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.w("SA.SensorsDataAPI", "upload failed: " + e);
        }
    }
}
