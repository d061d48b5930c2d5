// Stands in for the React Native runtime, whose JavaScript engine can't run here: mounts a ReactActivity's
// main component in its own ReactRootView and, once the host has its instance, forwards the activity's
// lifecycle, results, new intents and Back to the ReactInstanceManager (mounted or not, as React does).
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public class ReactActivityDelegate {
    private final Activity activity;
    private final String mainComponentName;
    private ReactRootView rootView;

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
        ReactInstanceManager reactInstanceManager = ((ReactApplication) activity.getApplication())
                .getReactNativeHost().getReactInstanceManager();
        rootView = new ReactRootView(activity);
        rootView.startReactApplication(reactInstanceManager, componentName, getLaunchOptions());
        activity.setContentView(rootView);
    }

    /** The host's instance, or null while nothing has created it. */
    private ReactInstanceManager instance() {
        ReactNativeHost host = ((ReactApplication) activity.getApplication()).getReactNativeHost();
        return host.hasInstance() ? host.getReactInstanceManager() : null;
    }

    void onResume() {
        if (instance() != null) {
            instance().onHostResume(activity, (DefaultHardwareBackBtnHandler) activity);
        }
    }

    void onPause() {
        if (instance() != null) {
            instance().onHostPause(activity);
        }
    }

    void onDestroy() {
        if (rootView != null) {
            rootView.unmountReactApplication();
            rootView = null;
        }
        if (instance() != null) {
            instance().onHostDestroy(activity);
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (instance() != null) {
            instance().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    void onNewIntent(Intent intent) {
        if (instance() != null) {
            instance().onNewIntent(intent);
        }
    }

    /** Returns false while the host has no instance, leaving Back to the activity itself. */
    boolean onBackPressed() {
        if (instance() == null) {
            return false;
        }
        instance().onBackPressed();
        return true;
    }
}
