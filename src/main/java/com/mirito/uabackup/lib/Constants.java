/*
 * Shared settings for the UA lookup: a mutable environment flag, the API path added to each host,
 * the suffix that marks encrypted stored values, and a cache lifetime of 60 000 ms.
 */
package com.mirito.uabackup.lib;

public class Constants {

    /**
     * true:uabackup-api返回正式环境ua地址，false:uabackup-api返回测试环境ua地址
     */
    public static boolean isProduct = true;
    /**
     * uabackup-api接口地址
     */
    public static final String UA_API = "/ua-api";
    /**
     * sp后缀，用于判断sp保存的内容是否是加密内容
     */
    public static final String SUFFIX = "-true";
    /**
     * 超过该时间，强制重新从网络获取ua地址
     */
    public static final long CACHE_TIME = 60 * 1000;

}
