/*
 * Stores the NetworkConfig for the rest of the library and starts NoHttp, host replacement,
 * HttpDns and the authentication store from it. Until InitializationConfig runs,
 * getInitializeConfig returns null.
 */
package com.mirito.network.manager;

import android.content.Context;

import com.yanzhenjie.nohttp.NoHttp;
import com.mirito.base.component.hostreplace.YHostReplaceApi;
import com.mirito.base.component.httpdns.YOkHttpDns;
import com.mirito.network.NetworkConfig;
import com.mirito.networkauthentication.NetworkAuthenticationSPUtils;

/**
 * 网络库入口，保存配置并启动其依赖的组件
 */
public class NetworkManager {
    private static final NetworkManager instance = new NetworkManager();
    private NetworkConfig mNetworkConfig;

    private NetworkManager() {
    }

    public static NetworkManager getInstance() {
        return instance;
    }

    public NetworkConfig getInitializeConfig() {
        return mNetworkConfig;
    }

    public void InitializationConfig(NetworkConfig networkConfig) {
        // Assigned before the components start, so anything reading getInitializeConfig() during
        // their init already sees this config.
        mNetworkConfig = networkConfig;
        NoHttp.initialize(networkConfig.getNoHttpConfig());
        Context context = networkConfig.getNoHttpConfig().getContext();
        YHostReplaceApi.init(context);
        // Uses the tencent HttpDns provider and the config's debug flag.
        YOkHttpDns.getInstance().init(context, YOkHttpDns.HttpDnsType.tencent.type, networkConfig.isDebug());
        NetworkAuthenticationSPUtils.getInstance().init(context);
    }
}
