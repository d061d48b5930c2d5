/*
 * Default interceptor that stands between the agent front end and the agent it is handed. Each
 * method takes the arguments of the matching IThirdPartyAgent callback plus a target agent and,
 * unless overridden, simply forwards the call to it. A subclass can drop, alter or repeat a call
 * by choosing whether and how to invoke that agent argument. A null agent makes the boolean
 * methods return false and the void methods do nothing.
 */
package com.teldalia.analytics.thirdAgent;

import android.content.Context;

import com.teldalia.analytics.ConfigBean;

import java.util.Map;

import org.json.JSONObject;

public abstract class AThirdPartyAgentInterceptor {
    /**
     * The agent's result is returned unchanged, so ThirdPartAgentManagerAgent.config can pass it
     * on; for the other boolean callbacks that caller discards it and reports true.
     */
    public boolean init(Context context, String appKey, boolean enableLogging, ConfigBean config, IThirdPartyAgent agent) {
        if (agent != null) {
            return agent.init(context, appKey, enableLogging, config);
        }
        return false;
    }

    public boolean onPageStart(Context context, String pageID, String pageName, Map pageAttrs, IThirdPartyAgent agent) {
        if (agent != null) {
            return agent.onPageStart(context, pageID, pageName, pageAttrs);
        }
        return false;
    }

    public boolean onPageEnd(Context context, String pageID, String pageName, Map pageAttrs, IThirdPartyAgent agent) {
        if (agent != null) {
            return agent.onPageEnd(context, pageID, pageName, pageAttrs);
        }
        return false;
    }

    public boolean onEvent(Context context, String eventID, String eventName, Map attrs, String pageID, String pageName, Map pageAttrs, IThirdPartyAgent agent) {
        if (agent != null) {
            return agent.onEvent(context, eventID, eventName, attrs, pageID, pageName, pageAttrs);
        }
        return false;
    }

    public boolean onError(Context context, Throwable throwable, IThirdPartyAgent agent) {
        if (agent != null) {
            return agent.onError(context, throwable);
        }
        return false;
    }

    public void setReportUncaughtExceptions(boolean isReportUncaughtExceptions, IThirdPartyAgent agent) {
        if (agent != null) {
            agent.setReportUncaughtExceptions(isReportUncaughtExceptions);
        }
    }

    public boolean config(ConfigBean config, IThirdPartyAgent agent) {
        if (agent != null) {
            return agent.config(config);
        }
        return false;
    }

    public void registerSuperProperties(JSONObject superProperties, IThirdPartyAgent agent) {
        if (agent != null) {
            agent.registerSuperProperties(superProperties);
        }
    }

    public void unRegisterSuperProperties(String superPropertyName, IThirdPartyAgent agent) {
        if (agent != null) {
            agent.unRegisterSuperProperties(superPropertyName);
        }
    }

    /**
     * ThirdPartAgentManagerAgent does not route report or the super-property calls through an
     * interceptor, so these defaults matter only to other callers.
     */
    public void report(IThirdPartyAgent agent) {
        if (agent != null) {
            agent.report();
        }
    }
}
