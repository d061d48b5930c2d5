/*
 * Builds the default analytics agent, which passes init, page and event calls to the
 * SensorsDataAPI SDK. Static fields hold state shared by every agent returned here: the current
 * and previous page ids, when the current page started, and a token for each page view.
 * onPageStart sets that state and onPageEnd and onEvent read it, so a page must be started before
 * its events and its end are tracked. The active ConfigBean also lives here; init and config
 * replace it, and getSettingUrl uses its server address.
 */
package com.teldalia.analytics;

import android.content.Context;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.teldalia.analytics.thirdAgent.IThirdPartyAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ShenCeDataUtil {


    /**
     * Id given to the latest onPageStart; it becomes sLastPageId at the next start.
     */
    private static String sCurrentPageId;
    /**
     * Sent as refPageID with every event. It is null until the second onPageStart, and org.json's
     * put then leaves the key out, unless values are turned into strings.
     */
    private static String sLastPageId;
    /**
     * Clock time in milliseconds at the last onPageStart. It is 0 before any page starts, which
     * makes onPageEnd skip pageDuration.
     */
    private static long sPageStartTime;
    /**
     * Token made from a UUID with its dashes removed (32 hex characters). It is created at each
     * page start and sent with that page's start, its end and every event until the next start.
     */
    private static String sSessionPageshow;

    /**
     * Starts as a default bean so getJsonObject and getSettingUrl have values before init runs.
     */
    private static ConfigBean mConfigBean = new ConfigBean();

    /**
     * Each call returns a new anonymous agent, but every one of them reads and writes the same
     * static state above.
     */
    public static IThirdPartyAgent getThirdPartyAgent() {
        return new IThirdPartyAgent() {

            // Adds refPageID to the caller's map in place, then copies each non-null key, as a
            // string, into a new JSONObject. A JSONException on one entry is printed and that
            // entry is skipped.
            private JSONObject getJsonObject(Map map) {
                if (map == null) {
                    map = new HashMap();
                }
                /**上一个页面的id*/
                map.put("refPageID", sLastPageId);
                JSONObject jsonObject = new JSONObject();
                if (!map.isEmpty()) {
                    for (Object key : map.keySet()) {
                        if (key != null) {
                            try {
                                if (mConfigBean != null && mConfigBean.isParamSwipToString()) {
                                    jsonObject.put(String.valueOf(key), String.valueOf(map.get(key)));
                                } else {
                                    jsonObject.put(String.valueOf(key), map.get(key));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return jsonObject;
            }

            // Returns false only for a null context, and a null bean becomes a default one. Errors
            // while starting the SDK are caught and printed, and true is still returned. The two
            // try blocks are separate, so app_id and is_test are registered as properties for all
            // later events even if the start failed.
            @Override
            public boolean init(final Context context, String appid, boolean debug, ConfigBean bean) {

                if (context == null) {
                    return false;
                }
                if (bean == null) {
                    bean = new ConfigBean();
                }
                mConfigBean = bean;
                try {

                    // Upload address is the configured server, or the built-in one, followed by
                    // the trace-upload path.
                    SAConfigOptions configOptions = new SAConfigOptions(ShenCeUrl.getUrl(bean.getServerUrl(), ShenCeUrl.SA_API_TRACE_UPLOAD));
                    configOptions.enableLog(debug);
                    // With auto_trace false, no auto-track types are set here.
                    if (bean.isAuto_trace()) {
                        // APP_START | APP_END | APP_CLICK | APP_VIEW_SCREEN
                        configOptions.setAutoTrackEventType(15);
                    }
                    configOptions.setFlushBulkSize(bean.getCache_amount());
                    // Config holds seconds and the SDK takes milliseconds, so 15 becomes 15000.
                    configOptions.setFlushInterval(bean.getCache_seconds() * 1000);

                    SensorsDataAPI.startWithConfigOptions(context, configOptions);


                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject superProperties = new JSONObject();

                    superProperties.put("app_id", appid);
                    superProperties.put("is_test", debug);

                    SensorsDataAPI.sharedInstance().registerSuperProperties(superProperties);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                return true;
            }


            // Order matters: the old current id is saved as the last id before it is replaced, so
            // refPageID names the page just left. Adds logType "1", pageId and pageName to the
            // caller's map in place and tracks it as Page_View.
            @Override
            public boolean onPageStart(Context context, String pageID, String pageName, Map page) {


                sLastPageId = sCurrentPageId;

                sCurrentPageId = pageID;
                sPageStartTime = System.currentTimeMillis();

                sSessionPageshow = UUID.randomUUID().toString().replace("-", "");
                if (page == null) {
                    page = new HashMap();
                }
                //扩展的字段 已知必须为logType
                page.put("logType", "1");
                page.put("pageId", pageID);
                page.put("pageName", pageName);
                /**
                 * 页面到达和离开的时候传值为同一个值,每次页面到达的时候生成唯一标示，离开的时候传值和页面到达的时候传值为同一个，通过这个唯一的标识，区分是那个页面的到达和离开
                 */
                page.put("session_pageshow", sSessionPageshow);
                SensorsDataAPI.sharedInstance().track("Page_View", getJsonObject(page));


                return false;
            }

            @Override
            public boolean onError(Context context, Throwable throwable) {
                return false;
            }

            // Sends the same Page_View event as onPageStart, but with logType "2" and the time
            // since the last start. For example, a start at 1000 ms and an end at 4500 ms give
            // pageDuration "3500". The duration and token come from whichever page started last,
            // not from pageID.
            @Override
            public boolean onPageEnd(Context context, String pageID, String pageName, Map page) {
                //扩展的字段 已知必须为logType
                if (page == null) {
                    page = new HashMap();
                }
                page.put("logType", "2");
                page.put("pageId", pageID);
                page.put("pageName", pageName);

                if (sPageStartTime > 0) {
                    page.put("pageDuration", String.valueOf(System.currentTimeMillis() - sPageStartTime));
                }
                /**
                 * 页面到达和离开的时候传值为同一个值,每次页面到达的时候生成唯一标示，离开的时候传值和页面到达的时候传值为同一个，通过这个唯一的标识，区分是那个页面的到达和离开
                 */
                page.put("session_pageshow", sSessionPageshow);
                SensorsDataAPI.sharedInstance().track("Page_View", getJsonObject(page));
                return false;
            }

            @Override
            public void setReportUncaughtExceptions(boolean reportUncaughtExceptions) {

            }

            // pageId is put first and pageArg is merged after it, so a pageArg key replaces a
            // custom key with the same name, including pageId. session_pageshow is put last and
            // overrides any earlier value. The event is tracked under eventID.
            @Override
            public boolean onEvent(Context context, String eventID, String evenName, Map customArg, String pageID, String pageName, Map pageArg) {

                if (customArg == null) {
                    customArg = new HashMap();
                }
                customArg.put("pageId", pageID);
                if (pageArg != null) {
                    customArg.putAll(pageArg);
                }

                /**
                 * 点击事件上报的时候，扩展字段上报session_pageshow 字段,上报的是当前页面的唯一id
                 */
                customArg.put("session_pageshow", sSessionPageshow);
                SensorsDataAPI.sharedInstance().track(eventID, getJsonObject(customArg));
                return true;
            }

            // Replaces the shared bean and applies it to the running SDK. The four app auto-track
            // types are switched on or off together, and the flush size and interval (seconds ×
            // 1000) are updated. A null bean changes nothing.
            @Override
            public boolean config(ConfigBean bean) {
                if (bean == null) {
                    return false;
                }
                mConfigBean = bean;
                if (mConfigBean.isAuto_trace()) {
                    List<SensorsDataAPI.AutoTrackEventType> eventTypeList = new ArrayList<>();
                    eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_START);
                    eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_END);
                    eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_CLICK);
                    eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_VIEW_SCREEN);
                    SensorsDataAPI.sharedInstance().enableAutoTrack(eventTypeList);
                } else {
                    SensorsDataAPI.sharedInstance().disableAutoTrack(SensorsDataAPI.AutoTrackEventType.APP_CLICK);
                    SensorsDataAPI.sharedInstance().disableAutoTrack(SensorsDataAPI.AutoTrackEventType.APP_START);
                    SensorsDataAPI.sharedInstance().disableAutoTrack(SensorsDataAPI.AutoTrackEventType.APP_END);
                    SensorsDataAPI.sharedInstance().disableAutoTrack(SensorsDataAPI.AutoTrackEventType.APP_VIEW_SCREEN);
                }

                SensorsDataAPI.sharedInstance().setFlushBulkSize(mConfigBean.getCache_amount());
                SensorsDataAPI.sharedInstance().setFlushInterval(mConfigBean.getCache_seconds() * 1000);
                return false;
            }

            @Override
            public void registerSuperProperties(JSONObject superProperties) {
                SensorsDataAPI.sharedInstance().registerSuperProperties(superProperties);
            }

            @Override
            public void unRegisterSuperProperties(String key) {
                SensorsDataAPI.sharedInstance().unregisterSuperProperty(key);
            }

            // Asks the SDK to upload its queued events now, without waiting for the bulk size or
            // the interval.
            @Override
            public void report() {
                SensorsDataAPI.sharedInstance().flush();
            }
        };
    }


    /**
     * For example, with no server set and appId "a1", the result is the built-in server, then the
     * client-setting path, then "?app_id=a1". The appId is appended as given, with no URL
     * encoding.
     */
    public static String getSettingUrl(String appId) {
        if (mConfigBean == null) {
            mConfigBean = new ConfigBean();
        }
        return ShenCeUrl.getUrl(mConfigBean.getServerUrl(), ShenCeUrl.SA_API_CLIENT_SETTING) + "?app_id=" + appId;
    }

}
