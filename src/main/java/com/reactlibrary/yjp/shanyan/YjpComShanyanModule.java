/*
 * React Native bridge for a one-key phone login SDK that exposes three calls to JavaScript: SDK
 * setup with an app id, a phone-info prefetch, and opening the login authorization page. The
 * prefetch and login results go back to JavaScript as a code and result pair through the supplied
 * callback. The theme built from the JavaScript map is set on the shared login manager before the
 * page is opened, so each open uses the latest config. A failure to open the page is never passed
 * back to JavaScript; it is turned into a toast from the error JSON.
 */
package com.reactlibrary.yjp.shanyan;

import android.text.TextUtils;
import android.util.Log;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import org.json.JSONObject;

public class YjpComShanyanModule extends ReactContextBaseJavaModule {

    private static final String TAG = "YjpComShanyanModule";
    /**
     * Kept so SDK setup and the toast can reach the application context.
     */
    private final ReactApplicationContext reactContext;

    public YjpComShanyanModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void initShanyanSDK(String appId) {
        // The setup status is only logged, so JavaScript cannot tell whether this call succeeded.
        OneKeyLoginManager.getInstance().init(reactContext, appId, new InitListener() {

            @Override
            public void getInitStatus(int code, String result) {
                Log.e(TAG, "初始化： code==" + code + "   result==" + result);
            }
        });
    }

    @ReactMethod
    public void getPhoneInfo(Callback callback) {
        OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
            @Override
            public void getPhoneInfoStatus(int code, String result) {
                Log.e(TAG, "预取号： code==" + code + "   result==" + result);
                // React Native callbacks may be invoked only once, so this relies on the listener
                // firing a single time per request.
                callback.invoke(code, result);
            }
        });
    }

    /**
     * The callback receives the final login result, not the status of opening the page.
     */
    @ReactMethod
    public void setAuthThemeConfig(ReadableMap readableMap, Callback callback) {
        OneKeyLoginManager.getInstance().setAuthThemeConfig(ConfigUtils.getDialogUiConfig(reactContext.getApplicationContext(), readableMap));
        OneKeyLoginManager.getInstance().openLoginAuth(false, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                // A code of 1000 is treated as the page opening; any other code is handled as a
                // failure or closed page.
                if (1000 == code) {
                    Log.e(TAG, "拉起授权页成功： _code==" + code + "   _result==" + result);
                } else {
                    //授权页被关闭 或被强制拉起授权页失败，请根据消息判断，场景不同做不同处理。
                    Log.e(TAG, "拉起授权页失败： _code==" + code + "   _result==" + result);

                    int innerCode = 0;
                    // falls back to the raw result if parsing fails
                    String innerDesc = result;
                    // Example: a result of {"innerCode":1011,"innerDesc":"x"} gives the toast
                    // "x(1011)", while an empty result gives "(0)".
                    try {
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject jsonObject = new JSONObject(result);//这里的result是拉起授权页失败的错误信息
                            if (jsonObject.has("innerCode")) {
                                innerCode = jsonObject.getInt("innerCode");
                            }
                            // A missing or empty innerDesc yields an empty text rather than the
                            // raw JSON.
                            if (jsonObject.has("innerDesc") && !TextUtils.isEmpty(jsonObject.getString("innerDesc"))) {
                                innerDesc = jsonObject.getString("innerDesc");
                            } else {
                                innerDesc = "";
                            }
                        } else {
                            innerDesc = "";
                        }
                    } catch (Exception e) {
                        // After a parse failure the toast shows the raw result together with any
                        // code read before the error.
                        Log.d("@@", "getOpenLoginAuthStatus: " + e.getMessage());
                    }
                    AbScreenUtils.showToast(reactContext.getApplicationContext(), innerDesc + "(" + innerCode + ")");
                }
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                if (callback != null) {
                    callback.invoke(code, result);
                }
                // Runs after every login result, success or not, so the auth page is always closed
                // once a result arrives.
                OneKeyLoginManager.getInstance().finishAuthActivity();
            }
        });
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name through NativeModules.
        return "YjpComShanyan";
    }
}
