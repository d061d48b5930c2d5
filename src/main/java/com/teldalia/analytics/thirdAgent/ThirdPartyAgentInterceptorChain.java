/*
 * Interceptor holding a list of other interceptors, but among its overrides only onPageStart
 * consults that list. It hands the same call and target agent to each interceptor in turn, so with
 * three default interceptors the agents see one page start three times. Its other overrides never
 * call the agent: init and config return false, and the remaining ones return true or do nothing.
 * Methods it does not override keep the base class's forwarding.
 */
package com.teldalia.analytics.thirdAgent;

import android.content.Context;

import com.teldalia.analytics.ConfigBean;

import java.util.List;
import java.util.Map;

public class ThirdPartyAgentInterceptorChain extends AThirdPartyAgentInterceptor {
    /**
     * May be null, which onPageStart treats as having no interceptors. The list is stored as
     * passed, not copied.
     */
    private List<AThirdPartyAgentInterceptor> mInterceptors;

    public ThirdPartyAgentInterceptorChain(List<AThirdPartyAgentInterceptor> interceptors) {
        mInterceptors = interceptors;
    }

    @Override
    public boolean init(Context context, String appKey, boolean enableLogging, ConfigBean config, IThirdPartyAgent agent) {
        return false;
    }

    @Override
    public boolean onPageStart(Context context, String pageID, String pageName, Map pageAttrs, IThirdPartyAgent agent) {
        if (null != mInterceptors) {
            for (AThirdPartyAgentInterceptor interceptor : mInterceptors) {
                interceptor.onPageStart(context, pageID, pageName, pageAttrs, agent);
            }
        }
        return true;
    }

    @Override
    public boolean onPageEnd(Context context, String pageID, String pageName, Map pageAttrs, IThirdPartyAgent agent) {
        return true;
    }

    @Override
    public boolean onEvent(Context context, String eventID, String eventName, Map attrs, String pageID, String pageName, Map pageAttrs, IThirdPartyAgent agent) {
        return true;
    }

    @Override
    public boolean onError(Context context, Throwable throwable, IThirdPartyAgent agent) {
        return true;
    }

    @Override
    public void setReportUncaughtExceptions(boolean isReportUncaughtExceptions, IThirdPartyAgent agent) {

    }

    @Override
    public boolean config(ConfigBean config, IThirdPartyAgent agent) {
        return false;
    }
}
