/*
 * Static entry point for app tracking: calls are checked, their payloads are turned into maps, and
 * they are passed to a ThirdPartAgentManagerAgent. The manager holds the default agent from
 * ShenCeDataUtil followed by any extra agents. init must run first; before that, most other calls
 * return false or do nothing. Page and event calls share the last started page, so an event
 * without its own page is tagged with it. Configuration can come from a ConfigBean or from
 * settings JSON fetched through an IRequest that the app supplies.
 */
package com.teldalia.analytics;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.teldalia.analytics.thirdAgent.AThirdPartyAgentInterceptor;
import com.teldalia.analytics.thirdAgent.IThirdPartyAgent;
import com.teldalia.analytics.thirdAgent.ThirdPartAgentManagerAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 埋点通用工具类 举例
 * YJPAgent.init(context,appId,isDebug,configBean,defaultInterceptor,agents);
 * YJPAgent.config(newConfig);
 * YJPAgent.onPageStart(PageBaseArg);
 * YJPAgent.onEvent(EvenBaseArg);
 * YJPAgent.onPageEnd(PageBaseArg);
 */

public class YJPAgent {
    /**
     * Single instance, created by the first init; a later init reuses it and overwrites its
     * fields.
     */
    private static YJPAgent sAgent;
    /**
     * 是否对接
     */
    private boolean isOpen = true;
    private Context mCt;
    private String appId;
    private AThirdPartyAgentInterceptor mDefaultAgentInterceptor;
    /**
     * Set by init and null before it, which the static methods check.
     */
    private ThirdPartAgentManagerAgent mAgentMgr;
    private IThirdPartyAgent mDefaultThirdPartyAgent;

    /**
     * Last page passed to onPageStart, which onEvent falls back to. onPageEnd does not clear it.
     */
    private static PageBaseArg<?> mCurrentPageBaseArg;

    public Context getContext() {
        return mCt;
    }

    public boolean isOpen() {
        return isOpen;
    }

    private YJPAgent() {
        mDefaultThirdPartyAgent = ShenCeDataUtil.getThirdPartyAgent();
    }


    /**
     * Synchronized so two threads calling this at once cannot create two instances.
     */
    private static synchronized YJPAgent getInstance() {
        if (sAgent == null) {
            sAgent = new YJPAgent();
        }
        return sAgent;
    }


    /**
     * 初始化第三方数据
     *
     * @param context
     * @param appId   打点使用的appid
     */
    public static boolean init(Context context, String appId, boolean isDebug, ConfigBean configBean, final AThirdPartyAgentInterceptor defaultInterceptor, IThirdPartyAgent... agents) throws Exception {
        // Throws for a null context or an appId that is blank after trimming, before any state
        // changes.
        if (context == null) {
            throw new Exception("埋点init时context为空！！！！");
        }
        if (appId == null || appId.trim().length() == 0) {
            throw new Exception("appid 不能为空");
        }
        AgentUtil.syncIsDebug(context);
        Log.d("YJPAgent", " is debug : " + AgentUtil.isDebug());


        getInstance();
        sAgent.mCt = context;
        sAgent.appId = appId;
        List<IThirdPartyAgent> list = new ArrayList<>();
        // The default agent goes first in the list, followed by the caller's agents in the order
        // given.
        if (sAgent.getDefaultThirdPartyAgent() != null) {
            list.add(0, sAgent.getDefaultThirdPartyAgent());
        }
        if (agents != null) {
            list.addAll(Arrays.asList(agents));
        }
        //设置默认的代理拦截器
        sAgent.mDefaultAgentInterceptor = defaultInterceptor;

        sAgent.mAgentMgr = new ThirdPartAgentManagerAgent(list, sAgent.mDefaultAgentInterceptor);

        // Debug mode is on if either the caller's flag or AgentUtil.isDebug() is true.
        sAgent.mAgentMgr.init(context, appId, isDebug || AgentUtil.isDebug() ? true : false, configBean);
        return true;
    }

    /**
     * Returns false before init or for a null bean; otherwise returns the manager's result.
     */
    public static boolean config(ConfigBean configBean) {
        if (sAgent == null || configBean == null || sAgent.getAgentMgr() == null) {
            return false;
        }
        if (configBean.isOpen_trace()) {
            open();
        } else {
            close();
        }
        return sAgent.getAgentMgr().config(configBean);
    }


    /**
     * 页面启动的方法
     */
    public static boolean onPageStart(PageBaseArg<?> pageBargArg) {
        // Checks run in order: a null page or no init gives false, closed tracking gives true
        // without tracking anything, and a missing context gives false.
        if (pageBargArg == null) {
            return false;
        }
        if (sAgent == null) {
            return false;
        }
        if (!sAgent.isOpen) {
            return true;
        }
        if (sAgent.mCt == null) {
            return false;
        }

        // Saved before forwarding, so later events without a page are attached to this one.
        mCurrentPageBaseArg = pageBargArg;

        if (sAgent.getAgentMgr() != null) {
            // Gson turns a null business object into the JSON text null, which reads back as a
            // null map; the default agent then replaces it with an empty one.
            sAgent.getAgentMgr().onPageStart(sAgent.getContext(), pageBargArg.getPageId(), pageBargArg.getPageName(), new Gson().fromJson(new Gson().toJson(pageBargArg.getBusiness()), Map.class));
        }


        return true;
    }

    /**
     * Same checks as onPageStart, but the remembered current page is left unchanged.
     */
    public static boolean onPageEnd(PageBaseArg<?> pageBargArg) {
        if (pageBargArg == null) {
            return false;
        }
        if (sAgent == null) {
            return false;
        }
        if (!sAgent.isOpen) {
            return true;
        }
        if (sAgent.mCt == null) {
            return false;
        }
        if (sAgent.getAgentMgr() != null) {
            sAgent.getAgentMgr().onPageEnd(sAgent.getContext(), pageBargArg.getPageId(), pageBargArg.getPageName(), new Gson().fromJson(new Gson().toJson(pageBargArg.getBusiness()), Map.class));
        }
        return true;

    }

    public static boolean onEvent(EvenBaseArg<?> even) {
        if (even == null) {
            return false;
        }
        if (sAgent == null) {
            return false;
        }
        if (!sAgent.isOpen) {
            return true;
        }
        // Sets the page on the caller's object. Before any onPageStart this is still null, and the
        // page getters then return empty values.
        if(even.getPageBaseArg() == null){
            even.setPageBaseArg(mCurrentPageBaseArg);
        }

        if (sAgent.getAgentMgr() != null) {

            Map customArg = null;
            // A Map payload is passed on as it is; any other object is converted with Gson, so its
            // field names become the keys.
            if (even.getCustomArg() != null) {
                if (even.getCustomArg() instanceof Map) {

                    customArg = (Map) even.getCustomArg();
                } else {
                    customArg = new Gson().fromJson(new Gson().toJson(even.getCustomArg()), Map.class);
                }
            }
            // A missing payload becomes an empty map, so the manager never receives a null
            // customArg.
            sAgent.getAgentMgr().onEvent(sAgent.getContext(), even.getEventID(), even.getEvenName(), customArg == null ? new HashMap() : customArg, even.getPageID(), even.getPageName(), even.getPageArgMap());
        }

        return true;

    }


    public static boolean setReportUncaughtExceptions(boolean reportUncaughtExceptions) {
        if (sAgent == null) {
            return false;
        }
        if (sAgent.mAgentMgr == null) {
            return false;
        }
        sAgent.mAgentMgr.setReportUncaughtExceptions(reportUncaughtExceptions);
        return true;

    }


    public static void registerSuperProperties(JSONObject superProperties) {
        if (superProperties == null) {
            return;
        }
        if (sAgent == null) {
            return;
        }
        if (sAgent.getAgentMgr() == null) {
            return;
        }
        sAgent.getAgentMgr().registerSuperProperties(superProperties);
    }

    public static void unRegisterSuperProperties(String key) {
        if (key == null) {
            return;
        }
        if (sAgent == null) {
            return;
        }
        if (sAgent.getAgentMgr() == null) {
            return;
        }
        sAgent.getAgentMgr().unRegisterSuperProperties(key);
    }


    /**
     * Passes on a request to upload now; does nothing before init.
     */
    public static void report() {
        if (sAgent != null && sAgent.getAgentMgr() != null) {
            sAgent.getAgentMgr().report();
        }
    }


    public static boolean open() {
        if (sAgent == null) {
            return false;
        }
        return sAgent.isOpen;
    }

    public static boolean close() {
        if (sAgent == null) {
            return false;
        }
        return !sAgent.isOpen;
    }


    public static boolean startDevelopUI(Context context) {
        return true;
    }


    /**
     * Fetches settings JSON for this app's id through the caller's IRequest and, on success,
     * applies it with the manager's config. Unlike config, it does not check open_trace. A
     * malformed body is printed and ignored.
     */
    public static void configFromSever(IRequest iRequest) {
        if (iRequest == null) {
            return;
        }
        if (sAgent == null) {
            return;
        }
        // The address uses the server in the default agent's current ConfigBean, or the built-in
        // server if none is set.
        iRequest.get(ShenCeDataUtil.getSettingUrl(sAgent.appId), new IResult() {
            @Override
            public void onSuccess(String json) {
                if (json == null) {
                    return;
                }
                try {
                    ConfigBean bean = new Gson().fromJson(json, ConfigBean.class);
                    if (bean != null) {
                        if (sAgent != null) {
                            if (sAgent.getAgentMgr() != null) {
                                sAgent.getAgentMgr().config(bean);
                            }
                        }
                    }

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public ThirdPartAgentManagerAgent getAgentMgr() {
        return mAgentMgr;
    }

    public IThirdPartyAgent getDefaultThirdPartyAgent() {
        return mDefaultThirdPartyAgent;
    }

    public void setDefaultThirdPartyAgent(IThirdPartyAgent thirdPartyAgent) {
        this.mDefaultThirdPartyAgent = thirdPartyAgent;
    }


    /**
     * 请求在线信息接口,可以替换成okhttp,或者网络请求框架
     */
    public interface IRequest {
        /**
         * An implementation passes the raw response body to iResult.onSuccess, which ignores null.
         */
        void get(String url, IResult iResult);
    }

    public interface IResult {
        void onSuccess(String json);
    }
}
