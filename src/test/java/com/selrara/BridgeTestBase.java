/*
 * Shared base for tests that drive native modules through the Screens harness, which relays module
 * calls and lets tests pump the main looper. Tests use call or resolved to get a settled reply.
 * refusing sends a call whose permission request is then denied on the permission screen. await
 * polls any condition while the screens keep settling.
 */
package com.selrara;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.NativeCall;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.bridge.BridgeActivity;
import com.yanzhenjie.permission.bridge.BridgeService;
import com.zenderix.ejpscancode.start.Screens;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The app started as a user does; JavaScript's calls go through MainApplication's packages and bridge. */
public abstract class BridgeTestBase {
    /**
     * A new harness per test instance, so no screen state carries over between tests.
     */
    protected final Screens screens = new Screens();
    protected Application app;

    @Before
    public void launch() {
        app = RuntimeEnvironment.getApplication();
        // Launching in the base setup gives every subclass test a top activity before its first
        // call.
        screens.launch();
    }

    /** Calls module.method(args) and waits until it settles. */
    protected String call(String module, String method, String args) throws Exception {
        NativeCall call = screens.call(module, method, args);
        // Replies may settle after the call returns, so the result is read only once isSettled
        // holds.
        await(call::isSettled);
        return call.getResult();
    }

    protected JSONObject resolved(String module, String method, String args) throws Exception {
        // Fails with a JSONException when the reply has no resolve object, as with callback-style
        // replies; tests that get those use call instead.
        return new JSONObject(call(module, method, args)).getJSONObject("resolve");
    }

    /** Calls module.method(args) with AndPermission's bridge in this process and refuses what its screen asks. */
    protected NativeCall refusing(String module, String method, String args, String... permissions) throws InterruptedException {
        // Routing the bind intent to an in-process BridgeService lets the permission screen open
        // inside the test.
        Intent bind = new Intent(AndPermission.bridgeAction(app, null)).setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, BridgeService.class),
                Robolectric.setupService(BridgeService.class).onBind(bind));
        NativeCall call = screens.call(module, method, args);
        await(() -> screens.top() instanceof BridgeActivity);
        int[] refused = new int[permissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // Request code 1 with every permission denied. The call is returned unsettled so the test
        // can handle any dialog that follows.
        screens.top().onRequestPermissionsResult(1, permissions, refused);
        return call;
    }

    /** Waits for done while the screens settle (main looper, started and finished activities). */
    protected void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 5 ms for up to 10 s, settling the screens on each pass, and fails with
        // "timed out" once past the deadline.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            screens.settle();
        }
    }
}
