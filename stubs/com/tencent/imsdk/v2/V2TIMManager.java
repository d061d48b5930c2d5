// Stands in for the IM service's client SDK (a vendor service outside this machine): one in-process
// bus that keeps the login and the message listeners; the agent side hands a custom message to the
// logged-in user with sendC2CCustomMessage.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;

public class V2TIMManager {
    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMMessageManager MESSAGE_MANAGER = new V2TIMMessageManager();
    private boolean initialized;
    private String loginUser;

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGE_MANAGER;
    }

    public synchronized boolean initSDK(Context context, int sdkAppId) {
        initialized = context != null;
        return initialized;
    }

    public synchronized void unInitSDK() {
        initialized = false;
        loginUser = null;
        MESSAGE_MANAGER.listeners.clear();
    }

    public synchronized void login(String userID, String userSig, V2TIMCallback callback) {
        // Any non-empty userSig logs in; the stub never checks it, unlike the real service.
        if (!initialized || TextUtils.isEmpty(userID) || TextUtils.isEmpty(userSig)) {
            callback.onError(6013, initialized ? "invalid userID or userSig" : "sdk not initialized");
            return;
        }
        loginUser = userID;
        callback.onSuccess();
    }

    public synchronized void logout(V2TIMCallback callback) {
        loginUser = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized String getLoginUser() {
        return loginUser;
    }

    public synchronized V2TIMMessage sendC2CCustomMessage(byte[] customData, String userID,
                                                          V2TIMValueCallback<V2TIMMessage> callback) {
        final V2TIMMessage message = new V2TIMMessage(new V2TIMCustomElem(customData));
        // Delivery reaches only listeners in this process, and only for the logged-in user.
        if (loginUser == null || !loginUser.equals(userID)) {
            if (callback != null) callback.onError(6014, "user not logged in: " + userID);
            return message;
        }
        final ArrayList<V2TIMAdvancedMsgListener> targets = new ArrayList<>(MESSAGE_MANAGER.listeners);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (V2TIMAdvancedMsgListener listener : targets) {
                    listener.onRecvNewMessage(message);
                }
            }
        });
        if (callback != null) callback.onSuccess(message);
        return message;
    }
}
