// Stands in for the React Native runtime, whose JavaScript engine can't run here: mounts a ReactActivity's
// main component in its own ReactRootView and, once mounted, forwards the activity's lifecycle, results,
// new intents and Back to the ReactInstanceManager.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public class ReactActivityDelegate {
    private final Activity activity;
    private final String mainComponentName;
    private ReactRootView rootView;
    private ReactInstanceManager reactInstanceManager;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    protected Bundle getLaunchOptions() {
        return null;
    }

    public String getMainComponentName() {
        return mainComponentName;
    }

    void onCreate() {
        String componentName = getMainComponentName();
        if (componentName == null) {
            return;
        }
        reactInstanceManager = ((ReactApplication) activity.getApplication()).getReactNativeHost()
                .getReactInstanceManager();
        rootView = new ReactRootView(activity);
        rootView.startReactApplication(reactInstanceManager, componentName, getLaunchOptions());
        activity.setContentView(rootView);
    }

    void onResume() {
        if (rootView != null) {
            reactInstanceManager.onHostResume(activity, (DefaultHardwareBackBtnHandler) activity);
        }
    }

    void onPause() {
        if (rootView != null) {
            reactInstanceManager.onHostPause(activity);
        }
    }

    void onDestroy() {
        if (rootView != null) {
            rootView.unmountReactApplication();
            rootView = null;
            reactInstanceManager.onHostDestroy(activity);
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (rootView != null) {
            reactInstanceManager.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    void onNewIntent(Intent intent) {
        if (rootView != null) {
            reactInstanceManager.onNewIntent(intent);
        }
    }

    /** Returns false when nothing is mounted here, leaving Back to the activity itself. */
    boolean onBackPressed() {
        if (rootView == null) {
            return false;
        }
        reactInstanceManager.onBackPressed();
        return true;
    }
}
