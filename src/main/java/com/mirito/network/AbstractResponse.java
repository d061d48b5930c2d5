/*
 * Base for typed request callbacks: subclasses implement onSuccess. onFailed turns an exception
 * into a user-facing message, wraps it in a ResultError with the original cause, and hands it to
 * the failure toast handler from NetworkManager's initialize config, if one is set. Fixed messages
 * for the default case and known nohttp error types pass through the optional IErrorMsgReset hook.
 * A ResultError instead keeps only the text after its last @. onResponseState is an empty hook.
 */
package com.mirito.network;

import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;
import com.mirito.network.error.ResultError;
import com.mirito.network.manager.NetworkManager;
import com.mirito.network.model.ResponseModel;

public abstract class AbstractResponse<T> {

    /**
     * 请求成功返回值
     *
     * @param data object类型的数据
     */
    public abstract void onSuccess(T data);

    /**
     * 请求失败返回原因
     */
    public void onFailed(Exception e) {
        //网络异常
        String msg = resetMsg("网络异常");
        // The first matching type wins; any other exception keeps the default message.
        if (e instanceof NetworkError) {
            msg = resetMsg("网络不可用，请检查网络");
        } else if (e instanceof TimeoutError) {
            msg = resetMsg("连接服务器超时");
        } else if (e instanceof UnKnownHostError) {
            msg = resetMsg("无法解析服务器");
        } else if (e instanceof URLError) {
            msg = resetMsg("Url格式错误啦");
        } else if (e instanceof ResultError) {
            msg = getMsg(e.getMessage());
        }
        if (NetworkManager.getInstance().getInitializeConfig().getToastFailed() != null) {
            NetworkManager.getInstance().getInitializeConfig().getToastFailed().onFailed(new ResultError(msg, e));
        }
    }


    private String getMsg(String msg) {
        if (msg == null || msg.length() == 0) {
            return "";
        }
        // For example, "1001@Timeout" gives "Timeout" and "a@b@c" gives "c"; text without @ is
        // returned whole.
        int lastIndex = msg.lastIndexOf("@");
        if (lastIndex <= -1) {
            return msg;
        } else {
            return msg.substring(lastIndex + 1);
        }
    }

    private String resetMsg(String msg) {
        if (NetworkManager.getInstance().getInitializeConfig().getIErrorMsgReset() != null) {
            return NetworkManager.getInstance().getInitializeConfig().getIErrorMsgReset().getResetMsg(msg);
        }
        return msg;
    }


    /**
     * 请求后返回请求状态
     */
    public void onResponseState(ResponseModel result) {

    }

}
