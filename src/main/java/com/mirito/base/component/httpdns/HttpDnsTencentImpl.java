/*
 * Adapts the Tencent MSDKDnsResolver singleton to IHttpDns. init configures the resolver,
 * setPreResolveHosts sends a comma-joined host list for asynchronous warm-up, and lookup turns the
 * resolver's semicolon-separated reply into InetAddress objects. init has to run before the other
 * two calls, since all three use the same shared resolver instance.
 */
package com.mirito.base.component.httpdns;

import android.content.Context;

import com.tencent.msdk.dns.MSDKDnsResolver;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * @Describe 腾讯HttpDns封装
 */

class HttpDnsTencentImpl implements IHttpDns {

    @Override
    public void init(Context context, boolean isDebug) {

        String DnsAppId = "YOUR_APP_ID";
        String DnsId = "YOUR_DNS_ID";
        String DnsKey = "YOUR_DNS_KEY";
        String DnsIp = "119.29.29.99/98";// 客户端默认的DNS服务器IP

        MSDKDnsResolver msdkDnsResolver = MSDKDnsResolver.getInstance();

        int DnsTimeout = 1000;
        // Passes the credentials, the default server string, the debug flag, a timeout value of
        // 1000 and the "Https" channel in a single init call.
        msdkDnsResolver.init(context, DnsAppId, DnsId, DnsKey, DnsIp, isDebug, DnsTimeout, "Https", "YOUR_TOKEN");
    }

    @Override
    public void setPreResolveHosts(List<String> hostsList) throws YOkhttpDnsException {
        try {
            if (hostsList != null && hostsList.size() > 0) {
                StringBuilder hostsBuilder = new StringBuilder();
                for (String hosts : hostsList) {
                    hostsBuilder.append(hosts);//传入期望预先解析的域名列表
                    hostsBuilder.append(",");
                }
                // Drops the trailing comma, so ["a.com", "b.com"] becomes "a.com,b.com"; a null or
                // empty list skips the request entirely.
                String tmp = hostsBuilder.substring(0, hostsBuilder.length() - 1);
                // The current time in milliseconds serves as the request sequence string.
                String seq = String.valueOf(System.currentTimeMillis());
                MSDKDnsResolver.getInstance().getAddrsByNameAsync(tmp, seq);//调用异步解析
            }
        } catch (Exception e) {
            // Any failure here is rethrown with the dns_pre_failed code, which YOkHttpDns catches
            // and logs.
            throw new YOkhttpDnsException(e.getMessage(), null, null, YOkhttpDnsException.ErrCode.dns_pre_failed);
        }
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws YOkhttpDnsException {
        List<InetAddress> list = new ArrayList<>();
        String result = MSDKDnsResolver.getInstance().getAddrByName(hostname);
        String[] arr = result.split(";");//如果有多个IP地址，相互之间以分号分隔
        if (arr.length > 0) {
            for (String ip : arr) {
                // "0" 表示没有解析结果
                if (!"0".equals(ip)) {
                    try {
                        // Entries that fail to parse are skipped silently, so the list can come
                        // back empty, which YOkHttpDns treats as a failed lookup.
                        InetAddress address = InetAddress.getByName(ip);
                        if (address != null) {
                            list.add(address);
                        }
                    } catch (UnknownHostException e) {

                    }
                }
            }
        }
        return list;
    }
}
