/*
 * Defines a NoHttp request that turns the raw response body into a typed result and reports each
 * successful call to optional hooks in the NetworkManager config. The constructor records the
 * start time and begins bandwidth sampling. parseResponse stops sampling and logs the body. On a
 * 2xx status it records timing and headers for the develop-mode and ELK hooks, then converts the
 * body. Any other status becomes a ResultError whose message joins the body and a status text with
 * '@'.
 */
package com.mirito.network.request;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.mirito.network.error.ResultError;
import com.mirito.network.manager.NetworkManager;
import com.mirito.network.model.RecordModel;

import java.lang.reflect.Type;

public class EntityRequest<T> extends Request<T> {
    /**
     * This is the conversion target: String.class skips JSON parsing and returns the body as is.
     */
    private Type mType;
    private String param;
    private String url;
    /**
     * The recorded duration counts from object creation, not from when the request is sent.
     */
    private long start;

    public EntityRequest(String url, RequestMethod requestMethod, Type type) {
        super(url, requestMethod);
        this.mType = type;
        this.url = url;
        start = System.currentTimeMillis();
        DeviceBandwidthSampler.getInstance().startSampling();

    }

    public Type getType() {
        return mType;
    }

    /**
     * This value only goes into the RecordModel entries and stays null if never set.
     */
    public void setParam(String param) {
        this.param = param;
    }

    @Override
    public T parseResponse(Headers headers, byte[] bytes) throws Exception {
        String result = com.yanzhenjie.nohttp.rest.StringRequest.parseResponseString(headers, bytes);

        if (NetworkManager.getInstance().getInitializeConfig().getIPrintLog() != null) {
            NetworkManager.getInstance().getInitializeConfig().getIPrintLog().onPrintResult(result);
        }
        // Sampling is stopped before the status check, so failed statuses end it too.
        DeviceBandwidthSampler.getInstance().stopSampling();

        int code = headers.getResponseCode();
        if (code >= 200 && code < 300) {
            try {
                if (NetworkManager.getInstance().getInitializeConfig().getIDevelopMode() != null) {
                    String connectionQuality = ConnectionClassManager.getInstance().getCurrentBandwidthQuality().name();
                    double kBitsPerSecond = ConnectionClassManager.getInstance().getDownloadKBitsPerSecond();
                    // Develop mode also gets the bandwidth quality and download rate, taken from
                    // ConnectionClassManager's current estimate.
                    RecordModel recordModel = new RecordModel(url, param, result, System.currentTimeMillis() - start, connectionQuality, kBitsPerSecond, getHeaders().toRequestHeaders());
                    recordModel.setResponseHeaders(headers);
                    NetworkManager.getInstance().getInitializeConfig().getIDevelopMode().onRecord(recordModel);
                }
                if (NetworkManager.getInstance().getInitializeConfig().getIElkUpload() != null) {
                    RecordModel recordModel = new RecordModel(url, param, result, System.currentTimeMillis() - start, getHeaders().toRequestHeaders());
                    recordModel.setResponseHeaders(headers);
                    NetworkManager.getInstance().getInitializeConfig().getIElkUpload().onUploadElk(recordModel);
                }
                // The unchecked cast happens only when mType is String.class. Any exception from
                // the hooks or the converter in this try is replaced by one generic ResultError.
                return mType == String.class ? (T) result : NetworkManager.getInstance().getInitializeConfig().getFromJson().<T>onFromJson(result, mType);
            } catch (Exception er) {
                throw new ResultError("数据格式解析错误");
            }
        } else if (code >= 400 && code < 500) {
            // With no reset hook, a 404 with body "x" gives "x@网络异常404".
            throw new ResultError(result + "@" + resetMsg("网络异常", headers.getResponseCode()));
        } else {
            // Every status outside 2xx and 4xx, including 1xx, 3xx and 5xx, takes this branch.
            throw new ResultError(result + "@" + resetMsg("服务器开小差啦", headers.getResponseCode()));
        }

    }

    /**
     * With an IErrorMsgReset hook, its return value replaces the text entirely. Without one, the
     * code is appended with no separator.
     */
    private String resetMsg(String msg, int code) {
        if (NetworkManager.getInstance().getInitializeConfig().getIErrorMsgReset() != null) {
            msg = NetworkManager.getInstance().getInitializeConfig().getIErrorMsgReset().getResetMsg(msg, code);
        } else {
            msg += code;
        }
        return msg;
    }
}
