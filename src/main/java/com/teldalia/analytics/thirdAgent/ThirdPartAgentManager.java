/*
 * Fans every analytics callback out to a list of third-party agents in list order, skipping null
 * entries. The boolean callbacks ignore each agent's own result. They return true once the list is
 * non-empty and false when it is null or empty, so true means only that there was somewhere to
 * send the call. Uncaught-exception reporting is handled differently: a request to enable it turns
 * reporting off in each agent instead.
 */
package com.teldalia.analytics.thirdAgent;

import android.content.Context;

import com.teldalia.analytics.ConfigBean;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ThirdPartAgentManager implements IThirdPartyAgent{
    /**
     * Held by reference as passed, not copied, so later changes to the caller's list are seen by
     * the next dispatch. It may be null, which every method treats like an empty list.
     */
    private List<IThirdPartyAgent> thirdPartyAgents;

    public ThirdPartAgentManager(List<IThirdPartyAgent> thirdPartyAgents) {
        this.thirdPartyAgents = thirdPartyAgents;
    }

    @Override
    public boolean init(Context context, String appKey, boolean enableLogging, ConfigBean config) {
        // With no agents the call reports false. For example, an empty list gives false, while a
        // list holding only null entries still gives true even though no agent was called.
        if (null == thirdPartyAgents ||  thirdPartyAgents.isEmpty()) {
            return false;
        }
        for (IThirdPartyAgent agent : thirdPartyAgents) {
            if (null == agent) {
                continue;
            }
            // The agent's return value is discarded. An exception thrown here propagates and ends
            // the loop, so agents later in the list are not initialised.
            agent.init(context, appKey, enableLogging, config);
        }
        return true;
    }

    @Override
    public boolean onPageStart(Context context, String pageID, String pageName, Map pageAttrs) {
        if (null == thirdPartyAgents ||  thirdPartyAgents.isEmpty()) {
            return false;
        }
        for (IThirdPartyAgent agent : thirdPartyAgents) {
            if (null == agent) {
                continue;
            }
            agent.onPageStart(context, pageID, pageName, pageAttrs);
        }
        return true;
    }

    @Override
    public boolean onPageEnd(Context context, String pageID, String pageName, Map pageAttrs) {
        if (null == thirdPartyAgents ||  thirdPartyAgents.isEmpty()) {
            return false;
        }
        for (IThirdPartyAgent agent : thirdPartyAgents) {
            if (null == agent) {
                continue;
            }
            agent.onPageEnd(context, pageID, pageName, pageAttrs);
        }
        return true;
    }

    @Override
    public boolean onEvent(Context context, String eventID, String eventName, Map attrs, String pageID, String pageName, Map pageAttrs) {
        if (null == thirdPartyAgents ||  thirdPartyAgents.isEmpty()) {
            return false;
        }
        for (IThirdPartyAgent agent : thirdPartyAgents) {
            if (null == agent) {
                continue;
            }
            agent.onEvent(context, eventID, eventName, attrs, pageID, pageName, pageAttrs);
        }
        return true;
    }

    @Override
    public boolean onError(Context context, Throwable throwable) {
        if (null == thirdPartyAgents ||  thirdPartyAgents.isEmpty()) {
            return false;
        }
        for (IThirdPartyAgent agent : thirdPartyAgents) {
            if (null == agent) {
                continue;
            }
            agent.onError(context, throwable);
        }
        return true;
    }

    @Override
    public void setReportUncaughtExceptions(boolean isReportUncaughtExceptions) {
        // A false request is a no-op: agents are told neither to report nor to stop, so each keeps
        // whatever setting it already had.
        if (!isReportUncaughtExceptions) {
            return;
        }
        if (null == thirdPartyAgents ||  thirdPartyAgents.isEmpty()) {
            return;
        }
        // Uncaught exceptions are reported here, so the third-party agents are told not to report them too
        for (IThirdPartyAgent agent : thirdPartyAgents) {
            if (null == agent) {
                continue;
            }
            // Each agent receives false whatever its own default is. With input true and three
            // agents, all three are set to false.
            agent.setReportUncaughtExceptions(false);
        }
    }

    @Override
    public boolean config(ConfigBean config) {
        if (null == thirdPartyAgents ||  thirdPartyAgents.isEmpty()) {
            return false;
        }
        for (IThirdPartyAgent agent : thirdPartyAgents) {
            if (null == agent) {
                continue;
            }
            // Each non-null agent gets the same ConfigBean instance, and every agent's individual
            // result is dropped.
            agent.config(config);
        }
        return true;
    }

    @Override
    public void registerSuperProperties(JSONObject superProperties) {
        if (null == thirdPartyAgents ||  thirdPartyAgents.isEmpty()) {
            return;
        }
        for (IThirdPartyAgent agent : thirdPartyAgents) {
            if (null == agent) {
                continue;
            }
            // The same JSONObject reference is handed to every agent, so an agent that modifies it
            // changes what the agents after it receive.
            agent.registerSuperProperties(superProperties);
        }
    }

    @Override
    public void unRegisterSuperProperties(String superPropertyName) {
        if (null == thirdPartyAgents ||  thirdPartyAgents.isEmpty()) {
            return;
        }
        for (IThirdPartyAgent agent : thirdPartyAgents) {
            if (null == agent) {
                continue;
            }
            agent.unRegisterSuperProperties(superPropertyName);
        }
    }

    @Override
    public void report() {
        if (null == thirdPartyAgents ||  thirdPartyAgents.isEmpty()) {
            return;
        }
        for (IThirdPartyAgent agent : thirdPartyAgents) {
            if (null == agent) {
                continue;
            }
            agent.report();
        }
    }
}
