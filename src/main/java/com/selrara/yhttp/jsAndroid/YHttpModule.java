/*
 * Exposes HTTP helpers to React Native JavaScript, with JS-facing methods for JSON requests,
 * single-file uploads, log posting, loading dialogs, toasts and host or environment settings.
 * requestHttp and requestUploadFile share one flow: convert the argument map to a JSONObject, pick
 * GET or POST, strip control keys into a body or query string, choose a base URL and headers, then
 * run an asynchronous request. Each callback classifies the body through BaseResponse and hands it
 * to setResult, which resolves the JS promise with a map keyed result, fail or error. The fields
 * headerDate and respondHeaders are shared by every request: getHeaderDate overwrites them on each
 * response state, and setResult reads whatever they hold when it runs.
 */
package com.selrara.yhttp.jsAndroid;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrara.config.RNConfigBaseManager;
import com.selrara.util.StringUtil;
import com.selrara.util.YToastUtils;
import com.selrara.yhttp.BaseResponse;
import com.selrara.yhttp.Constants;
import com.selrara.ymainpage.MainPageActivity;
import com.selrara.yrouter.YBaseActivity;
import com.selrara.yrouter.YJPAgent;
import com.selrara.ystorage.YStorage;
import com.selrara.yutil.ErrorUploadManager;
import com.selrara.yutil.JsonUtils;
import com.mirito.base.component.hostreplace.YHostReplaceApi;
import com.mirito.network.AbstractResponse;
import com.mirito.network.AbstractUploadResponse;
import com.mirito.network.ResponseEnum;
import com.mirito.network.manager.NetworkManager;
import com.mirito.network.model.ResponseModel;
import com.mirito.network.model.UploadFile;
import com.mirito.network.request.GetRequest;
import com.mirito.network.request.IRequest;
import com.mirito.network.request.PostRequest;
import com.mirito.network.request.UploadRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YHttpModule extends ReactContextBaseJavaModule {
    private static final String MODULE_NAME = "YHttpModule";
    /**
     * One Gson instance is reused by every callback to parse response bodies into BaseResponse.
     */
    private final Gson gson = new Gson();
    /**
     * Epoch value of the last response's Date header, as a string, or "" when that response had
     * none; setResult copies it into the resolved map only when non-empty.
     */
    private String headerDate;
    /**
     * Activity captured by showLoading so that hideLoading closes the dialog on that same activity
     * even if another one has since become current; it is never cleared.
     */
    private Activity activity;
    /**
     * Headers of the most recent response, one comma-joined value per name; null until the first
     * response state that carries headers.
     */
    private Map<String, String> respondHeaders;

    public YHttpModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * @param httpType 0 POST 1GET
     * @param url      公共的部分
     * @param path     api或接口部分
     * @param param    接口参数
     */
    public void http(int httpType, String url, String path, String param, Promise promise) {
        // Legacy entry point that sends a null token. Not a bridge method: the bridge registers one
        // method per name, so JavaScript calls the one below with a null token instead.
        http(httpType, url, path, param,null, promise);
    }

    /**
     * Bridge entry for the older call style: the base URL and path are given separately, the body
     * is the raw param string, and the token goes into a token header. Outcome keys are result
     * when BaseResponse reports success, fail when it does not, and error on a transport failure
     * or a body that cannot be parsed.
     */
    @ReactMethod
    public void http(int httpType, String url, String path, String param, String token, Promise promise) {
        // With no current activity the method returns without settling the promise, so the
        // JavaScript caller never gets a result.
        if (getCurrentActivity() == null) {
            return;
        }
        final String finalUrl = StringUtil.sideTrim(url, "/");
        final String finalPath = StringUtil.sideTrim(path, "/");

        try {
            if (httpType == 0) {
                // POST sends param as the body; in the GET branch below param is used only in log
                // lines.
                PostRequest postRequest = IRequest.post(getCurrentActivity(), finalUrl + File.separator + finalPath, param);
                postRequest.headerParam("token", token).execute(new AbstractResponse<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            // Gson returns null for an empty body and throws for non-JSON text;
                            // either way the catch below resolves the promise under key error
                            // instead of letting the exception escape.
                            BaseResponse baseResponse = gson.fromJson(result, new TypeToken<BaseResponse>() {
                            }.getType());
                            // Either flag counts as success; when neither is set, the raw body is
                            // still passed back, under key fail.
                            if (baseResponse.success || baseResponse.isResultSuccess()) {
                                setResult(result, promise, "result", finalUrl, finalPath, param, "onSuccess");
                            } else {
                                setResult(result, promise, "fail", finalUrl, finalPath, param, "onServerException---" + result);
                            }
                        } catch (Exception e) {
                            setResult("网络错误，请稍后再试", promise, "error", finalUrl, finalPath, param, "onRequestFailed---网络错误，请稍后再试" + getErrorMsg(e));

                        }
                    }

                    @Override
                    public void onResponseState(ResponseModel model) {
                        super.onResponseState(model);
                        // Only the 成功 and 失败 states are handled here; 失败 resolves the promise with
                        // the fixed network-error message under key error, and both states refresh
                        // the shared header fields first.
                        if (model.getState() == ResponseEnum.成功) {
                            headerDate = getHeaderDate(model);
                        } else if (model.getState() == ResponseEnum.失败) {
                            headerDate = getHeaderDate(model);
                            setResult("网络错误，请稍后再试", promise, "error", finalUrl, finalPath, param, "onRequestFailed---网络错误，请稍后再试" + getErrorMsg(model.getException()));

                        }
                    }

                });
            } else {
                // GET carries no body, so any query string must already be part of path.
                GetRequest getRequest = IRequest.get(getCurrentActivity(), finalUrl + File.separator + finalPath);
                getRequest.headerParam("token", token).execute(new AbstractResponse<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            BaseResponse baseResponse = gson.fromJson(result, new TypeToken<BaseResponse>() {
                            }.getType());
                            if (baseResponse.success || baseResponse.isResultSuccess()) {
                                setResult(result, promise, "result", finalUrl, finalPath, param, "onSuccess");
                            } else {
                                setResult(result, promise, "fail", finalUrl, finalPath, param, "onServerException---" + result);
                            }
                        } catch (Exception e) {
                            setResult("网络错误，请稍后再试", promise, "error", finalUrl, finalPath, param, "onRequestFailed---网络错误，请稍后再试" + getErrorMsg(e));

                        }
                    }

                    @Override
                    public void onResponseState(ResponseModel model) {
                        super.onResponseState(model);
                        if (model.getState() == ResponseEnum.成功) {
                            headerDate = getHeaderDate(model);
                        } else if (model.getState() == ResponseEnum.失败) {
                            headerDate = getHeaderDate(model);
                            setResult("网络错误，请稍后再试", promise, "error", finalUrl, finalPath, param, "onRequestFailed---网络错误，请稍后再试" + getErrorMsg(model.getException()));

                        }
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Has a side effect: it replaces respondHeaders with the flattened headers of this response.
     * It returns the first Date value converted by StringUtil.zoneToLong, as a decimal string.
     * With a null model or no headers it returns "" and leaves respondHeaders untouched.
     */
    private String getHeaderDate(ResponseModel model) {
        String headerDate = "";
        if (model != null && model.getResponseHeaders() != null) {
            respondHeaders = toRequestHeaders(model.getResponseHeaders());
            // Both the key check and the size check are needed, so that get(0) is never called on
            // a missing or empty list.
            if (model.getResponseHeaders().containsKey("Date") && model.getResponseHeaders().get("Date").size() > 0) {
                headerDate = String.valueOf(StringUtil.zoneToLong(model.getResponseHeaders().get("Date").get(0)));
            }
        }
        return headerDate;
    }

    /**
     * Every outcome in this class resolves the promise and none rejects it, so JavaScript tells
     * success from failure only by which key the map holds. The message argument is not read here.
     */
    private void setResult(String result, Promise promise, String key, String url, String path, String param, String message) {
        // Error paths in requestHttp and requestUploadFile pass empty url and path, so they skip
        // these debug logs.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
            Log.d("ModelCallback", "url:" + url + File.separator + path);
            Log.d("ModelCallback", "params:" + param);
            Log.d("ModelCallback", "result:" + result);
        }
        if (promise != null) {
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString(key, result);
            // headerDate is added only when non-empty; respondHeaders is always added, as a JSON
            // string.
            if (!TextUtils.isEmpty(headerDate)) {
                writableMap.putString("headerDate", headerDate);
            }
            // Before any response has set it, an empty map is used, so JavaScript receives an
            // empty JSON object rather than a missing key.
            if (respondHeaders == null) {
                respondHeaders = new LinkedHashMap<>();
            }
            writableMap.putString("respondHeaders", JsonUtils.string(respondHeaders));
            promise.resolve(writableMap);
        }
    }

    //新的http通信方法
    @ReactMethod
    public void requestHttp(ReadableMap args, Promise promise) {
        // Main JS request entry. args must hold requestApi; optional keys select the method
        // (requestType), the loading dialog (sHud), extra headers (headers), the timeout
        // (sessionTimeOut), the base URL (isAuthenCenterRequest, appCode or urlCode) and the
        // token. Every other key becomes a body field for POST or a query parameter for GET. With
        // no current activity or a null args map, the method returns without settling the promise.
        if (getCurrentActivity() == null) {
            return;
        }
        if (args == null) return;
        final Activity currentActivity = getCurrentActivity();
        // The loading dialog is shown by default; only an explicit sHud false turns it off.
        boolean isShowDialog = true;
        if (args.hasKey("sHud")) {
            isShowDialog = args.getBoolean("sHud");
        }
        final boolean finalIsShowDialog = isShowDialog;

        try {
            final String interfaceName = args.getString("requestApi");
            // Reports the call to YJPAgent with the interface name and every raw argument before
            // any validation happens.
            YJPAgent.eventHttpTCAgent(getReactApplicationContext(), interfaceName, args.toHashMap());
            // Auth-center requests always use the auth URL and ignore appCode/urlCode; without the
            // flag a request is not one.
            boolean isAuthenCenterRequest = args.hasKey("isAuthenCenterRequest") && args.getBoolean("isAuthenCenterRequest");
            String token = YStorage.getToken(getReactApplicationContext(), args);
            //选填参数
            String appCode = getOtherUrlType(args);
            // The ReadableMap is turned into JSON text and back into a JSONObject, so that
            // getRequestType, appendParams and getBasicParams can read it and remove keys from it.
            String requestStr = new Gson().toJson(args.toHashMap());
            JSONObject jsonObject = new JSONObject(requestStr);
            // GET 请求把参数拼接到接口名后面
            int getStatus = getRequestType(jsonObject);
            // For GET, appendParams also removes the control keys from jsonObject, so the later
            // getBasicParams call sees an object that has already been stripped. params then holds
            // the interface name plus the query string.
            String params = interfaceName;
            if (getStatus == 1) {
                params = appendParams(params, jsonObject);
            }
            final String finalInterfaceName = params;
            // For GET this body string is not sent; it only appears in the debug logs.
            final String JsonParam = getBasicParams(jsonObject);
            //服务器地址(http,https://...)
            String url;
            if (isAuthenCenterRequest) {
                url = YStorage.getAuthUrl(getReactApplicationContext());
            } else {
                // A null or empty code selects the default API URL; any other code is looked up
                // with getOtherBaseUrl.
                url = TextUtils.isEmpty(appCode)
                        ? YStorage.getApiUrl(getReactApplicationContext())
                        : YStorage.getOtherBaseUrl(getReactApplicationContext(), appCode);
            }

            // A missing URL, or one that does not start with "http", resolves at once with key
            // error and hides any dialog, before any request is created.
            if (url == null || !url.startsWith("http")) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("error", "网络错误，请稍后再试");
                promise.resolve(writableMap);
                hideDialog(currentActivity);
                return;
            }

            final String finalUrl = StringUtil.sideTrim(url, "/");
            // The trim also applies to the query string in the GET case, so a trailing "/" in the
            // last parameter value is removed.
            final String finalParams = StringUtil.sideTrim(params, "/");

            if (getStatus == 0) {
                PostRequest postRequest = IRequest.post(getCurrentActivity(), finalUrl + File.separator + finalParams, JsonParam);
                // Headers come from the token plus any headers entry in args; the timeout comes
                // from sessionTimeOut or from stored config, falling back to 30000.
                postRequest.headerParam(getHeaders(args, token)).timeOut(getTimeOut(args)).execute(new AbstractResponse<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            BaseResponse baseResponse = gson.fromJson(result, new TypeToken<BaseResponse>() {
                            }.getType());
                            if (baseResponse.success || baseResponse.isResultSuccess()) {
                                setResult(result, promise, "result", finalUrl, finalParams, JsonParam, "onSuccess");
                            } else {
                                setResult(result, promise, "fail", finalUrl, finalParams, JsonParam, "onServerException---" + result);
                            }
                        } catch (Exception e) {
                            setResult("网络错误，请稍后再试", promise, "error", "", "", "", "onRequestFailed---网络错误，请稍后再试" + getErrorMsg(e));
                        }
                    }

                    @Override
                    public void onResponseState(ResponseModel model) {
                        super.onResponseState(model);
                        // 开始 shows the dialog and 结束 hides it, both only when sHud allowed it; 成功
                        // and 失败 refresh the shared header fields, and 失败 also resolves with key
                        // error.
                        if (model.getState() == ResponseEnum.开始) {
                            if (finalIsShowDialog) {
                                showDialog(currentActivity);
                            }
                        } else if (model.getState() == ResponseEnum.成功) {
                            headerDate = getHeaderDate(model);
                        } else if (model.getState() == ResponseEnum.失败) {
                            headerDate = getHeaderDate(model);
                            setResult("网络错误，请稍后再试", promise, "error", "", "", "", "onRequestFailed---网络错误，请稍后再试" + getErrorMsg(model.getException()));
                        } else if (model.getState() == ResponseEnum.结束) {
                            if (finalIsShowDialog) {
                                hideDialog(currentActivity);
                            }
                        }
                    }
                });
            } else {
                // The query string from appendParams is part of finalParams, so the URL takes the
                // form base/api?k=v&k2=v2.
                GetRequest getRequest = IRequest.get(getCurrentActivity(), finalUrl + File.separator + finalParams);
                getRequest.headerParam(getHeaders(args, token)).timeOut(getTimeOut(args)).execute(new AbstractResponse<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            BaseResponse baseResponse = gson.fromJson(result, new TypeToken<BaseResponse>() {
                            }.getType());
                            if (baseResponse.success || baseResponse.isResultSuccess()) {
                                setResult(result, promise, "result", finalUrl, finalInterfaceName, JsonParam, "onSuccess");
                            } else {
                                setResult(result, promise, "fail", finalUrl, finalInterfaceName, JsonParam, "onServerException---" + result);
                            }
                        } catch (Exception e) {
                            // In the GET branch, parse failures and transport failures resolve
                            // under key fail rather than error as in the POST branch, so
                            // JavaScript callers must check both keys.
                            setResult("网络错误，请稍后再试", promise, "fail", "", "", "", "onRequestFailed---网络错误，请稍后再试" + getErrorMsg(e));
                        }
                    }

                    @Override
                    public void onResponseState(ResponseModel model) {
                        super.onResponseState(model);
                        if (model.getState() == ResponseEnum.开始) {
                            if (finalIsShowDialog) {
                                showDialog(currentActivity);
                            }
                        } else if (model.getState() == ResponseEnum.成功) {
                            headerDate = getHeaderDate(model);
                        } else if (model.getState() == ResponseEnum.失败) {
                            headerDate = getHeaderDate(model);
                            // Same key choice as the parse-failure path above: a 失败 state in GET
                            // resolves under fail.
                            setResult("网络错误，请稍后再试", promise, "fail", "", "", "", "onRequestFailed---网络错误，请稍后再试" + getErrorMsg(model.getException()));
                        } else if (model.getState() == ResponseEnum.结束) {
                            if (finalIsShowDialog) {
                                hideDialog(currentActivity);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Exceptions raised while building the request, such as a missing requestApi or JSON
            // conversion errors, are logged, and the promise resolves with key error.
            Log.d("@@@@@", "--requestHttp--" + e.getMessage());
            e.printStackTrace();
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("error", "网络错误，请稍后再试");
            promise.resolve(writableMap);
        }
    }

    /**
     * Order of precedence: the sessionTimeOut argument, then the stored CONNECTTIMEOUT string,
     * then 30 * 1000 = 30000. If getInt or parseInt throws, the value assigned before the throw
     * remains; for example a stored "abc" leaves 30000.
     */
    private int getTimeOut(ReadableMap args) {
        int timeOut = 30 * 1000;
        try {
            if (args.hasKey("sessionTimeOut")) {
                timeOut = args.getInt("sessionTimeOut");
            } else {
                String storedTimeOut = YStorage.getString(getReactApplicationContext(), Constants.CONNECTTIMEOUT, Constants.CONFIG_SPNAME);
                if (!StringUtil.IsNull(storedTimeOut)) {
                    timeOut = Integer.parseInt(storedTimeOut);
                }
            }
        } catch (Exception e) {
            Log.d("@@", "getTimeOut: " + e.getMessage());
        }
        return timeOut;
    }

    /**
     * appCode wins over urlCode when both are present; "" means neither was given, and callers
     * then use the default API URL.
     */
    private String getOtherUrlType(ReadableMap args) {
        if (args.hasKey("appCode")) {
            return args.getString("appCode");
        } else if (args.hasKey("urlCode")) {
            return args.getString("urlCode");
        }
        return "";
    }

    /**
     * Builds the header map for requestHttp and requestUploadFile.
     */
    private Map<Object, Object> getHeaders(ReadableMap args, String token) {
        token = token == null ? "" : token;
        Map<Object, Object> headers = new HashMap<>();
        // The token header is always present: it is "" when no token is stored.
        headers.put("token", token);

        // Caller headers are copied after the token, so a headers entry named token overrides it.
        // Each value is read with getString.
        if (args.hasKey("headers")) {
            ReadableMap headerMap = args.getMap("headers");
            ReadableMapKeySetIterator it = headerMap.keySetIterator();
            while (it.hasNextKey()) {
                String key = it.nextKey();
                String value = headerMap.getString(key);
                headers.put(key, value);
            }
        }
        return headers;
    }

    // 返回 1 表示 GET，0 表示 POST
    protected int getRequestType(JSONObject jsonObject) {
        // Returns 1 only when requestType is exactly "GET". A missing key, "get" or "Get" all give
        // 0, which callers treat as POST.
        String methodName = "POST";
        if (jsonObject.has("requestType")) {
            try {
                methodName = String.valueOf(jsonObject.get("requestType"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        int method = 0;
        // Case-sensitive comparison: "GET " with a trailing space fails the equals check, even
        // though its trimmed length is non-zero.
        if (methodName != null && methodName.trim().length() != 0 && "GET".equals(methodName))
            method = 1;
        return method;
    }

    /**
     * Removes the five control keys from jsonObject in place, then appends every remaining key as
     * key=value, unencoded and in the order of jsonObject.keys(). Keys not removed here, such as
     * appCode, urlCode or sessionTimeOut, also end up in the query string.
     */
    protected String appendParams(String url, JSONObject jsonObject) {
        if (jsonObject.has("requestApi")) {
            jsonObject.remove("requestApi");
        }
        if (jsonObject.has("isAuthenCenterRequest")) {
            jsonObject.remove("isAuthenCenterRequest");
        }
        if (jsonObject.has("requestType")) {
            jsonObject.remove("requestType");
        }
        if (jsonObject.has("headers")) {
            jsonObject.remove("headers");
        }
        if (jsonObject.has("sHud")) {
            jsonObject.remove("sHud");
        }


        // Example: url "user/info" and remaining {"id":"42"} give "user/info?id=42&"; deleting the
        // last character gives "user/info?id=42". With no keys left, "user/info?" loses its "?".
        StringBuilder sb = new StringBuilder();
        sb.append(url + "?");
        if (jsonObject != null) {
            Iterator<String> it = jsonObject.keys();
            try {
                while (it.hasNext()) {
                    String key = it.next();
                    String value = jsonObject.get(key) == null ? "" : String.valueOf(jsonObject.get(key));
                    sb.append(key);
                    sb.append("=");
                    sb.append(value);
                    sb.append("&");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return sb.deleteCharAt(sb.length() - 1).toString();
    }

    /**
     * Removes four control keys in place and returns the rest as JSON for the request body. sHud
     * is not removed here, so for POST it is sent as a field.
     */
    private String getBasicParams(JSONObject jsonObject) {
        if (jsonObject.has("requestApi")) {
            jsonObject.remove("requestApi");
        }
        if (jsonObject.has("isAuthenCenterRequest")) {
            jsonObject.remove("isAuthenCenterRequest");
        }
        if (jsonObject.has("requestType")) {
            jsonObject.remove("requestType");
        }
        if (jsonObject.has("headers")) {
            jsonObject.remove("headers");
        }
        return jsonObject.toString();
    }

    /**
     * Same behaviour as closeDialog; used by the request callbacks and by the early-return paths.
     */
    public void hideDialog(Activity activity) {
        closeDialog(activity);
    }

    /**
     * Only MainPageActivity and YBaseActivity can show the dialog; MainPageActivity is checked
     * first. Any other activity, or null, does nothing.
     */
    public void showDialog(Activity activity) {
        if (activity instanceof MainPageActivity) {
            ((MainPageActivity) activity).showDialog();
        } else if (activity instanceof YBaseActivity) {
            ((YBaseActivity) activity).showDialog();
        }
    }

    /**
     * Mirrors showDialog: it closes the dialog only on the two supported activity types and does
     * nothing for any other activity or for null.
     */
    public void closeDialog(Activity activity) {
        if (activity instanceof MainPageActivity) {
            ((MainPageActivity) activity).hideDialog();
        } else if (activity instanceof YBaseActivity) {
            ((YBaseActivity) activity).hideDialog();
        }
    }

    /**
     * Uploads one file together with the same JSON parameters and URL choice as requestHttp,
     * always through IRequest.upload whatever requestType says. Outcome keys are result and fail,
     * or error when the URL is invalid or setup throws.
     */
    @ReactMethod
    public void requestUploadFile(ReadableMap args, ReadableArray params, Promise promise) {
        // Returns without settling the promise when no activity is current.
        if (getCurrentActivity() == null) {
            return;
        }
        boolean isShowDialog = true;
        if (args.hasKey("sHud")) {
            isShowDialog = args.getBoolean("sHud");
        }
        final boolean finalIsShowDialog = isShowDialog;
        final Activity currentActivity = getCurrentActivity();
        try {
            final String interfaceName = args.getString("requestApi");
            YJPAgent.eventHttpTCAgent(getReactApplicationContext(), interfaceName, args.toHashMap());

            // Only the first map of params is read, and only its first key becomes an upload file;
            // further keys are ignored. An empty array makes getMap(0) throw, which is caught and
            // resolves the promise with an error.
            ReadableNativeMap fileMap = (ReadableNativeMap) params.getMap(0);
            ReadableMapKeySetIterator iterator = fileMap.keySetIterator();
            List<UploadFile> uploadFiles = new ArrayList<>();
            if (iterator.hasNextKey()) {
                String key = iterator.nextKey();
                String path = String.valueOf(fileMap.getString(key));
                if (path.startsWith("file:///")) {
                    path = path.replace("file:///", "/");
                } else if (path.contains("file://")) {
                    path = path.replace("file://", "/");
                }
                uploadFiles.add(new UploadFile(key, new File(path)));
            }
            boolean isAuthenCenterRequest = args.hasKey("isAuthenCenterRequest") && args.getBoolean("isAuthenCenterRequest");
            String appCode = getOtherUrlType(args);
            String token = YStorage.getToken(getReactApplicationContext(), args);
            String requestStr = new Gson().toJson(args.toHashMap());
            JSONObject jsonObject = new JSONObject(requestStr);
            // As in requestHttp, a GET requestType appends a query string to the upload path, even
            // though the request is sent through IRequest.upload.
            int getStatus = getRequestType(jsonObject);
            String apiPath = interfaceName;
            if (getStatus == 1) {
                apiPath = appendParams(apiPath, jsonObject);
            }
            final String JsonParam = getBasicParams(jsonObject);

            String url;
            if (isAuthenCenterRequest) {
                url = YStorage.getAuthUrl(getReactApplicationContext());
            } else {
                // Unlike requestHttp, this checks whether the trimmed code is blank, so "  "
                // selects the default API URL here.
                url = appCode.trim().length() > 0
                        ? YStorage.getOtherBaseUrl(getReactApplicationContext(), appCode)
                        : YStorage.getApiUrl(getReactApplicationContext());
            }

            final String finalUrl = StringUtil.sideTrim(url, "/");
            final String finalParams = StringUtil.sideTrim(apiPath, "/");

            // The check runs on the trimmed URL; an invalid one resolves with key error and hides
            // any dialog, before the upload is built.
            if (finalUrl == null || !finalUrl.startsWith("http")) {
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("error", "网络错误，请稍后再试");
                promise.resolve(writableMap);
                hideDialog(currentActivity);
                Log.d("ModelCallback", "wj call failed 输入的url不合法，请检查");
                return;
            }

            // The request carries the JSON body, the merged headers, the timeout and the single
            // file gathered above.
            UploadRequest uploadRequest = IRequest.upload(getCurrentActivity(), finalUrl + File.separator + finalParams, JsonParam);
            uploadRequest.headerParam(getHeaders(args, token)).timeOut(getTimeOut(args)).uploadFiles(uploadFiles).execute(new AbstractUploadResponse<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        BaseResponse baseResponse = gson.fromJson(result, new TypeToken<BaseResponse>() {
                        }.getType());
                        if (baseResponse.success || baseResponse.isResultSuccess()) {
                            setResult(result, promise, "result", finalUrl, finalParams, JsonParam, "onSuccess");
                        } else {
                            setResult(result, promise, "fail", finalUrl, finalParams, JsonParam, "onServerException---" + result);
                        }
                    } catch (Exception e) {
                        setResult("网络错误，请稍后再试", promise, "fail", "", "", "", "onRequestFailed---网络错误，请稍后再试" + getErrorMsg(e));
                    }
                }

                @Override
                public void onResponseState(ResponseModel model) {
                    super.onResponseState(model);
                    if (model.getState() == ResponseEnum.开始) {
                        if (finalIsShowDialog) {
                            showDialog(currentActivity);
                        }
                    } else if (model.getState() == ResponseEnum.成功) {
                        headerDate = getHeaderDate(model);
                    } else if (model.getState() == ResponseEnum.结束) {
                        if (finalIsShowDialog) {
                            hideDialog(currentActivity);
                        }
                    } else if (model.getState() == ResponseEnum.失败) {
                        headerDate = getHeaderDate(model);
                        setResult("网络错误，请稍后再试", promise, "fail", "", "", "", "onRequestFailed---网络错误，请稍后再试" + getErrorMsg(model.getException()));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("error", "网络错误，请稍后再试");
            promise.resolve(writableMap);
        }
    }


    /**
     * Returns "" for a null throwable; it can still return null when the throwable has no message,
     * which then appears as "null" when concatenated into log text.
     */
    private String getErrorMsg(Throwable throwable) {
        if (throwable != null) {
            return throwable.getMessage();
        }
        return "";
    }

    /**
     * Forwards the raw string from JavaScript to RNConfigBaseManager unchanged.
     */
    @ReactMethod
    public void setElkInfo(String para) {
        RNConfigBaseManager.getInstance().setElkUserInfo(para);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Serializes the JS map to JSON and posts it through uploadLog, which settles the promise only
     * from its success callback.
     */
    @ReactMethod
    public void putLog(ReadableMap args, Promise promise) {
        String requestStr = new Gson().toJson(args.toHashMap());
        uploadLog(getCurrentActivity(), requestStr, promise);
    }

    /**
     * Triggers ErrorUploadManager.uploadERROR; it takes no arguments and returns nothing to
     * JavaScript.
     */
    @ReactMethod
    public void putErrorLog() {
        Log.d("@@", "putErrorLog: ");
        ErrorUploadManager.uploadERROR();
    }

    /**
     * Posts a JSON log record to a fixed log-collection endpoint, with no token header, no dialog
     * and no timeout setting. Only onSuccess is overridden, so it is the only callback that
     * settles the promise. A null context, or a JSON parse error here, returns without resolving.
     */
    public void uploadLog(Context mContext, String para, Promise promise) {
        if (mContext == null) {
            return;
        }
        try {
            JSONObject temp = new JSONObject(para);
            final String JsonParam = getBasicParams(temp);
            // getBasicParams removes the control keys before the body is sent; sHud, when present,
            // stays in it.
            IRequest.post(mContext, "https://logcollection.example/himalaya-ApiService-LogCollection/log/collectSingle", JsonParam).execute(new AbstractResponse<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        BaseResponse baseResponse = gson.fromJson(result, new TypeToken<BaseResponse>() {
                        }.getType());
                        if (baseResponse.success || baseResponse.isResultSuccess()) {
                            setResult(result, promise, "result", "https://logcollection.example/himalaya-ApiService-LogCollection/", "log/collectSingle", JsonParam, "");
                        } else {
                            // baseResponse.desc is logged only in this branch; JavaScript still
                            // receives the raw body under key fail.
                            Log.e("wj call", "wj call failed message" + baseResponse.desc);
                            setResult(result, promise, "fail", "https://logcollection.example/himalaya-ApiService-LogCollection/", "log/collectSingle", JsonParam, "");
                        }
                    } catch (Exception e) {
                        Log.d("ModelCallback", "wj call failed message" + e.getMessage());
                        setResult("网络错误，请稍后再试", promise, "error", "https://logcollection.example/himalaya-ApiService-LogCollection/", "log/collectSingle", JsonParam, "");
                    }
                }

            });
        } catch (Exception e) {
            Log.d("@@@@@", "--requestHttp--" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Remembers the current activity so that hideLoading can later target it.
     */
    @ReactMethod
    public void showLoading() {
        activity = getCurrentActivity();
        showDialog(activity);
    }

    /**
     * Prefers the activity saved by showLoading, falling back to the current one when showLoading
     * was never called.
     */
    @ReactMethod
    public void hideLoading() {
        if (activity != null) {
            closeDialog(activity);
        } else {
            closeDialog(getCurrentActivity());
        }
    }

    /**
     * Passes the text and the numeric display options straight to YToastUtils, using the
     * application context.
     */
    @ReactMethod
    public void showHudText(String text, int duration, int gravity, int delay) {
        YToastUtils.showToast(getReactApplicationContext().getApplicationContext(), text, duration, gravity, delay);
    }

    /**
     * Replaces the network library's host white list with the given strings. A null or empty array
     * leaves the existing configuration unchanged, and a read error is only logged.
     */
    @ReactMethod
    public void setHttpDnsWhiteList(ReadableArray whiteList) {
        if (whiteList == null) {
            return;
        }
        try {
            List<String> hostList = new ArrayList<>();
            for (int i = 0; i < whiteList.size(); i++) {
                hostList.add(whiteList.getString(i));
            }
            if (hostList.size() > 0) {
                NetworkManager.getInstance().getInitializeConfig().setWhiteListHost(hostList);
            }
        } catch (Exception e) {
            Log.e("@@", "setHttpDnsWhiteList: " + e.getMessage());
        }

    }

    /**
     * 替换接口域名
     *
     * @param path
     * @param promise
     */
    @ReactMethod
    public void requestReplaceHost(String path, Promise promise) {
        // Resolves with whatever YHostReplaceApi.hostReplace returns for path; a null promise
        // skips the lookup.
        if (promise != null) {
            promise.resolve(YHostReplaceApi.hostReplace(path));
        }
    }

    /**
     * 设置环境，根据认证地址判断是 release 还是 test
     */
    @ReactMethod
    public void setEnvironment() {
        // Picks the host-replacement environment from the stored auth URL.
        try {
            String url = YStorage.getAuthUrl(getReactApplicationContext());
            if (!TextUtils.isEmpty(url)) {
                // "release" is checked first, so a URL containing both words selects release. A
                // URL with neither word, or an empty one, leaves the environment unchanged.
                if (url.contains("release")) {
                    YHostReplaceApi.setEnvironment(YHostReplaceApi.Environment.release);
                } else if (url.contains("test")) {
                    YHostReplaceApi.setEnvironment(YHostReplaceApi.Environment.test);
                }

            }
        } catch (Exception e) {
            Log.e("@@", "setEnvironment: " + e.getMessage());
        }
    }

    /**
     * Flattens a multi-valued header map into one comma-joined string per name, keeping iteration
     * order. Entries with a null or empty name are skipped. Example: {"Set-Cookie":["a=1","b=2"]}
     * becomes {"Set-Cookie":"a=1,b=2"}.
     */
    public Map<String, String> toRequestHeaders(Map<String, List<String>> headers) {
        Map<String, String> result = new LinkedHashMap<>();

        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            String key = entry.getKey();
            if (!TextUtils.isEmpty(key)) {
                String value = TextUtils.join(",", entry.getValue());
                result.put(key, value);
            }
        }

        return result;
    }

}
