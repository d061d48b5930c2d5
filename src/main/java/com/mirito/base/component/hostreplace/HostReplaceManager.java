/*
 * Rewrites a URL's host to a replacement host fetched from a mapping service and cached in shared
 * preferences. hostReplace reads the cached entry for the URL's host, and if the entry is missing
 * or expired it starts an asynchronous fetch while still using whatever cached entry exists,
 * taking its first host. The fetch tries the mapping endpoints in order and moves to the next on
 * network failure. It keeps only hosts that resolve through the shared DNS, stamps the store time
 * and saves the entry. A shared set of hosts being fetched stops duplicate requests, and init must
 * run first because hostReplace throws without a context.
 */
package com.mirito.base.component.hostreplace;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mirito.base.component.httpdns.YOkHttpDns;
import com.mirito.base.component.log.YLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HostReplaceManager {
    private static final String TAG = "HostReplace";

    private static Context sContext;
    /**
     * Short 3-second timeouts, and the same DNS instance that isHostUseful uses for its lookups.
     */
    private static final OkHttpClient client = new OkHttpClient().newBuilder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .dns(YOkHttpDns.getInstance())
            .build();
    /**
     * Mapping endpoints, tried in this order.
     */
    private static final String[] BASE_HOSTS = new String[]{"host-replace.cdn.example", "host-replace-mirror.example"};

    private static final Gson gsonInstance = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Hosts with a fetch in flight. The set is guarded by synchronizing on itself, and every path
     * clears its host again so a later call can fetch anew.
     */
    private static volatile Set<String> replaceingHosts = new HashSet<>();

    private static YHostReplaceApi.Environment sEnvironment;

    public static void init(Context context, YHostReplaceApi.Environment environment) {
        // Keeps the application context rather than the caller's context; environment may be null.
        sContext = context.getApplicationContext();
        sEnvironment = environment;
    }

    public static String hostReplace(String originUrl) {
        if (sContext == null) {
            // Calling this before init throws; YHostReplaceApi.hostReplace catches the exception
            // and returns the URL unchanged.
            throw new RuntimeException("HostReplaceManager.init has't bean executed !!!");
        }
        if (originUrl == null) {
            return originUrl;
        }
        HttpUrl httpUrl;
        String host = "";
        try {
            // HttpUrl.get throws on an unparsable URL, and the catch below turns that into
            // returning the original URL.
            httpUrl = HttpUrl.get(originUrl);
            host = httpUrl.host();
            HostReplaceBean hostReplaceBean = getNativeReplaceableHosts(host);
            // The fetch is asynchronous, so this call still uses the stale or absent entry; a
            // fresh entry only takes effect on a later call.
            if (hostReplaceBean == null || hostReplaceBean.isExpired()) {
                getReplaceableHostsFromServer(host);
            }
            // Only the first host is used. An entry whose hosts were all filtered out leaves the
            // URL unchanged.
            if (hostReplaceBean != null && hostReplaceBean.getHosts() != null && !hostReplaceBean.getHosts().isEmpty()) {
                String hostReplaceHost = hostReplaceBean.getHosts().get(0);
                return httpUrl.newBuilder().host(hostReplaceHost).build().toString();
            }
        } catch (Throwable e) {
            YLog.e(TAG, e);
        }
        return originUrl;
    }

    private static void getReplaceableHostsFromServer(final String host) {
        // Clones the array so the list passed along through retries is separate from the constant.
        List<String> base_hosts = Arrays.asList(BASE_HOSTS.clone());
        getReplaceableHostsFromServer(base_hosts, host);
    }

    private static void getReplaceableHostsFromServer(final List<String> base_hosts, final String host) {
        // The check and the add happen under one lock so two threads cannot both start a fetch for
        // the same host.
        synchronized (replaceingHosts) {
            if (host != null && replaceingHosts.contains(host)) {
                return;
            }
            replaceingHosts.add(host);
        }
        if (base_hosts != null && !base_hosts.isEmpty() && !TextUtils.isEmpty(host)) {
            final String host_base = base_hosts.get(0);
            String url = "https://" + host_base + "/mapping/" + (sEnvironment == null ? "" : (sEnvironment.name() + "/")) + host;
            Request request = new Request.Builder()
                    .url(url).build();
            YLog.d(TAG, url);
            if (host != null) {
                replaceingHosts.add(host);
            }
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    YLog.e(TAG, e);
                    try {
                        // The host is released before retrying; otherwise the recursive call would
                        // find it in the set and return at once.
                        synchronized (replaceingHosts) {
                            if (host != null) {
                                replaceingHosts.remove(host);
                            }
                        }
                        // 当前地址失败，改用剩余的地址重试
                        List<String> leftHosts = new ArrayList<>();
                        // Dropping the failed endpoint shrinks the list each round. Once the list
                        // is empty, the else branch below releases the host and retrying stops.
                        for (String base_host : base_hosts) {
                            if (!TextUtils.equals(base_host, host_base)) {
                                leftHosts.add(base_host);
                            }
                        }
                        getReplaceableHostsFromServer(leftHosts, host);
                    } catch (Throwable throwable) {
                        YLog.e(TAG, throwable);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // OkHttp delivers any HTTP status here, so the body is parsed regardless of
                    // status, and a parse failure is only logged.
                    try {
                        synchronized (replaceingHosts) {
                            if (host != null) {
                                replaceingHosts.remove(host);
                            }
                        }
                        String responseStr = response.body().string();
                        YLog.d(TAG, responseStr);
                        HostReplaceBean bean = gsonInstance.fromJson(responseStr, HostReplaceBean.class);
                        if (bean != null) {
                            List<String> usefulHosts = new ArrayList<>();
                            if (bean.getHosts() != null && !bean.getHosts().isEmpty()) {
                                for (String item : bean.getHosts()) {
                                    // isHostUseful does a blocking DNS lookup; it runs on OkHttp's
                                    // callback thread, not the caller's.
                                    if (isHostUseful(item)) {
                                        usefulHosts.add(item);
                                    }
                                }
                            }
                            // The entry is saved even when no host survives, so the empty entry
                            // suppresses refetching until its ttl expires while leaving URLs
                            // unchanged.
                            bean.setHosts(usefulHosts);

                            setNativeReplaceableHosts(host, bean);
                        }
                    } catch (Throwable throwable) {
                        YLog.e(TAG, throwable);
                    }
                }
            });
        } else {
            synchronized (replaceingHosts) {
                // When no endpoints are left or the host is empty, nothing is requested and the
                // host is released.
                replaceingHosts.remove(host);
            }
        }
    }

    private static HostReplaceBean getNativeReplaceableHosts(String host) {
        Map<String, ?> hosts = SPTool.getSharedPreferences(sContext);
        if (hosts != null) {
            try {
                // Values are JSON strings keyed by original host. A missing key gives null, which
                // Gson turns into a null bean.
                return gsonInstance.fromJson((String) hosts.get(host), HostReplaceBean.class);
            } catch (Exception e) {
                YLog.e(TAG, e);
            }
        }
        return null;
    }

    private static void setNativeReplaceableHosts(String host, HostReplaceBean bean) {
        try {
            if (TextUtils.isEmpty(host) || bean == null) {
                return;
            }
            Map<String, String> saveBean = new HashMap<>();
            // The store time is stamped here, so ttl counts from when the entry was saved locally.
            bean.setStoreTime(System.currentTimeMillis());
            saveBean.put(host, gsonInstance.toJson(bean));
            SPTool.setSharedPreferences(sContext, saveBean);
        } catch (Exception e) {
            YLog.e(TAG, e);
        }
    }

    private static boolean isHostUseful(String host) {
        try {
            // A host counts as useful only if the lookup returns at least one address; a
            // resolution failure is logged and gives false.
            List<InetAddress> addrs = YOkHttpDns.getInstance().lookup(host);
            if (addrs != null && !addrs.isEmpty()) {
                return true;
            }
        } catch (UnknownHostException e) {
            YLog.e(TAG, e);
        }
        return false;
    }

    public static void setEnvironment(YHostReplaceApi.Environment environment) {
        // This affects only the path of later fetches; cached entries are keyed by host alone, not
        // by environment.
        sEnvironment = environment;
    }
}
