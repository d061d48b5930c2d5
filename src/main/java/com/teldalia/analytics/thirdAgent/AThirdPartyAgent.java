/*
 * Default, do-nothing implementation of IThirdPartyAgent. Every boolean callback returns false and
 * every void one does nothing, so a subclass overrides only the callbacks it handles.
 * ThirdPartAgentManagerAgent relies on this: it builds anonymous subclasses that override a single
 * method to reach its manager.
 */
package com.teldalia.analytics.thirdAgent;

import android.content.Context;

import com.teldalia.analytics.ConfigBean;

import java.util.Map;

import org.json.JSONObject;

public abstract class AThirdPartyAgent implements IThirdPartyAgent {
    @Override
    public boolean init(Context context, String appKey, boolean enableLogging, ConfigBean config) {
        // False signals that the call was not handled. ThirdPartAgentManager ignores each agent's
        // result, but ThirdPartAgentManagerAgent.config can pass an interceptor's result back to
        // its caller.
        return false;
    }

    @Override
    public boolean onPageStart(Context context, String pageID, String pageName, Map pageAttrs) {
        return false;
    }

    @Override
    public boolean onPageEnd(Context context, String pageID, String pageName, Map pageAttrs) {
        return false;
    }

    @Override
    public boolean onEvent(Context context, String eventID, String eventName, Map attrs, String pageID,
                           String pageName, Map pageAttrs) {
        return false;
    }

    @Override
    public boolean onError(Context context, Throwable throwable) {
        return false;
    }

    @Override
    public void setReportUncaughtExceptions(boolean isReportUncaughtExceptions) {
    }

    @Override
    public boolean config(ConfigBean config) {
        return false;
    }

    @Override
    public void registerSuperProperties(JSONObject superProperties) {

    }

    @Override
    public void unRegisterSuperProperties(String superPropertyName) {

    }

    @Override
    public void report() {

    }
}
