/*
 * Tests the update flow through the React bridge, with a local MockWebServer serving the APK
 * download. updateVersion compares maxVersion with the app's version, which these tests show as
 * 1302. When the version is newer it shows an update dialog, then downloads with progress and
 * opens the installer, or reports a failure. Storage permissions are granted and the server
 * started before each test, and the server is shut down after it. app, screens and await come from
 * BridgeTestBase.
 */
package com.selrara.yupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.react.bridge.NativeCall;
import com.selrara.BridgeTestBase;
import com.selrara.reactlibrary.R;
import com.selrara.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class YUpdateTest extends BridgeTestBase {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void allowStorage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * maxVersion is inserted raw, so a test can pass it as a number or a quoted string. param adds
     * fields to the second object and must start with a comma.
     */
    private NativeCall update(String maxVersion, boolean must, String param) {
        return screens.call("YUpdate", "updateVersion", "[{\"maxVersion\":" + maxVersion + ",\"downloadUrl\":\"" + server.url("/files/app.apk")
                + "\",\"upgradePrompt\":\"修复扫码问题\",\"mustUpgrade\":" + must + "},{\"appName\":\"pda\",\"failUrl\":\"https://download.example/pda\","
                + "\"failMessage\":\"更新失败\"" + param + "}]");
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private String text(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    @Test
    public void noNewerVersionResolvesTrueAndTheSettingsPageSaysSo() throws Exception {
        // A maxVersion equal to 1302 means there is nothing to update, so the call resolves true
        // with no toast. Only showType 2 adds the already-latest toast, and no dialog is shown
        // either way.
        assertEquals("{\"resolve\":{\"result\":true}}", update("1302", false, "").getResult());
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("{\"resolve\":{\"result\":true}}", update("\"1302\"", false, ",\"showType\":2").getResult());
        assertEquals("当前已是最新版本！ 0", ShadowToast.getTextOfLatestToast() + " " + ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void confirmDownloadsWithProgressAndOpensTheInstaller() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[40_000])));
        // mustUpgrade hides the cancel button, and uploadImage names a banner to show in the
        // dialog.
        NativeCall call = update("1303", true, ",\"buttonColor\":\"#1E88E5\",\"uploadImage\":\"update_banner_rn\"");
        Activity screen = screens.top();
        assertEquals("修复扫码问题 v1.3.2-1302", text(R.id.tv_message_rn) + " " + text(R.id.tv_versionCode_rn));
        assertEquals(View.GONE, dialog().findViewById(R.id.btn_cancel_rn).getVisibility());
        ImageView banner = dialog().findViewById(R.id.iv_upload_rn);
        // The banner is scaled to four fifths of the screen width; for example, a 1080 px wide
        // screen gives 864 px.
        int width = screens.top().getResources().getDisplayMetrics().widthPixels * 4 / 5;
        await(() -> banner.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth() == width);
        GradientDrawable button = (GradientDrawable) dialog().findViewById(R.id.btn_confirm_rn).getBackground().getCurrent();
        assertEquals(Color.parseColor("#1E88E5"), button.getColor().getDefaultColor());

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, confirming only shows a no-connection toast and leaves the
        // promise open.
        shadowOf(network).setActiveNetworkInfo(null);
        dialog().findViewById(R.id.btn_confirm_rn).performClick();
        assertEquals("网络无连接！", ShadowToast.getTextOfLatestToast());
        assertFalse(call.isSettled());

        shadowOf(network).setActiveNetworkInfo(online);
        Dialog updating = dialog();
        updating.findViewById(R.id.btn_confirm_rn).performClick();
        // Confirming resolves start at once. The screen then finishes once the download is
        // complete, with the bar at 100 and the dialog closed.
        assertEquals("{\"resolve\":{\"start\":true}}", call.getResult());
        await(() -> screen.isFinishing());
        // the bar takes each progress on the main thread; the text comes later from a thread of the dialog's own
        assertEquals(100, ((ProgressBar) updating.findViewById(R.id.progressbar_rn)).getProgress());
        assertFalse(updating.isShowing());
        // The installer intent points at appName plus ".apk" through the file provider, and its
        // launch flags are stripped before the intents are compared.
        Intent install = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(
                "content://com.zenderix.ejpscancode.fileProvider/apk/ejiupirnproject/pda.apk"), "application/vnd.android.package-archive");
        assertEquals(install.toUri(0), screens.takeOutside().get(0).replaceAll(";launchFlags=[^;]*", ""));
    }

    @Test
    public void cancelAndAFailedDownloadResolveFalse() throws Exception {
        // 1303.0 also counts as newer, and cancel resolves the result false.
        NativeCall cancelled = update("1303.0", false, "");
        dialog().findViewById(R.id.btn_cancel_rn).performClick();
        assertEquals("{\"resolve\":{\"result\":false}}", cancelled.getResult());

        // A 404 download shows an alert with failMessage. Its positive button opens failUrl in a
        // view intent, and the update dialog ends up closed.
        server.enqueue(new MockResponse().setResponseCode(404));
        update("1303", false, "");
        dialog().findViewById(R.id.btn_confirm_rn).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog fail = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("更新失败", shadowOf(fail).getMessage().toString());
        fail.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screens.settle();
        assertEquals(new Intent(Intent.ACTION_VIEW, Uri.parse("https://download.example/pda")).toUri(0), screens.takeOutside().get(0));
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());

        // cancelled while downloading: the finished download opens no installer
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[40_000])));
        update("1303", false, "");
        dialog().findViewById(R.id.btn_confirm_rn).performClick();
        dialog().findViewById(R.id.btn_cancel_rn).performClick();
        File apk = new File(FileUtil.getFilePath(app), "pda.apk");
        await(() -> apk.length() == 40_000);
        // The extra sleep and settle give any late install step time to run, so the empty outside
        // list shows that none did.
        Thread.sleep(200);
        screens.settle();
        assertTrue(screens.takeOutside().isEmpty());
        assertFalse(screens.top().isFinishing());
    }
}
