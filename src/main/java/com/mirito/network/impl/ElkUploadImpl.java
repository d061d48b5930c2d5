/*
 * Builds warning records about failed API calls and posts them as JSON to a log collection
 * endpoint. onUploadElk handles general call records: it tells HTTP failures apart from business
 * failures, skips calls whose result reports success, and sends asynchronously.
 * onNetworkAuthenticationUploadElk handles records keyed by status 419, 403 or 999 and sends
 * synchronously on the calling thread. Both entry points first refresh the shared
 * mSystemBasicModel from the NetworkManager config. Both may also overwrite the static ELK_API
 * base with a configured address. Each request is signed with authentication headers, and in
 * production its host is rewritten by YHostReplaceApi.
 */
package com.mirito.network.impl;

import android.text.TextUtils;
import android.util.Log;

import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;
import com.mirito.base.component.hostreplace.YHostReplaceApi;
import com.mirito.network.IElkUpload;
import com.mirito.network.manager.NetworkManager;
import com.mirito.network.model.ErrorUploadModel;
import com.mirito.network.model.RecordModel;
import com.mirito.network.model.ResultModel;
import com.mirito.network.model.SystemBasicModel;
import com.mirito.networkauthentication.NetworkAuthenticationManager;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口日志上传elk
 */

public class ElkUploadImpl implements IElkUpload {

    /**
     * Timestamp pattern for the record's time field: year, month, day, hour, minute and second,
     * joined by hyphens. The instance is static and shared.
     */
    private static DateFormat FORMATTER = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    /**
     * Default collector base. A non-empty ElkApi in the config replaces it on each upload, and
     * because the field is static the replacement stays for all later calls.
     */
    private static String ELK_API = "https://logcollection.example/himalaya-ApiService-LogCollection/";
    /**
     * Path appended to ELK_API to form the collect endpoint.
     */
    private static String API_NAME = "log/collectSingle";

    /**
     * Reassigned at the start of each public entry point. upload() reads it without a null check,
     * so it depends on that refresh having succeeded.
     */
    private SystemBasicModel mSystemBasicModel;

    @Override
    public void onUploadElk(RecordModel recordModel) {
        // The config is re-read on every call, so the account and versions in the remark stay
        // current. A null record or a missing config drops the upload without any report.
        mSystemBasicModel = NetworkManager.getInstance().getInitializeConfig().getSystemBasicModel();
        if (recordModel != null && mSystemBasicModel != null) {
            upload(recordModel);
        }
    }

    @Override
    public void onNetworkAuthenticationUploadElk(RecordModel recordModel, Map<String, String> otherInfo) {
        mSystemBasicModel = NetworkManager.getInstance().getInitializeConfig().getSystemBasicModel();
        if (recordModel != null && mSystemBasicModel != null) {

            // errorDesc stays empty for codes other than 419, 403 and 999, so the event then ends
            // in a bare underscore. Example: a 403 record gives the event "鉴权请求异常日志_签名403".
            String errorDesc = "";
            //按状态码区分记录的类型
            if (recordModel.getHttpCode() == 419) {
                errorDesc = "时间419";
            } else if (recordModel.getHttpCode() == 403) {
                errorDesc = "签名403";
            } else if (recordModel.getHttpCode() == 999) {
                errorDesc = "灾备999";
            }

            ErrorUploadModel uploadModel = new ErrorUploadModel();
            uploadModel.setAppType(mSystemBasicModel.getAppType());
            uploadModel.setLevel("WARN");
            uploadModel.setEvent("鉴权请求异常日志_" + errorDesc);

            StringBuffer stringBuffer = new StringBuffer();
            // A 999 record carries no URL or parameters. Its reason is built only from the
            // attached exception's message and localized message, so such a record must have an
            // exception set.
            if (recordModel.getHttpCode() == 999) {
                uploadModel.setEvent("灾备请求异常日志_" + errorDesc);
                uploadModel.setReason(stringBuffer.append("Message:" + recordModel.getException().getMessage()).append("\n").append("LocalizedMessage:" + recordModel.getException().getLocalizedMessage()).append("\n").toString());
            } else {
                uploadModel.setEvent("鉴权请求异常日志_" + errorDesc);
                uploadModel.setParameter("url:" + recordModel.getUrl() + "\n params:" + recordModel.getParam());
                // Each otherInfo entry becomes one "key:value" line in the reason, so otherInfo
                // must be non-null on this path.
                for (String key : otherInfo.keySet()) {
                    stringBuffer.append(key + ":" + otherInfo.get(key));
                    stringBuffer.append("\n");
                }
                uploadModel.setReason(stringBuffer.toString());
            }
            uploadModel.setTime(FORMATTER.format(new Date()));
            uploadModel.setRemark(mSystemBasicModel.getLoginAccount() + " " + "版本:" + mSystemBasicModel.getAppVersion() + "-" + mSystemBasicModel.getAppCode() + " " + "补丁版本:" + mSystemBasicModel.getAppPatchVersion());

            if (!TextUtils.isEmpty(mSystemBasicModel.getElkApi())) {
                ELK_API = mSystemBasicModel.getElkApi();
            }

            String url = ELK_API + API_NAME;
            // The same JSON string is both signed and sent as the body, so the two must not
            // diverge.
            String json = NetworkManager.getInstance().getInitializeConfig().getFromJson().onToJson(uploadModel);

            Map<String, String> authenticationHeader = new HashMap<>();
            // If signing throws, the error is only printed and the request goes out with no auth
            // headers.
            try {
                authenticationHeader = NetworkAuthenticationManager.getAuthenticationHeader("POST", url, json, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Headers.Builder hbuilder = new Headers.Builder();
            if (authenticationHeader != null && authenticationHeader.size() != 0) {
                for (String key : authenticationHeader.keySet()) {
                    hbuilder.add(key, authenticationHeader.get(key));
                }
            }

            // The signature is computed over the unreplaced url, while the request is sent to the
            // possibly host-replaced mUrl.
            String mUrl = NetworkManager.getInstance().getInitializeConfig().getIProduction().isProduction() ? YHostReplaceApi.hostReplace(url) : url;
            Request request = new Request.Builder()
                    .url(mUrl)
                    .post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json))
                    .headers(hbuilder.build()).build();

            // execute() blocks the caller until the collector replies. The reply is parsed as JSON
            // only so it can be logged, and IO and JSON errors are printed and swallowed.
            Call call = NetworkAuthenticationManager.getOkHttpClient().newCall(request);
            try {
                Response response = call.execute();
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.e("IElkUpload", jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * synchronized on this instance, so concurrent callers build and enqueue one at a time; the
     * network send itself runs asynchronously.
     */
    private synchronized void upload(RecordModel recordModel) {

        String level = "";
        String reason = "";
        // Any exception thrown while classifying, such as a failed parse, is swallowed. The upload
        // still goes ahead with whatever level and reason were set by then, possibly empty.
        try {
            // An empty result means the HTTP call failed. The reason is the exception message
            // followed by a hint for four NoHttp error types, with "@" stripped from the hint
            // only. Example: a TimeoutError with message "m" gives "m连接服务器超时"; a null message
            // becomes the text "null".
            if (TextUtils.isEmpty(recordModel.getResult())) {
                //http失败
                level = "http失败";

                StringBuilder stringBuilder = new StringBuilder();

                if (recordModel.getException() != null) {
                    Exception e = recordModel.getException();
                    if (e instanceof NetworkError) {
                        stringBuilder.append("网络不可用，请检查网络");
                    } else if (e instanceof TimeoutError) {
                        stringBuilder.append("连接服务器超时");
                    } else if (e instanceof UnKnownHostError) {
                        stringBuilder.append("无法解析服务器");
                    } else if (e instanceof URLError) {
                        stringBuilder.append("Url格式错误啦");
                    }
                    reason = e.getMessage() + stringBuilder.toString().replace("@", "");
                }

            } else {
                //业务失败
                level = "业务失败";
                // A non-empty result is parsed as a ResultModel. A successful result returns
                // early, so no record is uploaded for it; otherwise its desc becomes the reason.
                ResultModel resultModel = NetworkManager.getInstance().getInitializeConfig().getFromJson().onFromJson(recordModel.getResult(), ResultModel.class);
                if (resultModel.isSuccess()) {
                    //success
                    return;
                } else {
                    //error
                    reason = resultModel.getDesc();
                }

            }
        } catch (Exception e) {

        }


        // Has the same fields as the authentication record, plus the raw response text.
        ErrorUploadModel uploadModel = new ErrorUploadModel();
        uploadModel.setAppType(mSystemBasicModel.getAppType());
        uploadModel.setLevel("WARN");
        uploadModel.setEvent("接口请求异常日志_" + level);

        uploadModel.setParameter("url:" + recordModel.getUrl() + "\n params:" + recordModel.getParam());
        uploadModel.setReason(reason);
        uploadModel.setResponse(recordModel.getResult());
        uploadModel.setTime(FORMATTER.format(new Date()));
        uploadModel.setRemark(mSystemBasicModel.getLoginAccount() + " " + "版本:" + mSystemBasicModel.getAppVersion() + "-" + mSystemBasicModel.getAppCode() + " " + "补丁版本:" + mSystemBasicModel.getAppPatchVersion());

        if (!TextUtils.isEmpty(mSystemBasicModel.getElkApi())) {
            ELK_API = mSystemBasicModel.getElkApi();
        }

        String url = ELK_API + API_NAME;
        String json = NetworkManager.getInstance().getInitializeConfig().getFromJson().onToJson(uploadModel);

        Map<String, String> authenticationHeader = new HashMap<>();
        try {
            authenticationHeader = NetworkAuthenticationManager.getAuthenticationHeader("POST", url, json, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Headers.Builder hbuilder = new Headers.Builder();
        if (authenticationHeader != null && authenticationHeader.size() != 0) {
            for (String key : authenticationHeader.keySet()) {
                hbuilder.add(key, authenticationHeader.get(key));
            }
        }

        String mUrl = NetworkManager.getInstance().getInitializeConfig().getIProduction().isProduction() ? YHostReplaceApi.hostReplace(url) : url;
        Request request = new Request.Builder()
                .url(mUrl)
                .post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json))
                .headers(hbuilder.build()).build();
        // Sent asynchronously. The reply is parsed only for logging, and both parse errors and
        // transport failures are ignored.
        NetworkAuthenticationManager.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Log.e("IElkUpload", jsonObject.toString());
                } catch (Exception e) {

                }

            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });

    }


}
