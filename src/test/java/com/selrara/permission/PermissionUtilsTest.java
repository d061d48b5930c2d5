/*
 * Tests PermissionUtils' request flows against the AndPermission bridge, which runs inside the
 * test process. Each test requests READ_EXTERNAL_STORAGE. answerBridge then waits for the bridge's
 * BridgeActivity, builds it and feeds it a grant or a refusal. settle pumps the main looper until
 * the callback fires or a dialog appears. The callback records onSuccess, onCancel and onComeback
 * by name, so the order and count of calls can be compared as one string.
 */
package com.selrara.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.bridge.BridgeActivity;
import com.yanzhenjie.permission.bridge.BridgeService;

import org.junit.Before;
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
public class PermissionUtilsTest {
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    private final List<String> calls = new ArrayList<>();
    private final PermissionCallback callback = new PermissionCallback() {
        public void onSuccess() { calls.add("success"); }
        public void onCancel() { calls.add("cancel"); }
        public void onComeback() { calls.add("comeback"); }
    };
    private ShadowApplication app;
    private Activity activity;

    @Before
    public void setUp() {
        app = shadowOf(RuntimeEnvironment.getApplication());
        // AndPermission binds its bridge service; here it runs in this process
        Intent bind = new Intent(AndPermission.bridgeAction(RuntimeEnvironment.getApplication(), null))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        app.setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(RuntimeEnvironment.getApplication(), BridgeService.class),
                Robolectric.setupService(BridgeService.class).onBind(bind));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Waits for the bridge to start its activity, then answers its request. */
    private void answerBridge(boolean grant) throws Exception {
        // Polls up to 500 times, sleeping 10 ms after each empty pass, so the bridge has about 5 s
        // to start its activity.
        Intent started = null;
        for (int i = 0; i < 500 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = app.getNextStartedActivity();
            if (started == null) Thread.sleep(10);
        }
        assertNotNull(started);
        assertEquals(BridgeActivity.class.getName(), started.getComponent().getClassName());
        // The started intent is built into a real activity so that its onRequestPermissionsResult
        // can be called directly.
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, started).setup().get();
        // On grant, the shadow package state is updated too, so a later permission check agrees
        // with the reported result.
        if (grant) app.grantPermissions(STORAGE);
        // Request code 1, with the single permission granted or denied.
        bridge.onRequestPermissionsResult(1, new String[]{STORAGE}, new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        settle();
    }

    private void settle() throws Exception {
        // Stops at the first recorded callback or shown dialog, or after about 5 s, without
        // failing; the assertions that follow decide the outcome.
        for (int i = 0; i < 500 && calls.isEmpty() && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void grantedOnRequestCallsOnSuccess() throws Exception {
        new PermissionUtils().requestPermissionNoTip(activity, "tip", callback, STORAGE);
        answerBridge(true);
        assertEquals("[success]", calls.toString());
    }

    @Test
    public void refusedCallsOnCancel() throws Exception {
        // Reporting that a rationale should be shown makes the refusal count as a plain cancel.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        new PermissionUtils().requestPermissionNoTip(activity, "tip", callback, STORAGE);
        answerBridge(false);
        assertEquals("[cancel]", calls.toString());
    }

    @Test
    public void refusedForGoodOffersSettingsAndCallsOnComebackOnReturn() throws Exception {
        // Without the rationale flag the refusal leads to a dialog, whose message is the tip
        // passed here.
        new PermissionUtils().requestPermission(activity, "请开启存储权限", callback, STORAGE);
        answerBridge(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请开启存储权限", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button starts the app details settings page for result, with the package
        // URI as its data.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        // No callback fires while the settings page is open.
        assertEquals("[]", calls.toString());

        // Coming back from settings calls onComeback; here the result is RESULT_CANCELED with no
        // data.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("[comeback]", calls.toString());
    }
}
