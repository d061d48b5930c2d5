/*
 * A common response envelope with a success flag, a message and an error code. It is Serializable,
 * and RSBaseData extends it to add a payload.
 */
package com.mirito.deviceid2.lib.bean.base;

import java.io.Serializable;

/**
 * 返回体
 */
public class RSBase implements Serializable {
    public boolean success;// 是否成功
    public String message;// 返回的信息
    public String errorCode;// 错误码


    @Override
    public String toString() {
        return "RSBase{" +
                "success=" + success +
                ", message='" + message + '\'' +
                "\n, errorCode='" + errorCode + '\'' +
                "\n}";
    }
}
