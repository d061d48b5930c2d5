/*
 * Route settings that Gson parses from the "intentData" JSON extra set by ARouterModule, and that
 * toJsonString turns back into JSON.
 */
package com.selrara.yrouter;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;

public class IntentDataVo implements Serializable {

    /**
     * Gson fills only fields whose names match keys in the route map and ignores other keys;
     * absent booleans stay false and absent objects stay null.
     */
    public String nextActivityName ;
    public String componentName;
    public String jsName ;
    public String pageTitle ;
    public String pageName ;
    public boolean animation ;
    public boolean hideTopBar;
    public boolean hideBottomBar;
    public boolean hideBack;
    public boolean isHideSoftKeyboard;
    public boolean resumeRefresh = false;
    public TopBarProps topBarProps;
    public StatusBarProps statusBarProps;
    public boolean backFinish;

    @Override
    public String toString() {
        return "IntentDataVo{" +
                "nextActivityName='" + nextActivityName + '\'' +
                ", componentName='" + componentName + '\'' +
                ", jsName='" + jsName + '\'' +
                ", pageTitle='" + pageTitle + '\'' +
                ", pageName='" + pageName + '\'' +
                ", animation=" + animation +
                ", hideTopBar=" + hideTopBar +
                ", hideBottomBar=" + hideBottomBar +
                ", hideBack=" + hideBack +
                ", resumeRefresh=" + resumeRefresh +
                ", topBarProps=" + topBarProps +
                ", backFinish=" + backFinish +
                ", isHideSoftKeyboard=" + isHideSoftKeyboard +
                ", statusBarProps=" + statusBarProps +
                '}';
    }

    public String toJsonString() {
        // Gson's default settings leave null fields out of the output.
        return new Gson().toJson(this);
    }

    public static IntentDataVo newIntentDataVo(Intent intent) {
        // Yields null when the intent has no "intentData" extra, since Gson returns null for a
        // null string.
        return new Gson().fromJson(
                intent.getStringExtra("intentData"),
                new TypeToken<IntentDataVo>() {
                }.getType());
    }
}
