package com.mirito.network;

/**
 * Lets the app rewrite user-facing failure messages; AbstractResponse uses only the one-argument
 * form.
 */
public interface IErrorMsgReset {
    /**
     * 重置失败提示
     * @param msg 失败提示msg
     * @param sign 标识
     */
    String getResetMsg(String msg, int sign);

    /**
     * 重置失败提示
     * @param msg 失败提示msg
     */
    String getResetMsg(String msg);
}
