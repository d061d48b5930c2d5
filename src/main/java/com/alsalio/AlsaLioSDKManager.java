/*
 * Keeps one shared instance that holds the application context and merchant code from init, the
 * host's UI settings and click callbacks, and the customer's IM account. doEntryChat packs the
 * merchant info, request config and optional first message into an Intent for ChatActivity.
 * initConfig posts the request config, adding the code and appInfo, stores the returned
 * CustomerImConfig in initMode, then initializes the IM SDK and logs in. loginOrOut and
 * getUnreadMessageNum reuse that stored account, so they only work after initConfig has succeeded,
 * and init must come first because initConfig sends the code and imLogin uses the context.
 */
package com.alsalio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alsalio.activity.ChatActivity;
import com.alsalio.callback.ALSALIOException;
import com.alsalio.callback.IAlsaLioCallBack;
import com.alsalio.callback.IFunctionItemClickCallBack;
import com.alsalio.callback.IInitCallBack;
import com.alsalio.callback.IMSendProductClickBack;
import com.alsalio.callback.INavigationItemClickCallBack;
import com.alsalio.callback.ITitleBarClickListener;
import com.alsalio.emotion.LQREmotionKit;
import com.alsalio.model.AppInfo;
import com.alsalio.model.FunctionMode;
import com.alsalio.model.MerchantInfo;
import com.alsalio.model.NavigationMode;
import com.alsalio.muchat.HttpCallBack;
import com.alsalio.muchat.HttpFacade;
import com.alsalio.muchat.bean.CustomerImConfig;
import com.alsalio.muchat.bean.RQConfig;
import com.alsalio.muchat.bean.RQInitMessage;
import com.alsalio.util.GsonTools;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry of the customer-service chat: init with the merchant code, then doEntryChat. The chat
 * configures itself through initConfig; the host's settings and callbacks are kept here. Every
 * callback arrives on the main thread.
 */
public class AlsaLioSDKManager {
    /**
     * Created once when the class loads; every caller shares these fields, which the setters
     * overwrite in place.
     */
    private static final AlsaLioSDKManager INSTANCE = new AlsaLioSDKManager();
    /**
     * Null until init runs; imLogin hands it to the IM SDK's initSDK.
     */
    private Context context;
    /**
     * Sent as the "code" property of every config request.
     */
    private String code;
    private AppInfo appInfo;
    /**
     * Final and created once; each successful initConfig replaces the CustomerImConfig stored in
     * it.
     */
    private final InitMode initMode = new InitMode();
    /**
     * There is no setter, so hosts change the flags on this object through getFunctionConfig.
     */
    private final FunctionConfig functionConfig = new FunctionConfig();
    private ThemeConfig themeConfig;
    private List<FunctionMode> extraFunctions;
    private List<NavigationMode> navigationModes;
    private IFunctionItemClickCallBack functionItemClickCallBack;
    private IMSendProductClickBack sendProductClickBack;
    private INavigationItemClickCallBack navigationItemClickCallBack;
    private ITitleBarClickListener titleBarClickListener;

    public static AlsaLioSDKManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String code) {
        // The application context is kept so that an Activity passed in is not held by the static
        // instance.
        this.context = context.getApplicationContext();
        this.code = code;
        LQREmotionKit.init(this.context);
    }

    public Context getContext() {
        return context;
    }

    public String getCode() {
        return code;
    }

    /**
     * Sends no initial message, so the "RQInitMessage" extra is null.
     */
    public void doEntryChat(Context context, MerchantInfo merchantInfo, RQConfig rqConfig) {
        doEntryChat(context, merchantInfo, rqConfig, null);
    }

    /**
     * The three objects travel as Intent extras under these string keys, so the chat screen must
     * read them back under the same names.
     */
    public void doEntryChat(Context context, MerchantInfo merchantInfo, RQConfig rqConfig, RQInitMessage initMessage) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("MerchantInfo", merchantInfo);
        intent.putExtra("RQConfig", rqConfig);
        intent.putExtra("RQInitMessage", initMessage);
        // startActivity from a context that is not an Activity, such as the application context,
        // needs FLAG_ACTIVITY_NEW_TASK, otherwise Android rejects the call.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Asks the server for the customer's IM account (im/config), keeps it and logs in to IM.
     */
    public void initConfig(RQConfig rqConfig, final IInitCallBack callBack) {
        // The body is the RQConfig serialized by Gson, or an empty object when it is null; "code"
        // is added afterwards and overwrites a field of the same name. For example, if the config
        // serializes to {"a":1} and the code is "m1", the body is {"a":1,"code":"m1"}.
        JsonObject params = rqConfig == null ? new JsonObject()
                : JsonParser.parseString(GsonTools.objectToJson(rqConfig)).getAsJsonObject();
        params.addProperty("code", code);
        // appInfo is nested as a JSON object, and only when the host set it before this call.
        if (appInfo != null) {
            params.add("appInfo", JsonParser.parseString(GsonTools.objectToJson(appInfo)));
        }
        HttpFacade.getInstance().post("config", params, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                // Only the envelope's data field is read; when parsing gives nothing or data is
                // missing, the call fails with serverExp and initMode keeps its previous account.
                ConfigResult result = GsonTools.jsonToBean(response, ConfigResult.class);
                if (result == null || result.data == null) {
                    callBack.failed(new ALSALIOException(ALSALIOException.ErrCode.serverExp));
                    return;
                }
                // Stored before the login is tried, so if the login fails, loginOrOut(true) can
                // retry with the same account.
                initMode.setCustomerImConfig(result.data);
                imLogin(result.data, callBack);
            }

            @Override
            public void onSuccessFail(String msg) {
                // A failure reported by the server keeps its message and is tagged serverErr; a
                // transport failure in onFail goes to the caller unchanged.
                callBack.failed(new ALSALIOException(msg, ALSALIOException.ErrCode.serverErr));
            }

            @Override
            public void onFail(Throwable ex) {
                callBack.failed(ex);
            }
        });
    }

    /**
     * The Gson target for the config response; Gson skips every field of the response except data.
     */
    private static class ConfigResult {
        CustomerImConfig data;
    }

    /**
     * The IM SDK is initialized with the account's app id on every call, and then the login is
     * made with its user id and signature; a null callBack is allowed here.
     */
    private void imLogin(CustomerImConfig config, final IInitCallBack callBack) {
        V2TIMManager.getInstance().initSDK(context, config.getSdkAppId());
        V2TIMManager.getInstance().login(config.getUserId(), config.getUserSig(), new V2TIMCallback() {
            @Override
            public void onSuccess() {
                if (callBack != null) callBack.success();
            }

            @Override
            public void onError(int code, String desc) {
                if (callBack != null) callBack.failed(new ALSALIOException(desc, ALSALIOException.ErrCode.imErr));
            }
        });
    }

    /**
     * false logs out of IM, true logs in again with the kept account (none: nothing happens).
     */
    public void loginOrOut(boolean login, final IInitCallBack callBack) {
        if (login) {
            if (initMode.getCustomerImConfig() != null) {
                imLogin(initMode.getCustomerImConfig(), callBack);
            }
            return;
        }
        // Logging out leaves initMode's account in place, so a later loginOrOut(true) can log in
        // again without a new initConfig.
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                if (callBack != null) callBack.success();
            }

            @Override
            public void onError(int code, String desc) {
                if (callBack != null) callBack.failed(new ALSALIOException(desc, ALSALIOException.ErrCode.imErr));
            }
        });
    }

    /**
     * This asks the IM SDK for its current login user, so the answer does not depend on whether
     * initConfig has run.
     */
    public boolean isLogined() {
        return V2TIMManager.getInstance().getLoginUser() != null;
    }

    /**
     * The number of agent messages the last chat's customer has not read.
     */
    public void getUnreadMessageNum(final IAlsaLioCallBack<Long> callBack) {
        // Without an account from a successful initConfig, no request is made and the caller gets
        // noChat at once.
        CustomerImConfig config = initMode.getCustomerImConfig();
        if (config == null) {
            callBack.failed(new ALSALIOException(ALSALIOException.ErrCode.noChat));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // The customer is identified by the IM user id the config call returned.
        params.put("customerId", config.getUserId());
        HttpFacade.getInstance().post("unread", params, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                // data is a primitive long, so a body without it parses as 0 and still counts as
                // success; only a null parse result is reported as an error.
                UnreadResult result = GsonTools.jsonToBean(response, UnreadResult.class);
                if (result == null) {
                    onFail(null);
                } else {
                    callBack.success(result.data);
                }
            }

            @Override
            public void onSuccessFail(String msg) {
                // A server failure message and an unparsable body both end in onFail, so the
                // caller sees serverErr without the message text.
                onFail(null);
            }

            @Override
            public void onFail(Throwable ex) {
                callBack.failed(new ALSALIOException(ALSALIOException.ErrCode.serverErr));
            }
        });
    }

    private static class UnreadResult {
        long data;
    }

    /**
     * Read only by the next initConfig; a chat that is already configured does not change.
     */
    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * The live object is returned, so changes made by callers affect the shared chat state.
     */
    public InitMode getInitMode() {
        return initMode;
    }

    public FunctionConfig getFunctionConfig() {
        return functionConfig;
    }

    public ThemeConfig getThemeConfig() {
        return themeConfig;
    }

    public void setThemeConfig(ThemeConfig themeConfig) {
        this.themeConfig = themeConfig;
    }

    public List<FunctionMode> getExtraFunctions() {
        return extraFunctions;
    }

    /**
     * The list reference is kept as given, so later changes the host makes to that list show up in
     * the chat.
     */
    public void setExtraFunctions(List<FunctionMode> extraFunctions) {
        this.extraFunctions = extraFunctions;
    }

    public List<NavigationMode> getNavigationModes() {
        return navigationModes;
    }

    public void setNavigationModes(List<NavigationMode> navigationModes) {
        this.navigationModes = navigationModes;
    }

    /**
     * The click callbacks stay referenced by the static instance until they are replaced, for
     * example with null.
     */
    public IFunctionItemClickCallBack getFunctionItemClickCallBack() {
        return functionItemClickCallBack;
    }

    public void setFunctionItemClickCallBack(IFunctionItemClickCallBack functionItemClickCallBack) {
        this.functionItemClickCallBack = functionItemClickCallBack;
    }

    public IMSendProductClickBack getSendProductClickBack() {
        return sendProductClickBack;
    }

    public void setSendProductClickBack(IMSendProductClickBack sendProductClickBack) {
        this.sendProductClickBack = sendProductClickBack;
    }

    public INavigationItemClickCallBack getNavigationItemClickCallBack() {
        return navigationItemClickCallBack;
    }

    public void setNavigationItemClickCallBack(INavigationItemClickCallBack navigationItemClickCallBack) {
        this.navigationItemClickCallBack = navigationItemClickCallBack;
    }

    public ITitleBarClickListener getITitleBarClickListener() {
        return titleBarClickListener;
    }

    public void setITitleBarClickListener(ITitleBarClickListener titleBarClickListener) {
        this.titleBarClickListener = titleBarClickListener;
    }
}
