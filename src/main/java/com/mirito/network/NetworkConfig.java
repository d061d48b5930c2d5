/*
 * Holds every pluggable hook of the network layer plus the NoHttp setup, the debug flag and the
 * HttpDns host list. Only the nested Builder can fill it: each builder method writes straight into
 * the one config it wraps, and build() returns that same object, so using the builder after
 * build() still changes the returned config. Hooks that are never set stay null, and readers such
 * as RequestManager check some of them before use. The host list is the only part meant to change
 * at runtime, through setWhiteListHost.
 */
package com.mirito.network;

import com.yanzhenjie.nohttp.InitializationConfig;
import com.mirito.network.intercept.ResetInterceptor;
import com.mirito.network.model.SystemBasicModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 网络库配置，由 Builder 构建后交给 NetworkManager
 */
public class NetworkConfig {
    private IPrintLog mIPrintLog;
    private IProduction mIProduction;
    private IFromJson mFromJson;
    private INetDialog mINetDialog;
    private IDevelopMode mIDevelopMode;
    private IHeader mIHeader;
    private IElkUpload mIElkUpload;
    private SystemBasicModel mSystemBasicModel;
    private InitializationConfig mNoHttpConfig;
    private IToastFailed mToastFailed;
    private IBatchApiUrl mIBatchApiUrl;
    private IGatewayAddress mIGatewayAddress;
    private IDisasterUrl mIDisasterUrl;
    private IDnsLog mIDnsLog;
    private IErrorMsgReset mIErrorMsgReset;
    private IUaConfig mIUaConfig;
    private ResetInterceptor mInterceptor;
    private boolean isDebug;
    /**
     * 走 HttpDns 解析的域名白名单
     */
    private final List<String> hostList = Collections.synchronizedList(new ArrayList<String>());

    private NetworkConfig() {
    }

    public IPrintLog getIPrintLog() {
        return mIPrintLog;
    }

    public IProduction getIProduction() {
        return mIProduction;
    }

    public IFromJson getFromJson() {
        return mFromJson;
    }

    public INetDialog getINetDialog() {
        return mINetDialog;
    }

    public IDevelopMode getIDevelopMode() {
        return mIDevelopMode;
    }

    public IHeader getIHeader() {
        return mIHeader;
    }

    public IElkUpload getIElkUpload() {
        return mIElkUpload;
    }

    public SystemBasicModel getSystemBasicModel() {
        return mSystemBasicModel;
    }

    public InitializationConfig getNoHttpConfig() {
        return mNoHttpConfig;
    }

    public IToastFailed getToastFailed() {
        return mToastFailed;
    }

    public IBatchApiUrl getIBatchApiUrl() {
        return mIBatchApiUrl;
    }

    public IGatewayAddress getIGatewayAddress() {
        return mIGatewayAddress;
    }

    public IDisasterUrl getIDisasterUrl() {
        return mIDisasterUrl;
    }

    public IDnsLog getIDnsLog() {
        return mIDnsLog;
    }

    public IErrorMsgReset getIErrorMsgReset() {
        return mIErrorMsgReset;
    }

    public IUaConfig getIUaConfig() {
        return mIUaConfig;
    }

    public ResetInterceptor getInterceptor() {
        return mInterceptor;
    }

    public boolean isDebug() {
        return isDebug;
    }

    /**
     * Returns the live list, not a copy; iterating it needs a synchronized block on the list
     * itself, while single calls such as contains() already lock it.
     */
    public List<String> getHostList() {
        return hostList;
    }

    /**
     * 替换白名单内容
     */
    public void setWhiteListHost(List<String> hosts) {
        // Locks on the list itself, the same lock its own methods use, so a contains() call sees
        // either the old hosts or the new ones, never the cleared list between the two steps. A
        // null argument throws after the clear, leaving the list empty.
        synchronized (hostList) {
            hostList.clear();
            hostList.addAll(hosts);
        }
    }

    public static class Builder {
        /**
         * The single config every method below mutates; build() hands out this instance rather
         * than a copy, so one Builder yields one shared object.
         */
        private final NetworkConfig config = new NetworkConfig();

        public Builder printLog(IPrintLog printLog) {
            config.mIPrintLog = printLog;
            return this;
        }

        public Builder production(IProduction production) {
            config.mIProduction = production;
            return this;
        }

        public Builder fromJson(IFromJson fromJson) {
            config.mFromJson = fromJson;
            return this;
        }

        public Builder dialog(INetDialog dialog) {
            config.mINetDialog = dialog;
            return this;
        }

        public Builder developMode(IDevelopMode developMode) {
            config.mIDevelopMode = developMode;
            return this;
        }

        public Builder header(IHeader header) {
            config.mIHeader = header;
            return this;
        }

        /**
         * The elk hook and the SystemBasicModel are always set together.
         */
        public Builder elkUpload(IElkUpload elkUpload, SystemBasicModel systemBasicModel) {
            config.mIElkUpload = elkUpload;
            config.mSystemBasicModel = systemBasicModel;
            return this;
        }

        /**
         * Required: NetworkManager initialises NoHttp with it and takes the Context from it.
         */
        public Builder noHttpConfig(InitializationConfig noHttpConfig) {
            config.mNoHttpConfig = noHttpConfig;
            return this;
        }

        public Builder toastFailed(IToastFailed toastFailed) {
            config.mToastFailed = toastFailed;
            return this;
        }

        public Builder batchApiUrl(IBatchApiUrl batchApiUrl) {
            config.mIBatchApiUrl = batchApiUrl;
            return this;
        }

        public Builder gatewayAddress(IGatewayAddress gatewayAddress) {
            config.mIGatewayAddress = gatewayAddress;
            return this;
        }

        public Builder disasterUrl(IDisasterUrl disasterUrl) {
            config.mIDisasterUrl = disasterUrl;
            return this;
        }

        public Builder dnsLog(IDnsLog dnsLog) {
            config.mIDnsLog = dnsLog;
            return this;
        }

        public Builder errorMsgReset(IErrorMsgReset errorMsgReset) {
            config.mIErrorMsgReset = errorMsgReset;
            return this;
        }

        public Builder uaConfig(IUaConfig uaConfig) {
            config.mIUaConfig = uaConfig;
            return this;
        }

        public Builder interceptor(ResetInterceptor interceptor) {
            config.mInterceptor = interceptor;
            return this;
        }

        /**
         * Forwarded to the HttpDns component's init by NetworkManager.
         */
        public Builder debug(boolean debug) {
            config.isDebug = debug;
            return this;
        }

        public NetworkConfig build() {
            // Performs no checks; a missing hook surfaces only where it is used, for example a
            // missing fromJson fails the first time params() or a PostRequest needs JSON.
            return config;
        }
    }
}
