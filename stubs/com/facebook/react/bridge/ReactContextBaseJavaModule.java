// Stands in for the React Native runtime, whose JavaScript engine can't run here: the base of the
// project's native modules, giving them the shared context and the current activity.
package com.facebook.react.bridge;

import android.app.Activity;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return reactContext;
    }

    protected final Activity getCurrentActivity() {
        return reactContext.getCurrentActivity();
    }

    /** Called when the React instance is torn down; this host keeps its one instance for the process. */
    public void onCatalystInstanceDestroy() {
    }
}
