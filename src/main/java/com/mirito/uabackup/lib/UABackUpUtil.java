/*
 * Public entry point for fetching the UA address list. It forwards to UABackUpManager, which
 * answers from a recent cached list or queries the backup hosts, and it lets the caller choose the
 * production or test host set. config affects only lookups made after it, and only when no hosts
 * from a response header are stored.
 */
package com.mirito.uabackup.lib;

import android.content.Context;

import java.util.List;

/**
 * UABackUp工具类.
 */
public class UABackUpUtil {
    /**
     * 配置——true:uabackup-api返回正式环境ua地址，false:uabackup-api返回测试环境ua地址
     */
    public static void config(boolean isProduct) {
        Constants.isProduct = isProduct;
    }

    /**
     * 异步获取平台ua地址.
     */
    public static void getUAAdress(Context context, final IResult result) {
        UABackUpManager.getUAAdress(context, result);
    }

    /**
     * 同步获取平台ua地址.
     */
    public static List<String> getUAAdress(Context context) throws Exception {
        return UABackUpManager.getUAAdress(context);
    }

    /**
     * Receives either the non-empty address list or the last exception once every host has failed.
     */
    public interface IResult {

        void onSuccess(List<String> result);

        void onFailure(Exception e);
    }
}
