package com.mirito.base.component.httpdns;

/**
 * @Describe 是否记载HttpDns
 */

public interface IDnsEnable {

    /**
     * 判断是否走httpdns
     */
    boolean isDnsEnable(String hosts);
}
