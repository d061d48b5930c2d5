// Stands in for the analytics SDK (not served): the settings it starts with.
package com.sensorsdata.analytics.android.sdk;

public class SAConfigOptions {
    final String serverUrl;
    boolean enableLog;
    int autoTrackEventType;
    int flushBulkSize = 100;
    int flushInterval = 15 * 1000;

    public SAConfigOptions(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public SAConfigOptions enableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }

    /** A bit set of the auto-tracked kinds, only recorded. */
    public SAConfigOptions setAutoTrackEventType(int autoTrackEventType) {
        this.autoTrackEventType = autoTrackEventType;
        return this;
    }

    /** Queued events that start an upload. */
    public SAConfigOptions setFlushBulkSize(int flushBulkSize) {
        this.flushBulkSize = flushBulkSize;
        return this;
    }

    /** Milliseconds between uploads. */
    public SAConfigOptions setFlushInterval(int flushInterval) {
        this.flushInterval = flushInterval;
        return this;
    }
}
