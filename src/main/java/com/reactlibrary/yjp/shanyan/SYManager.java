/*
 * Static wrapper over the ShanYan OneKeyLoginManager singleton for one-key phone login. It
 * initialises the SDK with an app ID, pre-fetches phone info, then applies a UI config and opens
 * the authorisation page. Results reach callers through the two nested listener interfaces, while
 * the initialisation status is only logged. setAuthThemeConfig applies the theme before opening
 * the page, so the config passed in is the one used for that launch.
 */
package com.reactlibrary.yjp.shanyan;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import org.json.JSONObject;

public class SYManager {
    public static void initShanyanSDK(Context context, String appId) {
        OneKeyLoginManager.getInstance().init(context, appId, new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                // The init result is only logged and not passed back, so callers have no signal to
                // wait on before calling getPhoneInfo.
                Log.e("VVV", "初始化： code==" + code + "   result==" + result);
            }
        });
    }

    public static void getPhoneInfo(OnGetPhoneInfoListener listener) {
        OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
            @Override
            public void getPhoneInfoStatus(int code, String result) {
                Log.e("VVV", "预取号： code==" + code + "   result==" + result);
                // A null listener is allowed; the result is then only logged.
                if (listener != null) {
                    listener.getPhoneInfoStatus(code, result);
                }
            }
        });
    }

    public static void setAuthThemeConfig(final Context context,
                                          ShanYanUIConfig uiConfig,
                                          final OnOneKeyLoginListener listener) {
        //设置授权页样式
        OneKeyLoginManager.getInstance().setAuthThemeConfig(uiConfig);
        //闪验SDK拉起授权页
        OneKeyLoginManager.getInstance().openLoginAuth(false, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int _code, String _result) {
                // This method treats 1000 as a successful launch. Any other code shows a toast
                // built from the JSON result.
                if (1000 == _code) {
                    Log.e("VVV", "拉起授权页成功：" + " _code==" + _code + "   _result==" + _result);
                } else {
                    Log.e("VVV", "拉起授权页失败：" + " _code==" + _code + "   _result==" + _result);
                    int innerCode = 0;
                    String innerDesc = "";
                    // For example, a result of {"innerCode":5,"innerDesc":"timeout"} shows the
                    // toast "timeout(5)", and an empty result shows "(0)".
                    try {
                        if (!TextUtils.isEmpty(_result)) {
                            JSONObject msg = new JSONObject(_result);
                            if (msg.has("innerCode")) {
                                innerCode = msg.getInt("innerCode");
                            }
                            if (msg.has("innerDesc") && !TextUtils.isEmpty(msg.getString("innerDesc"))) {
                                innerDesc = msg.getString("innerDesc");
                            }
                        }

                    } catch (Exception e) {
                        Log.d("@@", "getOpenLoginAuthStatus: " + e.getMessage());
                        //解析失败时提示原始结果
                        innerDesc = _result;
                    }
                    // When parsing fails, innerCode keeps 0 unless it was read before the
                    // exception, so an unparseable result shows as its raw text followed by "(0)".
                    AbScreenUtils.showToast(context.getApplicationContext(), innerDesc + "(" + innerCode + ")");
                }
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int _code, String _result) {
                // The caller's listener gets every login outcome, success or failure, before the
                // authorisation page is closed on the next line.
                if (listener != null) {
                    listener.oneKeyLoginStatus(_code, _result);
                }
                OneKeyLoginManager.getInstance().finishAuthActivity();
            }
        });
    }

    public interface OnOneKeyLoginListener {
        void oneKeyLoginStatus(int _code, String _result);
    }

    public interface OnGetPhoneInfoListener {
        void getPhoneInfoStatus(int code, String result);
    }
}
