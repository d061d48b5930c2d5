/*
 * Hosts one React Native component inside the base activity's layout. Its setup comes from a JSON
 * "intentData" extra, parsed into IntentDataVo. onCreate applies the title, bar colours and
 * keyboard flag, then mounts the component on the application's ReactInstanceManager. The
 * lifecycle callbacks forward pause, resume, destroy and activity results to that manager. Back
 * and key events go to React Native, to pending JS promises or to the parent activity.
 * setIntentData and onStart push new props to the mounted root view; setIntentData does so through
 * a Handler.
 */
package com.selrara.yrouter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrara.reactlibrary.R;
import com.selrara.yutil.StatusBarUtil;

public class YReactNativeActivity extends YBaseActivity implements DefaultHardwareBackBtnHandler {

    private ReactInstanceManager mReactInstanceManager;
    /**
     * Set in onCreate and set to null in onDestroy; updateProps and onStart assume it is still
     * mounted.
     */
    private ReactRootView mReactRootView;
    public static final String PARAM_TITLE = "param_title";
    public static final String PARAM_SHOW_BACK = "param_show_back";
    public static final String PARAM_PAGE_NAME = "param_page_name";
    /**
     * When true, the back key asks ExitApplication whether to leave the app instead of only
     * closing this screen.
     */
    public boolean backFinish;
    /**
     * When true, every onStart after the first re-applies the intent extras as props.
     */
    public boolean needUpdate;
    /**
     * Defaults to "index" and is replaced only by a non-empty jsName in onCreate.
     */
    public String jSMainModulePath = "index";

    /**
     * Replaces the root view's whole props bundle, so the component re-renders with exactly this
     * bundle.
     */
    public void updateProps(Bundle property) {
        mReactRootView.setAppProperties(property);
    }

    private static final int WHAT_EMPTY = 0x1234;
    /**
     * Holds the props built by the latest setIntentData call until the handler delivers them.
     */
    private Bundle bundleData;

    /**
     * Posting through this handler defers updateProps to a later message, and repeated posts
     * collapse because setIntentData removes any pending one first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_EMPTY) {
                updateProps(bundleData);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_react_native);
        // The "intentData" extra is required, because Gson returns null for a null string and the
        // next field access would then throw NullPointerException.
        String intentData = getIntent().getStringExtra("intentData");
        Gson gson = new Gson();
        IntentDataVo intentDataVo = gson.fromJson(intentData, new TypeToken<IntentDataVo>() {
        }.getType());
        initTitle(intentDataVo.pageTitle);
        if (intentDataVo.isHideSoftKeyboard)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        needUpdate = intentDataVo.resumeRefresh;
        backFinish = intentDataVo.backFinish;
        // INVISIBLE hides the button but keeps its space in the bar.
        showBackBtn(intentDataVo.hideBack ? View.INVISIBLE : View.VISIBLE);
        if (intentDataVo.hideTopBar)
            hideTitleBar();

        if (intentDataVo.jsName != null && !intentDataVo.jsName.isEmpty()) {
            jSMainModulePath = intentDataVo.jsName;
        }

        // The manager belongs to YApplication, so every instance of this activity attaches to the
        // same manager instead of creating one.
        YApplication app = (YApplication) getApplication();
        mReactRootView = (ReactRootView) findViewById(R.id.react_view);
        mReactInstanceManager = app.mReactInstanceManager;

        String componentName = "index";
        // Falls back to "index" when componentName is null or empty; TextUtils.isEmpty already
        // covers null.
        if (intentDataVo.componentName != null && !TextUtils.isEmpty(intentDataVo.componentName)) {
            componentName = intentDataVo.componentName;
        }
        //如果有,就用RN的值
        if (intentDataVo.topBarProps != null && intentDataVo.topBarProps.bgColor != null
                && !TextUtils.isEmpty(intentDataVo.topBarProps.bgColor)) {
            setTopBackColor(intentDataVo.topBarProps.bgColor);
        }
        if (intentDataVo.topBarProps != null && intentDataVo.topBarProps.foreColor != null &&
                !TextUtils.isEmpty(intentDataVo.topBarProps.foreColor)) {
            setTopTitleColor(intentDataVo.topBarProps.foreColor);
        }
        if (intentDataVo.statusBarProps != null) {
            if (!TextUtils.isEmpty(intentDataVo.statusBarProps.statusBarColor)) {
                // Color.parseColor accepts forms such as "#RRGGBB" and throws
                // IllegalArgumentException for text it cannot parse.
                StatusBarUtil.setColor(this, Color.parseColor(intentDataVo.statusBarProps.statusBarColor));
            }
            if (intentDataVo.statusBarProps.isDarkMode) {
                StatusBarUtil.setDarkMode(this);
            }
            // If both flags are set, light mode is applied second, after dark mode.
            if (intentDataVo.statusBarProps.isLightMode) {
                StatusBarUtil.setLightMode(this);
            }
        }
        // The whole extras bundle, including the raw intentData string, becomes the initial props.
        mReactRootView.startReactApplication(mReactInstanceManager, componentName, getIntent().getExtras());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
    }

    public boolean isFirst = true;

    @Override
    protected void onStart() {
        super.onStart();
        // isFirst skips the onStart that follows onCreate, since startReactApplication already
        // passed the extras. Later starts resend the original extras, which also replaces props
        // set by setIntentData.
        if (needUpdate && !isFirst) {
            mReactRootView.setAppProperties(getIntent().getExtras());
        }
        isFirst = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending promises and queued prop updates are dropped before the view is nulled, so a
        // late handler message cannot reach updateProps with a null view.
        backPressPromise = null;
        keyUpPromise = null;
        handler.removeMessages(WHAT_EMPTY);
        if (mReactRootView != null) {
            // Detaches this component only; the shared manager is then told this host is gone.
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(this);
        }

    }

    public ReactRootView getmReactRootView() {
        return mReactRootView;
    }

    @Override
    public void onBackPressed() {
        // With a manager, React Native gives JS the first chance at back and calls
        // invokeDefaultOnBackPressed if JS does not handle it.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            Intent intent = new Intent();
            intent.putExtra("intent_data", "back");
            this.setResult(Activity.RESULT_OK, intent);
            super.onBackPressed();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // Reports "back" under intent_data with RESULT_OK, so the calling activity's
        // onActivityResult can tell the screen was left by back.
        Intent intent = new Intent();
        intent.putExtra("intent_data", "back");
        this.setResult(Activity.RESULT_OK, intent);
        super.invokeDefaultOnBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens the React Native developer menu and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        //回车键通知JS端等待中的keyUpPromise
        if (keyCode == KeyEvent.KEYCODE_ENTER && keyUpPromise != null) {
            // Resolves with the key code, KeyEvent.KEYCODE_ENTER (66), then clears the promise so
            // it fires once; the event still runs through the checks below.
            keyUpPromise.resolve(keyCode);
            keyUpPromise = null;
        }
        //返回键通知JS端等待中的backPressPromise
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressPromise != null) {
            backPressPromise.resolve(null);
            backPressPromise = null;
            // Returning false after notifying JS leaves the back event unconsumed by this method,
            // so the screen stays open.
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backPressPromise != null) {
                backPressPromise.resolve(null);
                backPressPromise = null;
                return false;
            }
            if (backFinish) {
                // ExitApplication decides whether this press should leave the app. If it should,
                // the screen goes back and mainExit runs, and the same answer is returned as
                // whether the event was handled.
                boolean isExit = ExitApplication.getInstance().isExit(keyCode, this);
                if (isExit) {
                    onBackPressed();
                    ExitApplication.getInstance().mainExit();
                }
                return isExit;
            }
            // Calls the parent's onBackPressed directly rather than this class's override, so
            // React Native is not consulted here.
            super.onBackPressed();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mReactInstanceManager != null) {
            // Forwarded so native modules waiting on an activity result receive it.
            mReactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Merges a JSON object into the original intentData text and delivers it as new props. For
     * example, {"a":1} merged with {"b":2} gives {"a":1,"b":2}.
     */
    public void setIntentData(String json) {
        String intentData = getIntent().getStringExtra("intentData");
        // Only brace-delimited text is merged, and anything else is ignored. Each call starts from
        // the unchanged intent extra, so earlier merges are not kept.
        if (!intentData.endsWith("}") || !json.startsWith("{"))
            return;
        intentData = intentData.substring(0, intentData.length() - 1);
        json = json.substring(1);
        intentData = intentData + "," + json;
        // The new bundle holds only the intentData key, so the other initial extras are missing
        // from the updated props.
        Bundle bundle = new Bundle();
        bundle.putString("intentData", intentData);
        bundleData = bundle;
        // Dropping a queued message first means a burst of calls yields one update carrying the
        // latest bundleData.
        handler.removeMessages(WHAT_EMPTY);
        handler.sendEmptyMessage(WHAT_EMPTY);
    }


}
