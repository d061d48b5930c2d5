package com.teldalia.analytics.thirdAgent;

import android.content.Context;

import com.teldalia.analytics.ConfigBean;

import java.util.Map;

import org.json.JSONObject;

/**
 * Base interceptor whose default behaviour is to pass each call straight to the given agent. A
 * subclass can run code before or after forwarding, change the arguments, or skip forwarding so
 * the call never reaches the agent.
 */
public abstract class AThirdPartyAgentInterceptor {
    public boolean init(Context context, String appKey, boolean enableLogging, ConfigBean config, IThirdPartyAgent agent) {
        // A null agent is tolerated; the call becomes a no-op that returns false.
        if (agent != null) {
            return agent.init(context, appKey, enableLogging, config);
        }
        return false;
    }

    public boolean onPageStart(Context context, String currentPageName, String lastPageName, Map pageAttrs, IThirdPartyAgent agent) {
        if (agent != null) {
            return agent.onPageStart(context, currentPageName, lastPageName, pageAttrs);
        }
        return false;
    }

    public boolean onPageEnd(Context context, String pageName, String leavingPage, Map pageAttrs, IThirdPartyAgent agent) {
        if (agent != null) {
            return agent.onPageEnd(context, pageName, leavingPage, pageAttrs);
        }
        return false;
    }

    public boolean onEvent(Context context, String key, String triggerPageName, Map attrs, String triggerControl, String duration, Map subDurations, IThirdPartyAgent agent) {
        if (agent != null) {
            return agent.onEvent(context, key, triggerPageName, attrs, triggerControl, duration, subDurations);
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

    public void report(IThirdPartyAgent agent) {
        if (agent != null) {
            agent.report();
        }
    }
}
