/*
 * Runs the denied-location-permission path of LocationPermissionUtils end to end with the
 * AndPermission library inside Robolectric. The library's bridge service is bound in-process, the
 * request opens BridgeActivity, and the test feeds it denied results. It then expects a dialog
 * with the given message whose positive button starts the app details settings for a result.
 * Callback names are recorded in calls, showing that none fires before that result returns and
 * that coming back fires onComeback even when the result is cancelled.
 */
package com.mirito.core.GDmap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.mirito.core.GDmap.util.LocationPermissionUtils;
import com.mirito.core.GDmap.util.PermissionCallback;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.bridge.BridgeActivity;
import com.yanzhenjie.permission.bridge.BridgeService;
import com.yanzhenjie.permission.runtime.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationPermissionUtilsTest {
    /**
     * Names of the callbacks in the order they fire.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void refusedForGoodOffersTheAppSettingsAndCallsOnComebackOnReturn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // AndPermission binds its bridge service; here it runs in this process
        Intent bind = new Intent(AndPermission.bridgeAction(app, null)).setPackage(app.getPackageName());
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, BridgeService.class),
                Robolectric.setupService(BridgeService.class).onBind(bind));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new LocationPermissionUtils().requestPermission(activity, "请开启定位权限", new PermissionCallback() {
            public void onSuccess() { calls.add("success"); }
            public void onCancel() { calls.add("cancel"); }
            public void onComeback() { calls.add("comeback"); }
        }, Permission.Group.LOCATION);
        Intent started = null;
        // The request reaches BridgeActivity asynchronously, so the loop idles the main looper and
        // checks for a started activity up to 500 times, 10 ms apart.
        for (int i = 0; i < 500 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowApp.getNextStartedActivity();
            if (started == null) Thread.sleep(10);
        }
        assertEquals(BridgeActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(BridgeActivity.class, started).setup().get()
                .onRequestPermissionsResult(1, Permission.Group.LOCATION, new int[]{-1, -1, -1});
        // The dialog also appears asynchronously, so the same idle-and-wait loop is used.
        for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请开启定位权限", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button starts the app's own details settings page for a result from the
        // calling activity.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertEquals("[]", calls.toString());
        // Returning from settings fires onComeback even with RESULT_CANCELED and no data, and
        // neither onSuccess nor onCancel.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("[comeback]", calls.toString());
    }
}
