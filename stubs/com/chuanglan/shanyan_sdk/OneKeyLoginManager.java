// Stands in for the one-key-login SDK (not served), a sign-in service: no operator is contacted. 1000 means
// done; a failure reports its own code with {"innerCode": n, "innerDesc": reason}. The sign-in page is
// LoginAuthActivity, whose login hands out a one-time token of its own.
package com.chuanglan.shanyan_sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class OneKeyLoginManager {
    public static final int CODE_OK = 1000;
    public static final int CODE_FAILED = 1023;
    public static final int CODE_CANCELED = 1011;

    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private Context context;
    private ShanYanUIConfig config;
    private OneKeyLoginListener loginListener;
    private Activity page;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    static String result(int innerCode, String innerDesc) {
        try {
            return new JSONObject().put("innerCode", innerCode).put("innerDesc", innerDesc).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void init(Context context, String appId, InitListener listener) {
        if (TextUtils.isEmpty(appId)) {
            this.context = null;
            listener.getInitStatus(CODE_FAILED, result(1, "appId为空"));
            return;
        }
        this.context = context.getApplicationContext();
        listener.getInitStatus(CODE_OK, result(0, "初始化成功"));
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        if (context == null) {
            listener.getPhoneInfoStatus(CODE_FAILED, result(2, "未初始化"));
            return;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
            listener.getPhoneInfoStatus(CODE_FAILED, result(3, "SIM卡未就绪"));
            return;
        }
        try {
            listener.getPhoneInfoStatus(CODE_OK, new JSONObject().put("operator", operator(tm))
                    .put("operatorCode", tm.getSimOperator()).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String operator(TelephonyManager tm) {
        return tm.getSimOperatorName() == null ? "" : tm.getSimOperatorName();
    }

    public void setAuthThemeConfig(ShanYanUIConfig config) {
        this.config = config;
    }

    /**
     * The finish flag is ignored: the page stays open after a login until finishAuthActivity or
     * Back closes it, whereas the SDK uses this flag to close its page by itself after a login.
     */
    public void openLoginAuth(boolean finish, OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        if (context == null) {
            openListener.getOpenLoginAuthStatus(CODE_FAILED, result(2, "未初始化"));
            return;
        }
        if (config == null) {
            openListener.getOpenLoginAuthStatus(CODE_FAILED, result(4, "未设置授权页样式"));
            return;
        }
        this.loginListener = loginListener;
        context.startActivity(new Intent(context, LoginAuthActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        openListener.getOpenLoginAuthStatus(CODE_OK, result(0, "拉起授权页成功"));
    }

    public void finishAuthActivity() {
        if (page != null) {
            page.finish();
        }
    }

    ShanYanUIConfig config() {
        return config;
    }

    void pageShown(Activity activity) {
        page = activity;
    }

    void pageGone(Activity activity) {
        if (page == activity) {
            page = null;
        }
    }

    void login() {
        if (loginListener != null) {
            loginListener.getOneKeyLoginStatus(CODE_OK, "{\"token\":\"" + UUID.randomUUID() + "\"}");
        }
    }

    void cancel() {
        if (loginListener != null) {
            loginListener.getOneKeyLoginStatus(CODE_CANCELED, result(5, "用户取消登录"));
        }
    }
}
