/*
 * Lets React Native code open a tabbed main page, switch or rebuild its tabs, and read back the
 * tab list and params it was started with. The JS array and map are serialized with Gson into the
 * "tabs" and "param" intent extras, and renderJs later returns them as raw JSON strings to the
 * page's own JS. The module registers itself for activity results in its constructor. When a
 * result with ARouterModule.REQUEST_CODE arrives, it settles a promise held by the activity in
 * front.
 */
package com.selrara.ymainpage.bridge;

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
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.selrara.ymainpage.MainPageActivity;
import com.selrara.ymainpage.NormalMainPageActivity;
import com.selrara.yrouter.ARouterModule;
import com.selrara.yrouter.YBaseActivity;

/**
 * React Native bridge module that opens the tabbed main page and hands its tab list and params to
 * the JS side; it also listens for activity results so routeTo's request code can resolve a pending
 * promise.
 */
public class YMainPageModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    public static final String MODULE_NAME = "YMainPageModule";
    /**
     * Set only by directToMainTab when a MainPageActivity is in front, and holds that instance
     * afterwards.
     */
    public MainPageActivity curMainActiviry;

    public YMainPageModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Registering here means onActivityResult and onNewIntent are called for activities of
        // this React context, not just ones this module started.
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void directToMain(ReadableArray objects, ReadableMap params, Promise promise) {
        // With no current activity the promise is rejected with code "1" and nothing is started.
        if(getCurrentActivity() == null ){
            promise.reject("1", "activity is Null");
            return;
        }
        Intent intent = null;
        // Only the presence of the key matters: a params map of {isSubTabs: false} still opens
        // NormalMainPageActivity.
        if(params.hasKey("isSubTabs")){
            intent= new Intent(getCurrentActivity(), NormalMainPageActivity.class);
        } else {
            intent= new Intent(getCurrentActivity(), MainPageActivity.class);
        }
        intent.putExtra("tabs", new Gson().toJson(objects.toArrayList()));
        // Numbers from toHashMap are doubles, so a params map of {index: 2} is stored as
        // "{\"index\":2.0}".
        intent.putExtra("param", new Gson().toJson(params.toHashMap()));
        // The promise resolves once the main page is started.
        getCurrentActivity().startActivity(intent);
        promise.resolve(null);
    }

    @ReactMethod
    public void updateMainTabs(ReadableArray objects){
        // Nothing happens unless a MainPageActivity is in front, so a NormalMainPageActivity's
        // tabs are not touched.
        if(getCurrentActivity() == null ){
            return;
        }

        // The string is stored before UPDATE_TAB is sent because the message is empty and carries
        // no tab data of its own.
        if(getCurrentActivity() instanceof MainPageActivity){
            ((MainPageActivity)getCurrentActivity()).setTabsString(new Gson().toJson(objects.toArrayList()));
            ((MainPageActivity)getCurrentActivity()).handler.sendEmptyMessage(MainPageActivity.UPDATE_TAB);
        }
    }


    @ReactMethod
    public void directToMainTab(ReadableMap map) {
        // When a main page is already in front it switches tab in place; otherwise a new
        // MainPageActivity is started with only "param", so its "tabs" extra is absent; with no
        // activity at all nothing happens.
        if(getCurrentActivity() instanceof MainPageActivity ){
            curMainActiviry = (MainPageActivity)getCurrentActivity();
            // The whole map goes across as one JSON string; the page in front switches tab without
            // a new activity being started.
            curMainActiviry.directToTab(new Gson().toJson(map.toHashMap()));
        } else if (getCurrentActivity() instanceof NormalMainPageActivity) {
            ((NormalMainPageActivity) getCurrentActivity()).directToTab(new Gson().toJson(map.toHashMap()));
        } else if (getCurrentActivity() != null) {
            Intent intent= new Intent(getCurrentActivity(), MainPageActivity.class);
            intent.putExtra("param", new Gson().toJson(map.toHashMap()));
            getCurrentActivity().startActivity(intent);
        }
    }



    @ReactMethod
    public void renderJs(Callback callback,Callback errorCallback) {
        Activity currentActivity;
        try {
            // Both extras come from whichever activity is in front at call time; "tabs" is null
            // when the page was opened by directToMainTab.
            currentActivity = getCurrentActivity();
            if (currentActivity == null) {
                errorCallback.invoke("activity is Null");
            }else {
                callback.invoke(currentActivity.getIntent().getStringExtra("tabs"),currentActivity.getIntent().getStringExtra("param"));
            }
        }catch (Exception e) {
            // Exceptions raised while reading the intent reach JS through errorCallback as their
            // message text.
            errorCallback.invoke(e.getMessage());
        }
    }


    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(final Activity activity, final int requestCode, int resultCode,
                                 final Intent data) {
        // routeTo starts its screens with ARouterModule.REQUEST_CODE, so both modules receive the
        // same result.
        if (requestCode == ARouterModule.REQUEST_CODE) {
            // The promise is looked up on the activity in front when the result arrives, checking
            // YBaseActivity before MainPageActivity.
            Promise promise = null;
            if (getCurrentActivity() instanceof YBaseActivity) {
                promise = ((YBaseActivity) getCurrentActivity()).promise;
            } else if (getCurrentActivity() instanceof MainPageActivity) {
                promise = ((MainPageActivity) getCurrentActivity()).promise;
            }
            // Unlike ARouterModule, a result with a null data intent resolves nothing here.
            if (resultCode == Activity.RESULT_OK && promise != null && data != null) {
                try {
                    String json = data.getStringExtra("intent_data");
                    if (json != null && !TextUtils.isEmpty(json.trim())) {
                        // A plain "back" result is rewritten to "{\"back\":\"back\"}"; any other
                        // string, blank or null included, is resolved unchanged.
                        if (json.equals("back")) {
                            WritableMap writableMap = Arguments.createMap();
                            writableMap.putString("back", "back");
                            json = new Gson().toJson(writableMap.toHashMap());
                        }
                    }
                    promise.resolve(json);
                } catch (Exception e) {
                }
            }
        }
    }
}
