/*
 * Builds an error report record from a message, a Throwable or a failed interface call. Each
 * constructor sets the event label and cause fields before common fills in app and device context.
 * App code, version, old device id and client id come from the global Constants.sAppParam and fall
 * back to empty strings when it is null, while OS level and manufacturer come from Build.
 * getReasonExp pulls an exception class name out of free text for the message constructor.
 */
package com.mirito.deviceid2.lib.bean;

import android.os.Build;

import com.mirito.deviceid2.lib.tools.Constants;

import java.io.Serializable;

/**
 * 上传的错误日志对象
 */
public class ErrorUploadModel implements Serializable {

    private static final long serialVersionUID = 7685262529237537284L;

    /**
     * 用户名
     **/
    public String username;

    /**
     * 应用ID
     **/
    public String appId;

    /**
     * 模块
     **/
    public String appType = "android-deviceid";

    /**
     * 事件
     **/
    public String event;

    /**
     * 日志级别
     **/
    public String level;

    /**
     * 应用版本
     **/
    public String appVersion;

    /**
     * 应用补丁版本
     **/
    public String appPatchVersion;

    /**
     * 设备号
     **/
    public String deviceId;

    /**
     * 客户端ID
     **/
    public String clientId;

    /**
     * os系统版本
     **/
    public String os;

    /**
     * 制造商
     **/
    public String manufacture;

    /**
     * sdk版本号
     **/
    public String sdkVersion;

    /**
     * 是否上传成功
     **/
    public boolean success = false;

    /**
     * 发生时间
     **/
    public String time;

    /**
     * 备注
     **/
    public String remark;

    /**
     * 错误类型
     **/
    public String errorType;

    /**
     * 接口路径
     **/
    public String url;

    /**
     * 接口请求参数
     **/
    public String parameter;

    /**
     * 接口响应结果
     **/
    public String response;

    /**
     * 错误原因
     **/
    public String reason;

    /**
     * 异常信息
     **/
    public String exp;


    public ErrorUploadModel(String reason) {
        this.event = "运行错误";
        this.level = "ERROR";
        // errorType mirrors event in each of the three constructors.
        this.errorType = this.event;
        this.reason = reason;
        this.exp = ErrorUploadModel.getReasonExp(reason);
        this.common();
    }

    public ErrorUploadModel(Throwable e) {
        this.event = "运行异常";
        this.level = "ERROR";
        this.errorType = this.event;
        // A null Throwable leaves reason and exp empty rather than null.
        this.reason = e == null ? "" : e.getMessage();
        this.exp = e == null ? "" : e.getClass().getName();
        this.common();
    }

    public ErrorUploadModel(String url, String parameter, String response, Throwable e) {
        // The event label depends only on whether a Throwable is passed; url, parameter and
        // response are kept as given.
        this.event = e == null ? "接口错误" : "接口异常";
        this.level = "ERROR";
        this.errorType = this.event;
        this.reason = e == null ? "" : e.getMessage();
        this.exp = e == null ? "" : e.getClass().getName();
        this.url = url;
        this.parameter = parameter;
        this.response = response;
        this.common();
    }

    private void common() {
        // Any failure while reading these values is swallowed, leaving the remaining fields at
        // their defaults.
        try {
            username = Constants.sAppParam != null ? Constants.sAppParam.getAppCode() : "";
            appVersion = Constants.sAppParam != null ? String.valueOf(Constants.sAppParam.getAppVersion()) : "";
            deviceId = Constants.sAppParam != null ? Constants.sAppParam.getOldDeviceId() : "";
            clientId = Constants.sAppParam != null ? Constants.sAppParam.getClientId() : "";
            os = Build.VERSION.SDK_INT + "";
            manufacture = Build.MANUFACTURER;
            // Same version string as the default in DeviceId.
            sdkVersion = "1.2.9";
        } catch (Throwable e) {

        }
    }

    /**
     * Returns the text ending at the first "Exception", or failing that at the first "Error",
     * keeping at most 60 characters before the keyword and only what follows the last newline.
     * Returns null when the reason is null or contains neither keyword. "Exception" wins even if
     * "Error" appears earlier.
     */
    public static String getReasonExp(String reason) {
        if (reason == null) {
            return null;
        }
        try {
            if (reason.contains("Exception")) {
                String exp = reason.substring(0, reason.indexOf("Exception"));
                if (exp != null && exp.length() > 60) {
                    exp = exp.substring(exp.length() - 60);
                }
                // Example: "java.lang.IllegalStateException: boom" keeps the 22-character prefix
                // "java.lang.IllegalState" and returns "java.lang.IllegalStateException", while
                // "at x\nFooException" is cut after the newline to "FooException".
                exp = exp + "Exception";
                if (exp.contains("\n")) {
                    exp = exp.substring(exp.lastIndexOf("\n") + 1);
                }
                return exp;
            } else if (reason.contains("Error")) {
                String exp = reason.substring(0, reason.indexOf("Error"));
                if (exp != null && exp.length() > 60) {
                    exp = exp.substring(exp.length() - 60);
                }
                exp = exp + "Error";
                if (exp.contains("\n")) {
                    exp = exp.substring(exp.lastIndexOf("\n") + 1);
                }
                return exp;
            }
        } catch (Exception e) {
            System.out.println(e);
        }
        return null;
    }
}
