package com.selrara;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.facebook.react.bridge.NativeCall;
import com.selrara.config.RNConfigBaseManager;
import com.selrara.ystorage.SharedPreferencesTools;
import com.zenderix.ejpscancode.start.Screens;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** The app started as a user does; JavaScript's calls go through MainApplication's packages and bridge. */
public abstract class BridgeTestBase {
    protected final Screens screens = new Screens();
    protected Application app;

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        screens.launch();
    }

    @After
    public void resetStorage() {
        ReflectionHelpers.setStaticField(SharedPreferencesTools.class, "spTools", null);
        ReflectionHelpers.setStaticField(RNConfigBaseManager.class, "instance", null);
    }

    /** Calls module.method(args) and waits until it settles. */
    protected String call(String module, String method, String args) throws Exception {
        NativeCall call = screens.call(module, method, args);
        await(call::isSettled);
        return call.getResult();
    }

    protected JSONObject resolved(String module, String method, String args) throws Exception {
        return new JSONObject(call(module, method, args)).getJSONObject("resolve");
    }

    /** Waits for done while the screens settle (main looper, started and finished activities). */
    protected void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            screens.settle();
        }
    }
}
