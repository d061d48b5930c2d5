/*
 * Receives every DNS outcome from YOkHttpDns, successes included, as exceptions.
 */
package com.mirito.base.component.httpdns;

/**
 * @Describe 自定义Log接口
 */

public interface ILog {

    void log(YOkhttpDnsException exception);
}
