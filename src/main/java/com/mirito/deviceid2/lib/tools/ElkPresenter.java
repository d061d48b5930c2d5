/*
 * Builds an error report from a failed request or a thrown exception and posts it as JSON to the
 * log collection service. Both public entry points funnel into elk, which drops some reports
 * before posting.
 */
package com.mirito.deviceid2.lib.tools;

import com.mirito.deviceid2.lib.bean.ErrorUploadModel;
import com.mirito.deviceid2.lib.tools.net.RequestUtil;

/**
 * 日志上传和收集
 */
public class ElkPresenter {

    /**
     * 输出并上传失败的请求地址，最用于分析接口异常问题
     * @param method 方法名称
     * @param url 请求地址
     * @param param 请求参数
     * @param throwable 异常
     */
    public static void api(String method, String url, String param, Throwable throwable) {
        ErrorUploadModel model = new ErrorUploadModel(method, url, param, throwable);
        elk(model);
    }

    /**
     * 输出并上传异常，最好用于分析应用异常问题
     *
     * @param throwable 抛出的异常
     */
    public static void exp(Throwable throwable) {
        ErrorUploadModel model = new ErrorUploadModel(throwable);
        elk(model);
    }

    /**
     * 上传日志的过程
     * @param model 上传参数
     */
    private static void elk(ErrorUploadModel model) {
        if (model == null) {
            return;
        }
        // Errors on requests to the log collector itself are not reported, so a failing upload
        // does not post about itself.
        if (null != model.url && model.url.contains(Constants.LOGURL)) {
            return;
        }
        // 大于512K，不再收集
        if (model.toString().length() > 0x8 * 0x10000) {
            // 0x8 * 0x10000 = 524288, so the limit counts the characters of the model's toString,
            // not of the JSON that is sent.
            return;
        }
        // 发送日志
        String url = Constants.LOGURL+"/himalaya-ApiService-LogCollection/log/collectSingle";
        RequestUtil.postNoAuthen(url, GsonTools.objectToJson(model), null);
    }

}
