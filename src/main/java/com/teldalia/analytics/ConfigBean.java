/*
 * Holds the tracking settings: whether tracking is on, whether the SDK records app start, end,
 * click and screen events by itself, how many events and how many seconds pass between uploads,
 * the server base address, and whether event values are sent as strings. YJPAgent and the agent
 * built by ShenCeDataUtil read these values. configFromSever also fills one from server JSON with
 * Gson, which matches JSON keys to these field names, so renaming a field changes the key it
 * expects.
 */
package com.teldalia.analytics;

/**
 * Gson builds this class through its no-argument constructor, so the field initializers run first
 * and any key missing from settings JSON keeps its default.
 */
public class ConfigBean {
    /**
     * Default number of cached events before an upload; the agent passes cache_amount to the SDK's
     * flush bulk size.
     */
    private static final int DEFAULT_FLUSH_AMOUNT = 100;
    /**
     * Default upload interval in seconds; the SDK's flush interval setter gets it in
     * milliseconds.
     */
    private static final int DEFAULT_FLUSH_INTERVIAL_SECONDS = 15;

    /**
     * 是否打开打点
     */
    private boolean open_trace = true;


    /**
     * 是否开启自动打点
     */
    private boolean auto_trace = true;

    /**
     * 打点多少次进行一次上报
     */
    private int cache_amount = DEFAULT_FLUSH_AMOUNT;
    /**
     * 打点上报的时间间隔
     */
    private int cache_seconds = DEFAULT_FLUSH_INTERVIAL_SECONDS;

    /**
     * 打点服务地址
     */
    private String serverUrl;

    /**
     * 上传的参数是以字符串形式
     */
    private boolean paramSwipToString = false;


    public boolean isOpen_trace() {
        return open_trace;
    }

    public void setOpen_trace(boolean open_trace) {
        this.open_trace = open_trace;
    }

    public boolean isAuto_trace() {
        return auto_trace;
    }

    public void setAuto_trace(boolean auto_trace) {
        this.auto_trace = auto_trace;
    }

    public int getCache_amount() {
        return cache_amount;
    }

    public void setCache_amount(int cache_amount) {
        this.cache_amount = cache_amount;
    }

    /**
     * Seconds, not milliseconds; callers multiply by 1000 before giving it to the SDK, so the
     * default 15 becomes 15000.
     */
    public int getCache_seconds() {
        return cache_seconds;
    }

    public void setCache_seconds(int cache_seconds) {
        this.cache_seconds = cache_seconds;
    }


    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * A null value, or one not starting with "http", makes ShenCeUrl.getUrl use its built-in
     * server instead.
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * When true, the agent's getJsonObject stores every event value as its String.valueOf form, so
     * 3 is sent as "3" and a null value as "null".
     */
    public boolean isParamSwipToString() {
        return paramSwipToString;
    }

    public void setParamSwipToString(boolean paramSwipToString) {
        this.paramSwipToString = paramSwipToString;
    }

    @Override
    public String toString() {
        return "ConfigBean{" +
                "open_trace=" + open_trace +
                ", auto_trace=" + auto_trace +
                ", cache_amount=" + cache_amount +
                ", cache_seconds=" + cache_seconds +
                ", serverUrl='" + serverUrl + '\'' +
                ", paramSwipToString=" + paramSwipToString +
                '}';
    }
}
