// Stands in for the HTTPDNS SDK (not served): contacts no DNS service; resolves through the system
// resolver into a small cache, addresses joined by ";", "0" when there are none.
package com.tencent.msdk.dns;

import android.content.Context;

import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MSDKDnsResolver {
    private static final MSDKDnsResolver INSTANCE = new MSDKDnsResolver();
    private final Map<String, String> cache = new ConcurrentHashMap<>();

    public static MSDKDnsResolver getInstance() {
        return INSTANCE;
    }

    /**
     * Every argument is ignored in this stub and only the cache is cleared, unlike the real SDK,
     * whose init uses the app id, DNS id, key and server it is given to reach its service.
     */
    public void init(Context context, String appId, String dnsId, String dnsKey, String dnsIp, boolean debug,
                     int timeoutMillis, String channel, String token) {
        cache.clear();
    }

    public void getAddrsByNameAsync(final String hosts, String seq) {
        Thread thread = new Thread(() -> {
            for (String host : hosts.split(",")) {
                String ips = resolve(host.trim());
                if (!"0".equals(ips)) {
                    cache.put(host.trim(), ips);
                }
            }
        }, "HttpDns-" + seq);
        thread.setDaemon(true);
        thread.start();
    }

    public String getAddrByName(String host) {
        String ips = cache.get(host);
        return ips != null ? ips : resolve(host);
    }

    private static String resolve(String host) {
        try {
            StringBuilder ips = new StringBuilder();
            for (InetAddress address : InetAddress.getAllByName(host)) {
                ips.append(ips.length() == 0 ? "" : ";").append(address.getHostAddress());
            }
            return ips.length() == 0 ? "0" : ips.toString();
        } catch (Exception e) {
            return "0";
        }
    }
}
