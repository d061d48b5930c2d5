/*
 * Exposes an exam check-and-launch flow to JavaScript as YjpComExam. Each entry point first makes
 * sure an API base URL is known, fetching it from the auth gateway's app/apiUrl endpoint when none
 * was set through setExamBaseUrl. It then passes the caller's mobile, password, token and
 * skinStyle to an ExaminationManagement builder. The check path only reports whether an answer is
 * needed and stores its parameters, so routeToExaminationPage works only after such a check. Once
 * fetched, baseUrl stays cached in the module and is reused by later calls.
 */
package com.reactlibrary.yjp.exam;

import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.mirito.business.examinationmanagement.ExaminationManagement;
import com.mirito.business.examinationmanagement.bean.result.RSExamPagerCount;
import com.mirito.core.basic.bean.result.RSBase;
import com.mirito.network.AbstractResponse;
import com.mirito.network.request.IRequest;

import java.util.List;

public class YjpComExamModule extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;
    private String baseUrl;//接口前缀

    public YjpComExamModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "YjpComExam";
    }

    @ReactMethod
    public void jumpExaminationPage(ReadableMap map, Promise promise) {
        getBaseUrl(0, map, promise);
    }

    /**
     * Parameters from the last check (flag 1) that reached the exam callback.
     * routeToExaminationPage replays them, and the field stays null until such a check completes.
     */
    private ReadableMap readableMap;

    @ReactMethod
    public void setExamBaseUrl(String baseUrl) {
        // A non-empty value here makes getBaseUrl skip the network lookup; null or an empty string
        // makes the next call fetch again.
        this.baseUrl = baseUrl;
    }

    @ReactMethod
    public void checkExaminationPage(ReadableMap map, Promise promise) {
        getBaseUrl(1, map, promise);
    }

    @ReactMethod
    public void routeToExaminationPage(ReadableMap map, Promise promise) {
        if (readableMap != null) {
            // Replays the stored parameters with flag 0, so the exam starts directly when an
            // answer is needed.
            skip(0, readableMap, promise);
        } else {
            promise.reject("0", "参数异常");
        }
    }

    /**
     * 获取基础地址
     *
     * @param flag
     */
    private void getBaseUrl(int flag, ReadableMap params, Promise promise) {
        if (getCurrentActivity() == null) {
            promise.reject("0", "当前页面为null");
            return;
        }
        if (TextUtils.isEmpty(baseUrl)) {
            // The stored AuthUrl, or the built-in gateway default, is joined to "app/apiUrl" with
            // no separator added, so a stored value must end with "/" to give a valid path.
            String url = SpUtils.getInstance(reactContext).getString("AuthUrl", "https://uagateway.example/himalaya-ApiService-UA2/") +
                    "app/apiUrl";
            AppInfoDTO dto = new AppInfoDTO(reactContext);
            IRequest.post(reactContext, url, dto)
                    .execute(new AbstractResponse<RSBase<List<String>>>() {
                        @Override
                        public void onSuccess(RSBase<List<String>> base) {
                            // Only the first entry of the returned list is used. An unsuccessful
                            // response, a null or empty list, or a failed request falls back to
                            // the fixed mobile base, so skip runs with a non-empty baseUrl on both
                            // callbacks.
                            if (base.isSuccess() && base.getData() != null && base.getData().size() > 0) {
                                baseUrl = base.getData().get(0);
                            } else {
                                baseUrl = "https://mobile.example/";
                            }
                            skip(flag, params, promise);
                        }

                        @Override
                        public void onFailed(Exception e) {
                            super.onFailed(e);
                            baseUrl = "https://mobile.example/";
                            skip(flag, params, promise);
                        }
                    });
        } else {
            skip(flag, params, promise);
        }
    }

    /**
     * 跳转
     *
     * @param flag    0直接跳转，1。检测
     * @param params  参数
     */
    private void skip(int flag, ReadableMap params, Promise promise) {
        String mobile = params.hasKey("mobile") ? params.getString("mobile") : "";
        String password = params.hasKey("password") ? params.getString("password") : "";
        String token = params.hasKey("token") ? params.getString("token") : "";
        String skinStyle = params.hasKey("skinStyle") ? params.getString("skinStyle") : "";
        new ExaminationManagement.Builder(getCurrentActivity())
                .callBack(new ExaminationManagement.CheckExaminationCallBack() {
                    @Override
                    public void checkExamination(ExaminationManagement management, RSExamPagerCount count) {
                        //是否需要跳转回答问题
                        if (flag == 1) {
                            // Saving params only on the check path is what lets
                            // routeToExaminationPage launch later with the same credentials.
                            readableMap = params;
                            WritableMap writableMap = Arguments.createMap();
                            writableMap.putBoolean("needAnswer", count.isNeedAnswer());
                            writableMap.putBoolean("mustAnswer", count.isMustAnswer());
                            writableMap.putString("redistributeUrl", count.getRedistributeUrl());
                            promise.resolve(writableMap);
                        } else if (count.isNeedAnswer()) {
                            // In launch mode the promise is not resolved here when an answer is
                            // needed. It is settled later through backLoginPage or kipTheExam, if
                            // the library calls them.
                            management.startExamination();
                        } else {
                            // No exam is needed, so the launch path resolves with 0, the same
                            // value as a skipped exam.
                            promise.resolve(0);
                        }
                    }
                })
                .callBack(new ExaminationManagement.CallBack() {
                    // Resolves with 1, so JavaScript can tell a return to the login page apart
                    // from the 0 of a skipped or unneeded exam.
                    @Override
                    public void backLoginPage() {
                        //不跳转
                        promise.resolve(1);
                    }

                    @Override
                    public void kipTheExam() {
                        //跳过考试
                        promise.resolve(0);
                    }
                })
                .requestUrl(baseUrl)
                .token(token)
                .proxyToken("")
                .requestParam(mobile, password, skinStyle)
                .build();
    }
}
