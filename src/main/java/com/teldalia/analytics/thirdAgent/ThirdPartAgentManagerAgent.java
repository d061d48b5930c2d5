/*
 * Front end for the third-party agents that can place an interceptor in front of an internal
 * ThirdPartAgentManager. When an interceptor is set, each interceptable callback goes to it
 * together with a throwaway AThirdPartyAgent. That adapter overrides a single method to forward to
 * the manager, so the agents run only if the interceptor invokes it. Without an interceptor the
 * call goes straight to the manager. Super-property registration and report always bypass the
 * interceptor.
 */
package com.teldalia.analytics.thirdAgent;

import android.content.Context;

import com.teldalia.analytics.ConfigBean;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ThirdPartAgentManagerAgent implements IThirdPartyAgent{
    /**
     * Built by the constructor from the agent list and never replaced, so every path in this class
     * ends at this one manager.
     */
    private ThirdPartAgentManager mAgentManager;
    /**
     * May be null, which selects the direct path in each interceptable method.
     */
    private AThirdPartyAgentInterceptor mAgentInterceptor;

    public ThirdPartAgentManagerAgent(List<IThirdPartyAgent> thirdPartyAgents, AThirdPartyAgentInterceptor agentInterceptor) {
        mAgentManager = new ThirdPartAgentManager(thirdPartyAgents);
        mAgentInterceptor = agentInterceptor;
    }

    @Override
    public boolean init(final Context context, final String appKey, final boolean enableLogging, final ConfigBean config) {
        if (null != mAgentInterceptor) {
            // The adapter overrides only init. If the interceptor calls any other method on it,
            // the AThirdPartyAgent default runs and the manager is not reached.
            mAgentInterceptor.init(context, appKey, enableLogging, config, new AThirdPartyAgent() {
                @Override
                public boolean init(Context context, String appKey, boolean enableLogging, ConfigBean config) {
                    return mAgentManager.init(context, appKey, enableLogging, config);
                }
            });
            // True here means only that an interceptor took the call. Neither the manager's result
            // nor whether it ran at all is reflected; for example, an empty agent list still
            // yields true.
            return true;
        } else {
            return mAgentManager.init(context, appKey, enableLogging, config);
        }
    }

    @Override
    public boolean onPageStart(final Context context, final String pageID, final String pageName, final Map pageAttrs) {
        if (null != mAgentInterceptor) {
            mAgentInterceptor.onPageStart(context, pageID, pageName, pageAttrs, new AThirdPartyAgent() {
                @Override
                public boolean onPageStart(Context context, String pageID, String pageName, Map pageAttrs) {
                    return mAgentManager.onPageStart(context, pageID, pageName, pageAttrs);
                }
            });
            return true;
        } else {
            return mAgentManager.onPageStart(context, pageID, pageName, pageAttrs);
        }
    }

    @Override
    public boolean onPageEnd(final Context context, final String pageID, final String pageName, final Map pageAttrs) {
        if (null != mAgentInterceptor) {
            mAgentInterceptor.onPageEnd(context, pageID, pageName, pageAttrs, new AThirdPartyAgent() {
                @Override
                public boolean onPageEnd(Context context, String pageID, String pageName, Map pageAttrs) {
                    return mAgentManager.onPageEnd(context, pageID, pageName, pageAttrs);
                }
            });
            return true;
        } else {
            return mAgentManager.onPageEnd(context, pageID, pageName, pageAttrs);
        }
    }

    @Override
    public boolean onEvent(final Context context, final String eventID, final String eventName, final Map attrs, final String pageID, final String pageName, final Map pageAttrs) {
        if (null != mAgentInterceptor) {
            // The adapter forwards the arguments the interceptor passes in, not this method's own.
            // An interceptor can therefore rewrite the event id, name or attributes before they
            // reach the agents.
            mAgentInterceptor.onEvent(context, eventID, eventName, attrs, pageID, pageName, pageAttrs, new AThirdPartyAgent() {
                @Override
                public boolean onEvent(Context context, String eventID, String eventName, Map attrs, String pageID, String pageName, Map pageAttrs) {
                    return mAgentManager.onEvent(context, eventID, eventName, attrs, pageID, pageName, pageAttrs);
                }
            });
            return true;
        } else {
            return mAgentManager.onEvent(context, eventID, eventName, attrs, pageID, pageName, pageAttrs);
        }
    }

    @Override
    public boolean onError(final Context context, final Throwable throwable) {
        if (null != mAgentInterceptor) {
            mAgentInterceptor.onError(context, throwable, new AThirdPartyAgent() {
                @Override
                public boolean onError(Context context, Throwable throwable) {
                    return mAgentManager.onError(context, throwable);
                }
            });
            return true;
        } else {
            return mAgentManager.onError(context, throwable);
        }
    }

    @Override
    public void setReportUncaughtExceptions(final boolean isReportUncaughtExceptions) {
        if (null != mAgentInterceptor) {
            // With the default interceptor, true reaches the manager, which then turns reporting
            // off in every agent; false is passed on and has no effect there.
            mAgentInterceptor.setReportUncaughtExceptions(isReportUncaughtExceptions, new AThirdPartyAgent() {
                @Override
                public void setReportUncaughtExceptions(boolean isReportUncaughtExceptions) {
                    mAgentManager.setReportUncaughtExceptions(isReportUncaughtExceptions);
                }
            });
        } else {
            mAgentManager.setReportUncaughtExceptions(isReportUncaughtExceptions);
        }
    }

    @Override
    public boolean config(final ConfigBean config) {
        if (null != mAgentInterceptor) {
            // Unlike the other callbacks, config returns the interceptor's result. With the
            // default interceptor that is the manager's result: false for a null or empty agent
            // list, true otherwise.
            return mAgentInterceptor.config(config, new AThirdPartyAgent() {
                @Override
                public boolean config(ConfigBean config) {
                    return mAgentManager.config(config);
                }
            });
        } else {
            return mAgentManager.config(config);
        }
    }

    @Override
    public void registerSuperProperties(final JSONObject superProperties) {
        // Not interceptable: super-property changes go directly to the manager and from there to
        // every non-null agent.
        mAgentManager.registerSuperProperties(superProperties);
    }

    @Override
    public void unRegisterSuperProperties(final String superPropertyName) {
        mAgentManager.unRegisterSuperProperties(superPropertyName);
    }

    @Override
    public void report() {
        mAgentManager.report();
    }
}
