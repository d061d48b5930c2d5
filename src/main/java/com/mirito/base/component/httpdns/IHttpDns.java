package com.mirito.base.component.httpdns;

import android.content.Context;

import java.net.InetAddress;
import java.util.List;

/**
 * @Describe 统一httpdns接口
 */

public interface IHttpDns {

    /**
     * 初始化
     *
     * @param context context
     * @param isDebug 是否debug模式
     */
    void init(Context context, boolean isDebug) throws YOkhttpDnsException;

    /**
     * 设置预解析域名
     */
    void setPreResolveHosts(List<String> hostsList) throws YOkhttpDnsException;

    /**
     * 返回域名对应的IP列表
     */
    List<InetAddress> lookup(String hostname) throws YOkhttpDnsException;
}
