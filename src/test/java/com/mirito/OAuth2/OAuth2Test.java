/*
 * Drives the companion-app and QR-code sign-in flows through the JS bridge call YUtil.crmAuthLogin
 * and through OAuthView, with a MockWebServer as the auth server whose URL is saved under AuthUrl
 * before each test. Replies are queued on the server before the step that sends their request, and
 * take checks that requests arrive in order at the expected paths. RxJava's computation scheduler
 * is swapped for a TestScheduler, so QR polling only moves when a test advances the clock. Each
 * test then checks what the app sent, which toasts and dialogs appeared, and whether the JS call
 * settled and with what result.
 */
package com.mirito.OAuth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.bridge.NativeCall;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mirito.OAuth2.view.OAuthView;
import com.selrara.BridgeTestBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class OAuth2Test extends BridgeTestBase {
    /**
     * One JS argument array: clientId, session and appName are expected in the companion intent,
     * and appCode, appVersion and deviceId in request bodies and headers.
     */
    private static final String INPUT = "[{\"clientId\":\"c1\",\"appCode\":\"PDA\",\"session\":\"s1\",\"appVersion\":\"2.1\",\"appName\":\"扫码\",\"deviceId\":\"dev9\"}]";
    private final MockWebServer server = new MockWebServer();
    private final TestScheduler clock = new TestScheduler();
    /**
     * How many recorded requests take has consumed so far; take waits until the server count
     * passes it.
     */
    private int taken;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        server.start();
        // Every computation-scheduler timer now runs on clock, so polls fire only on advanceTimeBy
        // and the tests stay deterministic.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // Activity results in these tests are fed to this top activity.
        home = screens.top();
        // Stores the mock server's root as AuthUrl through the storage bridge module, so the
        // sign-in code sends its requests to it.
        screens.call("YStorageModule", "save", "[{\"key\":\"AuthUrl\",\"value\":\"" + server.url("/") + "\"}]");
    }

    @After
    public void tearDown() throws Exception {
        // Restores RxJava's default schedulers so the TestScheduler does not leak into later
        // tests.
        RxJavaPlugins.reset();
        server.shutdown();
    }

    private void reply(String body) {
        // MockWebServer answers in the order replies were queued, so each reply must be queued
        // before the action that triggers its request.
        server.enqueue(new MockResponse().setBody(body));
    }

    private RecordedRequest take(String path) throws Exception {
        // Waits for one more request than already taken, then takes it with a 5-second limit; a
        // timeout gives null and fails at getPath.
        await(() -> server.getRequestCount() > taken);
        taken++;
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/" + path, request.getPath());
        return request;
    }

    private static String keys(JSONObject body, String... keys) {
        StringBuilder text = new StringBuilder();
        // A missing key adds an empty string, so a wrong or absent field shows up in the joined
        // text.
        for (String key : keys) text.append(body.optString(key)).append(' ');
        return text.toString().trim();
    }

    private void installCompanion() {
        PackageInfo info = new PackageInfo();
        // A package registered under the companion's name is how the sign-in code finds the
        // companion installed.
        info.packageName = Constants.OAUTH2_APP_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** JS signs in with the companion app installed; the companion's intent, as the screens saw it go out. */
    private Intent startOAuth(NativeCall[] login) throws Exception {
        installCompanion();
        // The companion activity start is captured by the screens as a URI string, which parseUri
        // turns back into an Intent.
        login[0] = screens.call("YUtil", "crmAuthLogin", INPUT);
        return Intent.parseUri(screens.takeOutside().get(0), 0);
    }

    @Test
    public void companionAppCodeSignsInAndResolvesTheReplyUnchanged() throws Exception {
        NativeCall[] login = new NativeCall[1];
        Intent started = startOAuth(login);
        assertEquals("com.mirito.housekeeper/.entrance.ui.activity.OAuth2Activity", started.getComponent().flattenToShortString());
        assertEquals("c1 s1 扫码", started.getStringExtra("client_id") + " " + started.getStringExtra("session") + " " + started.getStringExtra("app_name"));
        String answer = "{\"success\":true,\"data\":{\"alreadyBound\":true,\"token\":\"T1\"}}";
        reply(answer);
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("data", "yjgj://auth?code=AbC123&state=1"));

        RecordedRequest request = take(Constants.API_LOGINBYAUTHCODE);
        // The exchange body carries the parsed code plus INPUT fields, deviceType 1 and the
        // device's Android release, with deviceId in the Device-Series header.
        assertEquals("dev9", request.getHeader("Device-Series"));
        assertEquals("AbC123 c1 PDA 2.1 1 " + Build.VERSION.RELEASE, keys(new JSONObject(request.getBody().readUtf8()),
                "code", "clientId", "appCode", "appVersion", "deviceType", "deviceOS"));
        await(login[0]::isSettled);
        // JS receives the server's reply string unchanged under resolve.
        assertEquals(answer, new JSONObject(login[0].getResult()).getString("resolve"));
    }

    @Test
    public void companionErrorsShowToastsAndResolveNothing() throws Exception {
        NativeCall[] login = new NativeCall[1];
        // An error extra is only shown as a toast: no request is sent and the JS call stays
        // pending.
        shadowOf(home).receiveResult(startOAuth(login), Activity.RESULT_OK, new Intent().putExtra("error", "用户拒绝授权"));
        assertEquals("用户拒绝授权", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());

        // Two replies for the two rounds below, a failure with a message, then a success whose
        // alreadyBound is false; each is expected to end in its own toast.
        reply("{\"success\":false,\"message\":\"授权码已使用\"}");
        reply("{\"success\":true,\"data\":{\"alreadyBound\":false}}");
        for (String toast : new String[]{"授权码已使用", "账号绑定关系错误，请联系技术支持同步数据"}) {
            // Only the code query value of the data URI is needed for the exchange, so x?code=c is
            // enough.
            shadowOf(home).receiveResult(startOAuth(login), Activity.RESULT_OK, new Intent().putExtra("data", "x?code=c"));
            await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
        // login holds the last JS call, which neither failure resolved.
        assertFalse(login[0].isSettled());
        // the companion app's sign-in screen can't be started
        shadowOf(app).checkActivities(true);
        screens.call("YUtil", "crmAuthLogin", INPUT);
        assertEquals("授权应用启动失败", ShadowToast.getTextOfLatestToast());
    }

    /** JS signs in without the companion app and takes "扫码登录"; the code dialog's image once drawn. */
    private ImageView showQRcode(NativeCall[] login, String code) throws Exception {
        login[0] = screens.call("YUtil", "crmAuthLogin", INPUT);
        // Without the companion installed, the sign-in shows a choice dialog whose positive button
        // asks for a QR code and whose negative button offers the download.
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("温馨提示", shadowOf(choice).getTitle().toString());
        assertEquals("去下载", choice.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        reply("{\"success\":true,\"data\":\"" + code + "\"}");
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The code request carries appCode, deviceId, deviceType 1, appVersion and the Android
        // release.
        assertEquals("PDA dev9 1 2.1 " + Build.VERSION.RELEASE, keys(new JSONObject(take(Constants.API_GENQRCODE).getBody().readUtf8()),
                "appCode", "deviceId", "deviceType", "appVersion", "deviceOS"));
        ImageView image = ShadowDialog.getLatestDialog().findViewById(R.id.iv_qrcode);
        // old is null because the image has no drawable before the first code is drawn.
        awaitNewCode(image, null, code);
        return image;
    }

    private void awaitNewCode(ImageView image, Object old, String code) throws Exception {
        // Waits until the drawable object changes, so a redraw with a new code is detected by
        // identity, not content.
        await(() -> image.getDrawable() != old);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(180, bitmap.getWidth());
        // no quiet zone: only the writer's rounding padding (6 px) lies before the finder pattern
        assertEquals(Color.WHITE, bitmap.getPixel(0, 0));
        // Modules are drawn in #333333 on white, and (10, 10) falls past that padding on the dark
        // finder pattern.
        assertEquals(Color.parseColor("#333333"), bitmap.getPixel(10, 10));
        int[] pixels = new int[180 * 180];
        bitmap.getPixels(pixels, 0, 180, 0, 0, 180, 180);
        // Decodes the whole 180 × 180 image as a pure barcode to prove it encodes exactly the code
        // the server sent.
        assertEquals(code, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(180, 180, pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
    }

    private JSONObject poll(String answer) throws Exception {
        reply(answer);
        // Two seconds of scheduler time are enough for the next poll to fire; its request body is
        // returned for checks.
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        return new JSONObject(take(Constants.API_GETQRINFO).getBody().readUtf8());
    }

    /** Lets the clock run on and checks that no more requests were sent. */
    private void assertNoMorePolls(int count) throws InterruptedException {
        // Ten seconds would cover several more polls; the settle and the 200 ms sleep give any
        // stray request time to reach the server before counting.
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        screens.settle();
        Thread.sleep(200);
        assertEquals(count, server.getRequestCount());
    }

    @Test
    public void qrCodeIsPolledRenewedOn400AndResolvesOnSuccess() throws Exception {
        NativeCall[] login = new NativeCall[1];
        ImageView image = showQRcode(login, "QR-1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A 401 reply is taken as still waiting, and the poll carries appCode, deviceId,
        // deviceType and the current code.
        JSONObject body = poll("{\"success\":false,\"errorCode\":401,\"message\":\"等待扫码\"}");
        assertEquals("PDA dev9 1 QR-1", keys(body, "appCode", "deviceId", "deviceType", "qrCode"));
        Object old = image.getDrawable();
        // A 400 reply makes the app fetch a new code, so the next request goes to the code
        // endpoint and the image is redrawn with QR-2.
        poll("{\"success\":false,\"errorCode\":400}");
        reply("{\"success\":true,\"data\":\"QR-2\"}");
        take(Constants.API_GENQRCODE);
        awaitNewCode(image, old, "QR-2");
        String answer = "{\"success\":true,\"data\":{\"token\":\"T2\"}}";
        // Polls after the renewal send the new code.
        assertEquals("QR-2", poll(answer).getString("qrCode"));
        await(login[0]::isSettled);
        assertEquals(answer, new JSONObject(login[0].getResult()).getString("resolve"));
        // Success resolves the JS call with the reply unchanged and closes the dialog.
        assertFalse(dialog.isShowing());
        // Five requests in all (code, poll 401, poll 400, new code, poll success), and no poll
        // follows.
        assertNoMorePolls(5);
    }

    @Test
    public void tapRefreshes402StopsAndCloseEndsPolling() throws Exception {
        NativeCall[] login = new NativeCall[1];
        ImageView image = showQRcode(login, "QR-1");
        reply("{\"success\":true,\"data\":\"QR-3\"}");
        Object old = image.getDrawable();
        // Tapping the image asks the refresh endpoint for a new code.
        image.performClick();
        take(Constants.API_REFRESHQRINFO);
        awaitNewCode(image, old, "QR-3");
        // A 402 reply shows its message and stops polling, with three requests so far: code,
        // refresh, poll.
        poll("{\"success\":false,\"errorCode\":402,\"message\":\"二维码已使用\"}");
        await(() -> "二维码已使用".equals(ShadowToast.getTextOfLatestToast()));
        assertNoMorePolls(3);

        Dialog dialog = ShadowDialog.getLatestDialog();
        reply("{\"success\":true,\"data\":\"QR-4\"}");
        old = image.getDrawable();
        // Tapping still refreshes after polling has stopped, which is the fourth request.
        image.performClick();
        awaitNewCode(image, old, "QR-4");
        // The close button dismisses the dialog and ends polling without settling the JS call.
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());
        assertNoMorePolls(4);
        assertFalse(login[0].isSettled());
    }

    @Test
    public void emptyOrFailedCodeShowsAToastAndDownloadOpensTheSite() throws Exception {
        reply("{\"success\":true,\"data\":\"\"}");
        // An empty argument object is enough to reach the choice dialog.
        screens.call("YUtil", "crmAuthLogin", "[{}]");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "二维码为空，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // An empty code shows a toast and leaves the image without a drawable.
        assertNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_qrcode)).getDrawable());
        // A failure reply's message becomes the toast.
        reply("{\"success\":false,\"message\":\"设备未注册\"}");
        screens.call("YUtil", "crmAuthLogin", "[{}]");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "设备未注册".equals(ShadowToast.getTextOfLatestToast()));

        screens.call("YUtil", "crmAuthLogin", "[{}]");
        // The negative button opens the download site with ACTION_VIEW.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        screens.settle();
        Intent download = Intent.parseUri(screens.takeOutside().get(0), 0);
        assertEquals(Intent.ACTION_VIEW + " https://app.example", download.getAction() + " " + download.getDataString());
    }

    private OAuthView view(boolean logo) {
        // Builds the view's XML attributes in code: app_name always, the logo only when asked for.
        AttributeSetBuilder attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.app_name, "示例");
        if (logo) {
            attrs.addAttribute(R.attr.image_logo, "@drawable/ic_sy_login");
        }
        return new OAuthView(home, attrs.build());
    }

    private OAuth2Manager manager() {
        return new OAuth2Manager.Builder(home).appCode("PDA").deviceId("dev9").baseUrl(server.url("/").toString()).build(null);
    }

    @Test
    public void entryViewOffersTheCompanionAppWhenInstalled() throws Exception {
        installCompanion();
        OAuthView view = view(true);
        // The drawable from the logo attribute is the one shown.
        assertEquals(com.reactlibrary.yjp.shanyan.R.drawable.ic_sy_login,
                shadowOf(((ImageView) view.findViewById(R.id.iv_logo)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_has_yjgj).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.ll_no_yjgj).getVisibility());
        // Before setConfig the click starts nothing, as the empty outside list shows.
        view.findViewById(R.id.tv_has_yjgj).performClick();
        screens.settle();
        assertTrue(screens.takeOutside().isEmpty());
        // Once a manager pointed at the mock server is set, the same click starts the companion
        // package.
        view.setConfig(manager());
        view.findViewById(R.id.tv_has_yjgj).performClick();
        screens.settle();
        assertEquals(Constants.OAUTH2_APP_PACKAGE, Intent.parseUri(screens.takeOutside().get(0), 0).getComponent().getPackageName());
    }

    @Test
    public void entryViewOffersQRcodeAndDownloadOtherwise() throws Exception {
        OAuthView view = view(false);
        // Without a logo attribute the view falls back to oauth2_ic_default.
        assertEquals(R.drawable.oauth2_ic_default, shadowOf(((ImageView) view.findViewById(R.id.iv_logo)).getDrawable()).getCreatedFromResId());
        assertEquals("示例", ((TextView) view.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.tv_has_yjgj).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_no_yjgj).getVisibility());
        view.findViewById(R.id.tv_code).performClick();
        // No dialog appears while the view has no manager.
        assertNull(ShadowDialog.getLatestDialog());
        view.setConfig(manager());
        reply("{\"success\":true,\"data\":\"QR-5\"}");
        // With a manager set, the code button requests a QR code from the server.
        view.findViewById(R.id.tv_code).performClick();
        take(Constants.API_GENQRCODE);
        // The install button opens the same download site as the choice dialog.
        view.findViewById(R.id.tv_install).performClick();
        screens.settle();
        Intent download = Intent.parseUri(screens.takeOutside().get(0), 0);
        assertEquals(Intent.ACTION_VIEW + " https://app.example", download.getAction() + " " + download.getDataString());
    }
}
