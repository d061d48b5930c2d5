/*
 * Contract for an analytics backend. Init takes an app key, a logging switch and config. Page
 * start and end, events with their page context, errors and super properties are all passed
 * through it. Each boolean return says per call whether the agent handled it.
 */
package com.teldalia.analytics.thirdAgent;

import android.content.Context;

import com.teldalia.analytics.ConfigBean;

import java.util.Map;

import org.json.JSONObject;

/**
 * 第三方埋点代理
 */
public interface IThirdPartyAgent {
    boolean init(Context context, String appKey, boolean enableLogging, ConfigBean config);

    boolean onPageStart(Context context, String pageID, String pageName, Map pageAttrs);

    boolean onPageEnd(Context context, String pageID, String pageName, Map pageAttrs);

    boolean onEvent(Context context, String eventID, String eventName, Map attrs, String pageID,
                    String pageName, Map pageAttrs);

    boolean onError(Context context, Throwable throwable);

    void setReportUncaughtExceptions(boolean isReportUncaughtExceptions);

    boolean config(ConfigBean config);

    void registerSuperProperties(JSONObject superProperties);

    /**
     * Removal goes by property name, one key at a time, while registration passes a whole JSON
     * object.
     */
    void unRegisterSuperProperties(String superPropertyName);

    void report();
}
