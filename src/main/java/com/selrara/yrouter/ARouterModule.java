/*
 * Routes between native screens for React Native code and carries route params and results across
 * them. routeTo starts the activity named in nextActivityName for a result. It passes the route
 * map as JSON in the "intentData" extra and leaves the promise and a parsed IntentDataVo in
 * DataHolder. popActivity finishes activities from ExitApplication's list and can hand data back,
 * either through setIntentData on the page below or as a result set on topActivity.
 * onActivityResult then settles the promise found on topActivity.
 */
package com.selrara.yrouter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.selrara.ymainpage.MainPageActivity;
import com.selrara.ymainpage.NormalMainPageActivity;

import java.util.ArrayList;
import java.util.List;

public class ARouterModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    public static final String MODULE_NAME = "YRouterModule";
    /**
     * Extra key under which setResultData stores the result JSON and onActivityResult reads it.
     */
    public static final String INTEXT_DATA = "intent_data";
    /**
     * Shared with YMainPageModule, whose onActivityResult also checks it.
     */
    public static final int REQUEST_CODE = 122;
    /**
     * Set by popActivity to the activity whose result is set, and cleared after every REQUEST_CODE
     * result.
     */
    Activity topActivity;

    public ARouterModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void routeTo(ReadableMap routeParam, Promise promise) {

        if (getCurrentActivity() == null) {
            promise.reject("1", "activity is Null");
            return;
        }
        String exactRouteParam = new Gson().toJson(routeParam.toHashMap());
        Intent intent = new Intent();
        // nextActivityName must be a full class name; setClassName does not check it, so a wrong
        // name fails only when the activity is started.
        intent.setClassName(getCurrentActivity(), routeParam.getString("nextActivityName"));
        intent.putExtra("intentData", exactRouteParam);
        // Each routeTo overwrites the promise and IntentDataVo in DataHolder, so only the latest
        // route's values are kept there.
        DataHolder.getInstance().setPromise(promise);
        DataHolder.getInstance().setIntentData(IntentDataVo.newIntentDataVo(intent));
        getCurrentActivity().startActivityForResult(intent, REQUEST_CODE);
    }

    @ReactMethod
    public void routeToLogin(ReadableMap routeParam) {

        if (getCurrentActivity() == null) {
            return;
        }
        String exactRouteParam = new Gson().toJson(routeParam.toHashMap());
        Intent intent = new Intent();
        intent.setClassName(getCurrentActivity(), routeParam.getString("nextActivityName"));
        intent.putExtra("intentData", exactRouteParam);
        // NEW_TASK with CLEAR_TASK finishes every activity in the task, leaving the started one
        // alone.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getCurrentActivity().startActivity(intent);
    }

    @ReactMethod
    public void popActivity(ReadableMap routeParam) {
        if (getCurrentActivity() == null) {
            return;
        }
        List<Activity> activityList = ExitApplication.getInstance().getActivityList();
        List<Activity> waitKill = new ArrayList<>();
        // popLevel counts back from the end of the list; with [A, B, C, D] and popLevel 2,
        // topActivity is C and waitKill is [D, C].
        if (routeParam.hasKey("popLevel")) {
            int level = routeParam.getInt("popLevel");
            // A popLevel larger than the list finishes nothing and leaves topActivity as it was.
            if (level <= activityList.size()) {
                topActivity = activityList.get(activityList.size() - level);
                for (int j = 0; j < activityList.size(); j++) {
                    if (j >= activityList.size() - level) {
                        waitKill.add(0, activityList.get(j));
                    }
                }
            }
        } else {
            // Without popLevel only the current activity is finished, and it becomes topActivity.
            topActivity = getCurrentActivity();
            waitKill.add(0, topActivity);
        }

        if (routeParam.hasKey("callbackParam")) {
            if (activityList.size() > 1) {
                // The receiver is the second newest entry whatever popLevel is, and must be one of
                // the three types below for the data to be passed.
                Activity nextActiviry = activityList.get(activityList.size() - 2);
                if (nextActiviry instanceof MainPageActivity) {
                    // index defaults to 0, and the whole route map, not only callbackParam, is
                    // passed as JSON.
                    int index = routeParam.hasKey("index") ? routeParam.getInt("index") : 0;
                    ((MainPageActivity) nextActiviry).setIntentData(new Gson().toJson(routeParam.toHashMap()), index);
                } else if (nextActiviry instanceof NormalMainPageActivity) {
                    int index = routeParam.hasKey("index") ? routeParam.getInt("index") : 0;
                    ((NormalMainPageActivity) nextActiviry).setIntentData(new Gson().toJson(routeParam.toHashMap()), index);
                } else if (nextActiviry instanceof YReactNativeActivity) {
                    ((YReactNativeActivity) nextActiviry).setIntentData(new Gson().toJson(routeParam.toHashMap()));
                }
            }
        } else {
            // callBack is honoured only when callbackParam is absent.
            if (routeParam.hasKey("callBack")) {
                setResultData(routeParam);
            }

        }
        // Finishing comes after setResult because a result set after finish is not delivered.
        if (waitKill.size() > 0) {
            for (Activity activity : waitKill) {
                activity.finish();
            }
        }
    }

    /**
     * Does nothing while topActivity is null; the whole route map becomes the result JSON.
     */
    private void setResultData(ReadableMap routeParam) {
        if (topActivity != null) {
            String json = new Gson().toJson(routeParam.toHashMap());
            Intent intent = new Intent();
            intent.putExtra(INTEXT_DATA, json);
            topActivity.setResult(Activity.RESULT_OK, intent);
        }
    }

    @ReactMethod
    public void setBackPressPromise(Promise promise) {
        // Only a YBaseActivity can hold the promise; with any other activity or none, the line
        // throws and the call is ignored.
        try {
            ((YBaseActivity) getCurrentActivity()).backPressPromise = promise;
        } catch (Exception e) {

        }

    }

    @ReactMethod
    public void setKeyUpPromise(Promise promise) {
        // Same rule as setBackPressPromise, applied to keyUpPromise.
        try {
            ((YBaseActivity) getCurrentActivity()).keyUpPromise = promise;
        } catch (Exception e) {

        }

    }


    @ReactMethod
    public void renderJs(Callback callback, Callback errorCallback) {
        Activity currentActivity;
        try {
            currentActivity = getCurrentActivity();
            if (currentActivity == null) {
                errorCallback.invoke("activity is Null");
            } else {
                // Returns the route JSON that routeTo or routeToLogin put in the front activity's
                // intent, or null if it has none.
                callback.invoke(currentActivity.getIntent().getStringExtra("intentData"));
            }
        } catch (Exception e) {
            errorCallback.invoke(e.getMessage());
        }
    }


    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(final Activity activity, final int requestCode, int resultCode,
                                 final Intent data) {
        // The promise is taken from topActivity as set by popActivity; topActivity is let go once
        // its result is handled, so a later page's result does not settle a closed page's promise.
        if (requestCode == REQUEST_CODE) {
            Promise promise = null;
            if (topActivity instanceof YBaseActivity) {
                promise = ((YBaseActivity) topActivity).promise;
            } else if (topActivity instanceof MainPageActivity) {
                promise = ((MainPageActivity) topActivity).promise;
            }
            if (resultCode == Activity.RESULT_OK && promise != null) {
                try {
                    if (data != null) {
                        String json = data.getStringExtra(INTEXT_DATA);
                        if (json != null && !TextUtils.isEmpty(json.trim())) {
                            // Same rewrite as in YMainPageModule: "back" becomes
                            // "{\"back\":\"back\"}".
                            if (json.equals("back")) {
                                WritableMap writableMap = Arguments.createMap();
                                writableMap.putString("back", "back");
                                json = new Gson().toJson(writableMap.toHashMap());
                            }
                        }
                        promise.resolve(json);
                    } else {
                        // A RESULT_OK with no data intent still resolves, with null.
                        promise.resolve(null);
                    }
                    if (topActivity instanceof YBaseActivity) {
                        ((YBaseActivity) topActivity).promise = null;
                    } else if (topActivity instanceof MainPageActivity) {
                        ((MainPageActivity) topActivity).promise = null;
                    }
                } catch (Exception e) {
                }
            }
            topActivity = null;
        }
    }
}
