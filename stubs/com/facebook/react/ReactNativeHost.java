// Stands in for the React Native runtime, whose JavaScript engine can't run here: the application's host,
// which builds the one ReactInstanceManager from the app's packages and settings on first request.
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    /** Runs while the Application is constructed, so it only keeps the reference. */
    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = new ReactInstanceManager(application, getPackages(), getJSBundleFile());
        }
        return reactInstanceManager;
    }

    public synchronized boolean hasInstance() {
        return reactInstanceManager != null;
    }

    protected abstract List<ReactPackage> getPackages();

    /** Whether the developer menu may show; it drives JavaScript, so nothing here reads it. */
    public abstract boolean getUseDeveloperSupport();

    /** The bundle file to load; null means the bundled asset. */
    protected String getJSBundleFile() {
        return null;
    }

    /** The bundle's entry module on a development server, which this host doesn't reach. */
    protected String getJSMainModuleName() {
        return "index";
    }
}
