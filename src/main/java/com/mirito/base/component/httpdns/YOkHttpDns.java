/*
 * Routes OkHttp host lookups through a process-wide singleton. init builds the HTTP DNS delegate,
 * setIDnsEnable chooses which hosts use it, and lookup tries the delegate before falling back to
 * the system resolver. Every outcome and caught error becomes a YOkhttpDnsException handed to the
 * optional ILog. Until init runs the delegate is null, so the resulting exception is only logged
 * and lookups go to the system resolver.
 */
package com.mirito.base.component.httpdns;

import android.content.Context;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/**
 * @Describe 统一DNS管理 对okhttp dns的代理实现
 */

public class YOkHttpDns implements Dns {

    public enum HttpDnsType {

        alibaba(0),
        tencent(1);

        HttpDnsType(int type) {
            this.type = type;
        }

        public int type;
    }

    private int httpDnsType;//0表示阿里，1表示腾讯
    private ILog mILog;
    private IHttpDns mHttpDnsDelegate;
    private IDnsEnable mIDnsEnable;//确定是否使用httpdns进行解析，返回true或者及时找不到也走httpdns解析，false就走系统解析
    private static YOkHttpDns instance;

    private YOkHttpDns() {
    }

    public static YOkHttpDns getInstance() {
        synchronized (YOkHttpDns.class) {
            synchronized (YOkHttpDns.class) {
                if (instance == null) {
                    instance = new YOkHttpDns();
                }
            }
            return instance;
        }
    }

    /**
     * The delegate is the Tencent implementation whatever type is passed; httpDnsType only shows
     * up in logged messages as "dnstype_" plus its value.
     */
    public void init(Context context, int httpDnsType, boolean isDebug) {
        this.httpDnsType = httpDnsType;
        mHttpDnsDelegate = new HttpDnsTencentImpl();
        try {
            mHttpDnsDelegate.init(context, isDebug);
        } catch (Exception e) {
            log(e);
        }
    }

    public void setPreResolveHosts(List<String> hostsList) {
        try {
            mHttpDnsDelegate.setPreResolveHosts(hostsList);
        } catch (Exception e) {
            log(e);
        }
    }

    public void setIDnsEnable(IDnsEnable enable) {
        this.mIDnsEnable = enable;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        try {
            // A null filter means every host is tried through HTTP DNS first.
            if (mIDnsEnable == null || mIDnsEnable.isDnsEnable(hostname)) {
                List<InetAddress> res = mHttpDnsDelegate.lookup(hostname);
                if (res != null && res.size() > 0) {
                    log(new YOkhttpDnsException("dnstype_" + httpDnsType, hostname, null, YOkhttpDnsException.ErrCode.dns_success));
                    return res;
                } else {
                    // An empty or null result is logged as dns_failed and falls through to the
                    // system lookup below.
                    log(new YOkhttpDnsException("dnstype_" + httpDnsType, hostname, null, YOkhttpDnsException.ErrCode.dns_failed));
                }
            } else {
                return SYSTEM.lookup(hostname);
            }
        } catch (Exception e) {
            // Errors from the filter or the delegate are logged, not thrown, so only the system
            // resolver can fail the call with UnknownHostException.
            log(e);
        }
        return SYSTEM.lookup(hostname);
    }

    public ILog getILog() {
        return mILog;
    }

    public void setILog(ILog mILog) {
        this.mILog = mILog;
    }

    private void log(Exception e) {
        if (getILog() != null) {
            getILog().log(YOkhttpDnsException.parse(e));
        }
    }
}
