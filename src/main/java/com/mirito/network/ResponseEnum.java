package com.mirito.network;

/**
 * 请求状态：开始 → 成功|失败 → 结束
 */
public enum ResponseEnum {
    开始,
    成功,
    失败,
    结束
}
