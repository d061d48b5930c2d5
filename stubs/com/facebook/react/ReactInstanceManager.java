// Stands in for the React Native runtime, whose JavaScript engine can't run here: the one React instance,
// which creates each native module once from the app's packages, forwards the screens' lifecycle, activity
// results, new intents and Back, and carries JavaScript calls to the modules (call).
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.JSBridge;
import com.facebook.react.bridge.NativeCall;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final List<ReactPackage> packages;
    private final String jsBundleFile;
    private final ReactApplicationContext reactContext;
    private JSBridge bridge;
    private volatile DefaultHardwareBackBtnHandler backHandler;

    ReactInstanceManager(Application application, List<ReactPackage> packages, String jsBundleFile) {
        this.packages = new ArrayList<>(packages);
        this.jsBundleFile = jsBundleFile;
        this.reactContext = new ReactApplicationContext(application);
    }

    /** The native modules are created once, when a root view first mounts or JavaScript first calls. */
    private synchronized JSBridge bridge() {
        if (bridge == null) {
            List<NativeModule> modules = new ArrayList<>();
            for (ReactPackage reactPackage : packages) {
                modules.addAll(reactPackage.createNativeModules(reactContext));
            }
            bridge = new JSBridge(modules);
        }
        return bridge;
    }

    void attachRootView(ReactRootView rootView) {
        bridge();
    }

    /**
     * Calls JavaScript's NativeModules.moduleName.methodName(...jsonArgs) on this thread; see JSBridge.call.
     * The returned call holds the settled Promise or Callback result as JSON once there is one.
     */
    public NativeCall call(String moduleName, String methodName, String jsonArgs) {
        return bridge().call(moduleName, methodName, jsonArgs);
    }

    /** Events native code sent to JavaScript, oldest first, each as {"event":name,"data":value}. */
    public List<String> getEmittedEvents() {
        return reactContext.getEmittedEvents();
    }

    /** The bundle the app chose to load (not run: there is no JavaScript engine here). */
    public String getJSBundleFile() {
        return jsBundleFile;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        backHandler = defaultBackButtonImpl;
        reactContext.onHostResume(activity);
    }

    public void onHostPause(Activity activity) {
        // No module listens for the host pausing; the paused activity stays the current one.
    }

    public void onHostDestroy(Activity activity) {
        if (reactContext.getCurrentActivity() == activity) {
            backHandler = null;
            reactContext.onHostDestroy();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        reactContext.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        reactContext.onNewIntent(intent);
    }

    /** No JavaScript can take the press, so Back goes straight to the default handler given on resume. */
    public void onBackPressed() {
        DefaultHardwareBackBtnHandler handler = backHandler;
        if (handler != null) {
            handler.invokeDefaultOnBackPressed();
        }
    }

    public void showDevOptionsDialog() {
        // The developer menu reloads and debugs JavaScript, which doesn't run here.
    }
}
