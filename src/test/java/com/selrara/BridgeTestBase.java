package com.selrara;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.facebook.react.PackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeCall;
import com.selrara.ystorage.SharedPreferencesTools;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/** JavaScript's side of the selrara modules: calls through the app's packages on the bridge stand-in. */
public abstract class BridgeTestBase {
    protected Application app;
    protected ReactInstanceManager bridge;
    protected Activity activity;

    @Before
    public void setUpBridge() {
        app = RuntimeEnvironment.getApplication();
        bridge = new ReactNativeHost(app) {
            protected List<ReactPackage> getPackages() {
                return new PackageList(app).getPackages();
            }

            public boolean getUseDeveloperSupport() {
                return false;
            }
        }.getReactInstanceManager();
        resume(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void resetStorage() throws Exception {
        Field field = SharedPreferencesTools.class.getDeclaredField("spTools");
        field.setAccessible(true);
        field.set(null, null);
    }

    protected void resume(Activity screen) {
        activity = screen;
        bridge.onHostResume(screen, null);
    }

    /** Calls module.method(args) and waits until it settles. */
    protected String call(String module, String method, String args) throws Exception {
        NativeCall call = bridge.call(module, method, args);
        await(call::isSettled);
        return call.getResult();
    }

    protected JSONObject resolved(String module, String method, String args) throws Exception {
        return new JSONObject(call(module, method, args)).getJSONObject("resolve");
    }

    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
