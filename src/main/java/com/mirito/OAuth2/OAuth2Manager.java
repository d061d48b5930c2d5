/*
 * Drives two login paths for a host Activity. showQRcode opens a dialog that shows and polls a QR
 * code. startOAuth launches an external app by explicit component and exchanges the authorization
 * code it returns for a login. Settings arrive once through Builder and are copied into fields
 * that both paths read, and OAuth2Callback receives the raw response strings. In startOAuth the
 * chain runs from the launch to the activity result, then through getUrlSplit and
 * getTruncateUrlPage to pull out the code, then to a POST whose JSON decides between a callback
 * and a toast; doBind posts to a bind endpoint with a token and extra headers and reports through
 * the same callback.
 */
package com.mirito.OAuth2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.mirito.OAuth2.bean.param.OAuthCodeModel;
import com.mirito.OAuth2.dialog.OAuthCodeDialog;
import com.mirito.core.basic.AvoidOnResult.AvoidOnResult;
import com.mirito.core.basic.call.Callback;
import com.mirito.core.basic.util.Utils;
import com.mirito.network.AbstractResponse;
import com.mirito.network.request.IRequest;
import com.mirito.network.request.PostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuth2Manager {

    /**
     * Host used to build the dialog, start the external app for a result, send requests and show
     * toasts.
     */
    private Activity context;

    //生成二维码参数
    private String client_id;  //appKey
    /**
     * appCode and appVersion go both into the dialog model and into the login request body.
     */
    private String appCode;
    private String appVersion;
    /**
     * Prefix joined to relative API paths with no separator added, so it gives baseUrl +
     * "user/loginByAuthCode" as is; doBind instead takes its own URL and inserts the slash itself.
     */
    private String baseUrl;      //基础地址

    //绑定参数
    private String appName;
    /**
     * session and appName are only passed as intent extras to the external app.
     */
    private String session;

    //OAuth2.0 扫描二维码，自动登录回调
    private OAuth2Callback callback;

    /**
     * Sent as the dialog model's device id and as the Device-Series header on the login request.
     */
    private String deviceId;

    /**
     * Extra headers that only doBind adds; held by reference from the Builder, so later edits to
     * the caller's map are seen here.
     */
    private HashMap<String, String> bindHeadMap;


    /**
     * Takes every setting from the builder as is with no checks, so unset options stay null and
     * flow unchanged into the model, the extras and the request bodies.
     */
    public OAuth2Manager(Builder builder, OAuth2Callback callback) {
        context = builder.context;
        client_id = builder.client_id;
        session = builder.session;
        appCode = builder.appCode;
        appVersion = builder.appVersion;
        baseUrl = builder.baseUrl;
        appName = builder.appName;
        deviceId = builder.deviceId;
        bindHeadMap = builder.bindHeadMap;
        this.callback = callback;
    }

    /**
     * 显示二维码对话框
     */
    public void showQRcode() {
        OAuthCodeDialog dialog = new OAuthCodeDialog(context);
        // setModel inside the dialog starts the QR request at once, so the request can already be
        // in flight before show() makes the dialog visible.
        dialog.setModel(new OAuthCodeModel()
                .setDeviceId(deviceId)
                .setDeviceType("1")
                .setUrl(baseUrl)
                .setAppCode(appCode)
                .setAppVersion(appVersion)
                .setDeviceOS(Build.VERSION.RELEASE));
        // Only a successful scan is forwarded, as onScanResult with the polling response text; the
        // dialog's close icon reports cancel, which is ignored here.
        dialog.setCallback(new Callback<String>() {
            @Override
            public void ok(String result) {
                if (callback != null) {
                    callback.onScanResult(result);
                }
            }

            @Override
            public void cancel(String result) {

            }
        });
        dialog.show();
    }

    /**
     * 启动授权扫码登录
     */
    public void startOAuth() {
        // A failed launch, for example when the housekeeper app is not installed, is shown as a
        // toast.
        try {
            // Explicit component built from the package in Constants plus a fixed activity class,
            // so only that activity receives the request.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(Constants.OAUTH2_APP_PACKAGE, "com.mirito.housekeeper.entrance.ui.activity.OAuth2Activity"));
            // These three extras are all the external app receives; client_id is also sent later
            // as clientId in the login body.
            intent.putExtra(Constants.PARAM_CLIENT_ID, client_id);//appKey
            intent.putExtra(Constants.PARAM_SESSION, session);
            intent.putExtra(Constants.PARAM_APP_NAME, appName);
            // The outcome comes back through this callback; any result code other than RESULT_OK
            // is dropped without a message.
            new AvoidOnResult(context).startForResult(intent, new AvoidOnResult.Callback() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    // 处理返回的resultCode
                    if (resultCode == Activity.RESULT_OK) {
                        // A non-empty error extra takes priority over the data extra and ends the
                        // flow with a toast.
                        String msg = data.getStringExtra(Constants.PARAM_ERROR);
                        if (!Utils.isEmpty(msg)) {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        } else {
                            // The "data" extra is treated as a URL, and only its "code" query
                            // parameter is used, as given.
                            String result = data.getStringExtra(Constants.PARAM_DATA);
                            // For example, data "x?code=abc&state=1" yields {code=abc, state=1},
                            // so "abc" is posted; if there is no code parameter, the body carries
                            // a null code.
                            Map<String, String> mapCode = getUrlSplit(result);
                            Map<String, String> map = new HashMap<>();
                            map.put("code", mapCode.get(Constants.PARAM_CODE));
                            map.put("clientId", client_id);
                            map.put("appCode", appCode);
                            map.put("appVersion", appVersion);
                            map.put("deviceOS", Build.VERSION.RELEASE);
                            map.put("deviceType", "1");
                            // The path is joined to baseUrl without a separator, and deviceId
                            // travels in the Device-Series header rather than in the body.
                            PostRequest request = IRequest.post(context, baseUrl + Constants.API_LOGINBYAUTHCODE, map).headerParam("Device-Series", deviceId);
                            request.execute(new AbstractResponse<String>() {
                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // Three outcomes: success with data.alreadyBound true
                                        // hands the raw response to onAuthorizedResult; success
                                        // without it shows a binding-error toast; anything else
                                        // toasts the server's message.
                                        if (jsonObject.optBoolean("success")) {
                                            if (jsonObject.optJSONObject("data").optBoolean("alreadyBound")) {
                                                if (callback != null) {
                                                    callback.onAuthorizedResult(response);
                                                }
                                            } else {
                                                Toast.makeText(context, "账号绑定关系错误，请联系技术支持同步数据", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(context, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        // An unparseable response is only logged, so the user sees
                                        // nothing and no callback fires.
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "授权应用启动失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 切换绑定
     *
     * @param url
     * @param token
     * @param result
     */
    private void doBind(String url, String token, String result) {

        // An empty url ends the call with no request and no callback, which also keeps the
        // substring below from running on an empty string.
        if (Utils.isEmpty(url)) {
            return;
        }
        // Joins the bind path with exactly one slash at the seam: url "a/b/" gives
        // "a/b/app/user/bind", and url "a/b" gives the same.
        String finalUrl = url + ((url.substring(url.length() - 1, url.length()).equals("/")) ? Constants.API_BIND : "/" + Constants.API_BIND);
        // No body is sent; the token goes in a header named token.
        PostRequest request = IRequest.post(context, finalUrl, null).headerParam(Constants.PARAM_TOKEN, token);
        //添加自定义的header
        if (bindHeadMap != null && bindHeadMap.size() > 0) {
            // Null entries are skipped, and a null or empty map adds nothing.
            for (Map.Entry<String, String> entry : bindHeadMap.entrySet()) {
                if (entry != null)
                    request.headerParam(entry.getKey(), entry.getValue());
            }
        }
        request.execute(new AbstractResponse<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Either a result field equal to "success" or a boolean success of true passes
                    // the caller's result string on; otherwise the server response is passed. The
                    // callback fires on every parsed response, and the caller tells the cases
                    // apart by which string arrives.
                    if (!Utils.isEmpty(jsonObject.optString("result")) &&
                            jsonObject.optString("result").equals("success")) {
                        if (callback != null) {
                            callback.onAuthorizedResult(result);
                        }
                    } else if (jsonObject.optBoolean("success")) {
                        if (callback != null) {
                            callback.onAuthorizedResult(result);
                        }
                    } else {
                        if (callback != null) {
                            callback.onAuthorizedResult(response);
                        }
                    }
                } catch (JSONException e) {
                    // A response that is not JSON is also handed to the callback as is.
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onAuthorizedResult(response);
                    }
                }

            }
        });
    }


    /**
     * 获取Url的分割参数
     *
     * @param url
     * @return
     */
    private Map<String, String> getUrlSplit(String url) {
        // Returned empty when the input has no query part.
        Map<String, String> map = new HashMap<>();
        String urlpg = getTruncateUrlPage(url);
        if (urlpg == null) {
            return map;
        }
        // Each &-separated piece becomes one entry, and later duplicates overwrite earlier ones,
        // so "a=1&a=2" gives a=2.
        String[] spUrl = urlpg.split("[&]");
        for (String sp : spUrl) {
            // Only the text between the first and second "=" is kept as the value, so "k=x=y" maps
            // k to x; a bare "flag" maps to an empty string, and the empty pieces from "&&" are
            // dropped.
            String[] dis = sp.split("[=]");
            if (dis.length > 1) {
                map.put(dis[0], dis[1]);
            } else {
                if (!"".equals(dis[0])) {
                    map.put(dis[0], "");
                }

            }

        }
        return map;
    }

    /**
     * 获取Url截取的参数字符串
     *
     * @param strURL
     * @return
     */
    private String getTruncateUrlPage(String strURL) {
        // Stays null, which getUrlSplit turns into an empty map, when there is no "?" or nothing
        // follows it.
        String strAllParam = null;
        // A null strURL throws here.
        strURL = strURL.trim();
        String[] arrSplit = strURL.split("[?]");
        if (strURL.length() > 1 && arrSplit.length > 1) {
            // The loop keeps only the last piece, so everything after the final "?" is returned:
            // "p?a=1?b=2" gives "b=2".
            for (int i = 1; i < arrSplit.length; i++) {
                strAllParam = arrSplit[i];
            }
        }
        return strAllParam;
    }


    /**
     * Collects optional settings through chained setters that each return this and validate
     * nothing, so build can be called with any subset set.
     */
    public static final class Builder {

        private Activity context;

        //生成二维码参数
        private String client_id;  //appKey
        private String appCode;
        private String appVersion;
        private String baseUrl;      //基础地址

        //绑定参数
        private String appName;
        private String session;

        private String deviceId;

        /**
         * Stored by reference and handed to the manager the same way.
         */
        private HashMap<String, String> bindHeadMap;


        /**
         * The Activity is the only value required up front.
         */
        public Builder(Activity activity) {
            this.context = activity;
        }

        /**
         * session参数
         *
         * @param session
         * @return
         */
        public Builder session(String session) {
            this.session = session;
            return this;
        }


        /**
         * 获取code需要用到的 client_id
         *
         * @param _client_id
         * @return
         */
        public Builder client_id(String _client_id) {
            this.client_id = _client_id;
            return this;
        }


        /**
         * appCode
         *
         * @param appCode
         * @return
         */
        public Builder appCode(String appCode) {
            this.appCode = appCode;
            return this;
        }

        /**
         * appVersion
         *
         * @param appVersion
         * @return
         */
        public Builder appVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        /**
         * appName
         *
         * @param appName
         * @return
         */
        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        /**
         * baseUrl地址
         *
         * @param baseUrl
         * @return
         */
        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /**
         * 切换绑定时，需要额外添加的请求头
         *
         * @param bindHeadMap
         * @return
         */
        public Builder bindHeadMap(HashMap<String, String> bindHeadMap) {
            this.bindHeadMap = bindHeadMap;
            return this;
        }

        /**
         * deviceId
         *
         * @param deviceId
         * @return
         */
        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }


        /**
         * 生成OAuth2Manager
         *
         * @param callback 扫一扫回调
         * @return
         */
        public OAuth2Manager build(OAuth2Callback callback) {
            // Each call creates a new manager from the builder's current values, so one builder
            // can produce several managers.
            return new OAuth2Manager(this, callback);
        }


    }


}
