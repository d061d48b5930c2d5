/*
 * Exercises the YUtil native module through the bridge helpers inherited from BridgeTestBase,
 * running under Robolectric. Each test sends a JSON argument array by method name. It then checks
 * either the returned JSON envelope, which is "resolve" or "reject" with a code, or the Android
 * side effects: window flags, component states, media player and vibrator shadows, files,
 * broadcasts, dialogs and HTTP requests caught by MockWebServer. The tests share the app and
 * screens fields of the base class. newScreen opens a fresh React Native activity, so settings
 * made earlier can be checked on a screen created after them.
 */
package com.selrara.yutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.NativeCall;
import com.mirito.networkauthentication.NetworkAuthenticationSPUtils;
import com.selrara.BridgeTestBase;
import com.yanzhenjie.permission.runtime.Permission;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.internal.http.HttpDate;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class YUtilTest extends BridgeTestBase {

    /**
     * Every call in this class goes to the YUtil module, and the returned string is the JSON
     * envelope the assertions compare against, for example {"resolve":{"result":true}}.
     */
    private String util(String method, String args) throws Exception {
        return call("YUtil", method, args);
    }

    private Activity newScreen() {
        // The screen is opened through YRouterModule.routeTo, the same route the app uses. This
        // lets the test see which earlier YUtil settings reach a screen created afterwards.
        screens.call("YRouterModule", "routeTo", "[{\"nextActivityName\":\"com.selrara.yrouter.YReactNativeActivity\"}]");
        return screens.top();
    }

    /**
     * True when the decor view carries SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which is light mode with
     * dark status bar icons. False means dark mode.
     */
    private static boolean light(Activity screen) {
        return (screen.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }

    @Test
    public void appearanceAppliesNowAndToLaterScreens() throws Exception {
        // Switching the launcher icon to the alias must disable the component of the current
        // activity and enable the alias component.
        util("setIconName", "[\"com.zenderix.ejpscancode.YWelcomeAlias\"]");
        PackageManager pm = app.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(screens.top().getComponentName()));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, "com.zenderix.ejpscancode.YWelcomeAlias")));

        // Dark mode followed by light mode must leave the top screen light, so the last call wins.
        util("setDarkMode", "[]");
        util("setLightMode", "[]");
        assertTrue(light(screens.top()));
        util("setDarkMode", "[]");
        // Both the current screen and one opened afterwards must be dark, since either being light
        // fails the assertion.
        assertFalse(light(screens.top()) || light(newScreen()));
        util("setStatusBarColor", "[\"#336699\"]");
        // "red1" is not a color that Color.parseColor accepts. The assertion below still expects
        // #336699, so the bad value must leave the earlier color in place. Likewise, setLandscape
        // with null must keep the landscape setting made just before it.
        util("setStatusBarColor", "[\"red1\"]");
        util("setLandscape", "[true]");
        util("setLandscape", "[null]");
        Activity later = newScreen();
        assertEquals(Color.parseColor("#336699"), later.getWindow().getStatusBarColor());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, later.getRequestedOrientation());
        util("setLaunchImageName", "[\"launch_image\"]");
        // The launch image name is persisted in YStorage under "launch_image_name", which
        // StartTest later uses to pick the welcome background.
        assertEquals("launch_image", com.selrara.ystorage.YStorage.getString(app, "launch_image_name"));
    }

    @Test
    public void scanBeepPlaysTheSoundAndVibratesThenReleases() throws Exception {
        // Every media player reports a 150 ms duration and no preparation delay. The create
        // listener collects each shadow, so the test can inspect the player that YUtil builds
        // internally.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        util("playBeepSoundAndVibrate", "[]");
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // The beep is paired with a 200 ms vibration.
        assertEquals(200, shadowOf((Vibrator) app.getSystemService(Activity.VIBRATOR_SERVICE)).getMilliseconds());
        util("beenClose", "[]");
        // END is the state Robolectric gives a player after release(), so beenClose must release
        // the player rather than only stop it.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void encryptAndDecryptWithAes() throws Exception {
        // The fixed expected ciphertext for a fixed key and text pins the cipher settings and the
        // Base64 output, so any change to them breaks this line.
        assertEquals("ckCmvayjoXWPGrdPj4/zvA==", resolved("YUtil", "encrypt", "[\"hello 扫码\",\"0123456789abcdef\"]").getString("result"));
        util("setAESKey", "[\"0123456789abcdef\"]");
        // Passing an empty key makes encrypt use the key stored by setAESKey. Decrypting with that
        // same key given explicitly must round-trip the text, including the non-ASCII characters.
        String sealed = resolved("YUtil", "encrypt", "[\"仓库A-07\",\"\"]").getString("result");
        assertEquals("仓库A-07", resolved("YUtil", "decrypt", "[\"" + sealed + "\",\"0123456789abcdef\"]").getString("result"));
        // Input that fails to decrypt rejects with code "0" instead of throwing.
        assertTrue(util("decrypt", "[\"bm90LWNpcGhlcg==\",\"\"]").startsWith("{\"reject\":{\"code\":\"0\""));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void savedPicturesAreStoredAsJpegAndCounted() throws Exception {
        // A 40x30 PNG is built in memory as the download body. NATIVE graphics mode makes compress
        // write real image bytes that can be decoded and re-encoded.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        MockWebServer server = new MockWebServer();
        // MockWebServer serves queued responses in order, so the first saveImage gets the PNG and
        // the second gets the 404.
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        server.enqueue(new MockResponse().setResponseCode(404));
        try {
            String saved = new JSONObject(util("saveImage", "[{\"url\":\"" + server.url("/a.png") + "\"}]")).getString("resolve");
            // The resolve string is the success message followed directly by the file path, so
            // cutting off the message leaves the path.
            File jpeg = new File(saved.substring("图片保存成功".length()));
            assertEquals(new File(Environment.getExternalStorageDirectory(), "storeBoss"), jpeg.getParentFile());
            assertTrue(jpeg.getName().matches("\\d{13}\\.jpg") && jpeg.length() > 0);
            // An HTTP error and a missing url both reject with code "1".
            assertTrue(util("saveImage", "[{\"url\":\"" + server.url("/b.png") + "\"}]").startsWith("{\"reject\":{\"code\":\"1\""));
            assertTrue(util("saveImage", "[{}]").startsWith("{\"reject\":{\"code\":\"1\""));
            // The size is reported in whole KB by integer division. For example, a 2500-byte JPEG
            // gives 2.
            assertEquals("{\"resolve\":{\"result\":" + jpeg.length() / 1024 + "}}", util("getImgFileSize", "[]"));
            assertEquals("{\"resolve\":{\"result\":true}}", util("cleanImgCache", "[]"));
            assertFalse(jpeg.exists());
        } finally {
            // Shutting down in finally frees the server even when an assertion fails.
            server.shutdown();
        }
    }

    @Test
    public void logsAreSharedThroughTheFileProvider() throws Exception {
        File dir = app.getExternalFilesDir("log");
        Files.write(new File(dir, "pda_error.txt").toPath(), "crash".getBytes(StandardCharsets.UTF_8));
        ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().call("YUtil", "shareCrashLog", "[\"pda_\"]");
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri log = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The log must be offered as a content URI under the FileProvider authority with the log/
        // path. Reading it back through the content resolver then proves the provider serves the
        // file.
        assertEquals(Intent.ACTION_SEND + " content://com.zenderix.ejpscancode.fileProvider/log/pda_error.txt", share.getAction() + " " + log);
        assertEquals("crash", new String(app.getContentResolver().openInputStream(log).readAllBytes(), StandardCharsets.UTF_8));

        com.selrara.ystorage.YStorage.saveString(app, "ApiUrl", "http://127.0.0.1/api");
        // Two calls run, but the file ends up with only the last call's single key. Each call
        // therefore rewrites storage.txt, with one "key:value" line per requested key.
        util("shareStorageLog", "[[\"ApiUrl\",\"none\"]]");
        util("shareStorageLog", "[[\"ApiUrl\"]]");
        assertEquals("ApiUrl:http://127.0.0.1/api\n", new String(Files.readAllBytes(new File(dir, "storage.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void screenEventsReachJavaScriptUntilUnregistered() throws Exception {
        util("registerScreenReceive", "[]");
        // Registering twice must not double the events, since the emitted list expects exactly one
        // event per broadcast.
        util("registerScreenReceive", "[]");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // SCREEN_OFF maps to state "off" and USER_PRESENT maps to "unlock".
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // Settling before unregistering lets both broadcasts be handled while the receiver is
        // still registered.
        screens.settle();
        util("unregisterScreenReceive", "[]");
        // After unregistering, SCREEN_ON must emit nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        screens.settle();
        assertEquals("[{\"event\":\"onScreenStateChange\",\"data\":{\"state\":\"off\"}}, {\"event\":\"onScreenStateChange\",\"data\":{\"state\":\"unlock\"}}]",
                ((ReactApplication) app).getReactNativeHost().getReactInstanceManager().getEmittedEvents().toString());
    }

    @Test
    public void permissionGroupsAnswerTrueWhenGrantedAndFalseWhenRefused() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // An already granted permission resolves true without showing any dialog.
        assertEquals("{\"resolve\":true}", util("requestPermission", "[\"CAMERA\"]"));
        // The contacts group is refused here, so the module shows a tip dialog and the call stays
        // open until the dialog is dismissed.
        NativeCall contacts = refusing("YUtil", "requestPermission", "[\"CONTACTS\"]", Permission.Group.CONTACTS);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请开启通讯录权限，否则无法正常使用该功能！", shadowOf(tip).getMessage().toString());
        // The negative button settles the pending call with false.
        tip.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(contacts::isSettled);
        assertEquals("{\"resolve\":false}", contacts.getResult());
    }

    @Test
    public void clockSyncTakesTheStoredUaAddresssDateForTheNextSignedRequest() throws Exception {
        MockWebServer ua = new MockWebServer();
        // The first queued response serves as the time source: its Date header is two hours behind
        // the device clock. The second response answers the signed request that follows.
        ua.enqueue(new MockResponse().setHeader("Date", HttpDate.format(new Date(System.currentTimeMillis() - 2 * 3600_000))));
        ua.enqueue(new MockResponse().setBody("{\"success\":true}"));
        try {
            com.selrara.ystorage.YStorage.saveString(app, "AuthUrl", ua.url("/ua").toString());
            util("loadUnixTimeAsyn", "[]");
            assertEquals("/ua", ua.takeRequest(10, TimeUnit.SECONDS).getPath());
            String offset = NetworkAuthenticationSPUtils.CacheName.UNIX_TIME_OFFSET.name;
            // The offset is stored asynchronously, so the signed request is sent only after it
            // appears.
            await(() -> !NetworkAuthenticationSPUtils.getInstance().getString(offset).isEmpty());
            call("YHttpModule", "requestHttp", "[{\"requestApi\":\"user/info\",\"isAuthenCenterRequest\":true,\"sHud\":false}]");
            RecordedRequest signed = ua.takeRequest(10, TimeUnit.SECONDS);
            // An auth-center request is addressed to the stored AuthUrl plus requestApi.
            assertEquals("/ua/user/info", signed.getPath());
            // unixTime minus telCurrentTimeMillis is the applied offset, about -7,200,000 ms. The
            // 2000 ms tolerance covers the one-second resolution of the HTTP Date header and the
            // time the test takes.
            long sent = Long.parseLong(signed.getHeader("unixTime")) - Long.parseLong(signed.getHeader("telCurrentTimeMillis"));
            assertTrue("offset " + sent, Math.abs(sent + 2 * 3600_000) < 2000);
        } finally {
            ua.shutdown();
        }
    }

    @Test
    public void passThroughsReachTheNetworkCoreAndDevelopMode() throws Exception {
        util("uaBackUpConfig", "[false]");
        // Passing false turns off the production flag of the backup library.
        assertFalse(com.mirito.uabackup.lib.Constants.isProduct);
        assertEquals("{\"resolve\":null} {\"resolve\":null}", util("openDevelopMode", "[]") + " " + util("openDevTDMode", "[]"));
        // Development mode attaches a visible view tagged "DevelopModePanel" to the content view
        // of the top screen.
        assertTrue(screens.top().findViewById(android.R.id.content).findViewWithTag("DevelopModePanel").isShown());
    }
}
