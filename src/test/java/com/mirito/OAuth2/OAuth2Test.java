package com.mirito.OAuth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mirito.OAuth2.view.OAuthView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class OAuth2Test {
    private final MockWebServer server = new MockWebServer();
    private final TestScheduler clock = new TestScheduler();
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());
    private int taken;
    private Application app;
    private Activity activity;
    private OAuth2Manager manager;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new OAuth2Manager.Builder(activity).client_id("c1").appCode("PDA").session("s1").appVersion("2.1")
                .appName("扫码").deviceId("dev9").baseUrl(server.url("/").toString())
                .build(new OAuth2Callback() {
                    @Override
                    public void onScanResult(String result) {
                        results.add("scan " + result);
                    }

                    @Override
                    public void onAuthorizedResult(String result) {
                        results.add("auth " + result);
                    }
                });
    }

    @After
    public void tearDown() throws Exception {
        RxJavaPlugins.reset();
        server.shutdown();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void reply(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    private JSONObject take(String path) throws Exception {
        await(() -> server.getRequestCount() > taken);
        taken++;
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/" + path, request.getPath());
        return new JSONObject(request.getBody().readUtf8());
    }

    /** Lets the clock run on and checks that no more requests were sent. */
    private void assertNoMorePolls(int count) throws InterruptedException {
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(200);
        assertEquals(count, server.getRequestCount());
    }

    private void awaitNewCode(ImageView image, Object old, String code) throws Exception {
        await(() -> image.getDrawable() != old);
        assertQRcode(image, code);
    }

    private void installCompanion() {
        PackageInfo info = new PackageInfo();
        info.packageName = Constants.OAUTH2_APP_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private ShadowActivity.IntentForResult startOAuth() {
        installCompanion();
        manager.startOAuth();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void companionAppCodeSignsInAndResolvesTheReplyUnchanged() throws Exception {
        ShadowActivity.IntentForResult started = startOAuth();
        assertEquals("com.mirito.housekeeper/com.mirito.housekeeper.entrance.ui.activity.OAuth2Activity",
                started.intent.getComponent().flattenToString());
        assertEquals("c1 s1 扫码", started.intent.getStringExtra("client_id") + " " + started.intent.getStringExtra("session")
                + " " + started.intent.getStringExtra("app_name"));
        String answer = "{\"success\":true,\"data\":{\"alreadyBound\":true,\"token\":\"T1\"}}";
        reply(answer);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("data", "yjgj://auth?code=AbC123&state=1"));

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/user/loginByAuthCode", request.getPath());
        assertEquals("dev9", request.getHeader("Device-Series"));
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("abc123 c1 PDA 2.1 1 " + Build.VERSION.RELEASE, body.getString("code") + " " + body.getString("clientId") + " "
                + body.getString("appCode") + " " + body.getString("appVersion") + " " + body.getString("deviceType") + " " + body.getString("deviceOS"));
        await(() -> !results.isEmpty());
        assertEquals("auth " + answer, results.get(0));
    }

    @Test
    public void companionErrorsShowToastsAndResolveNothing() throws Exception {
        ShadowActivity.IntentForResult started = startOAuth();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("error", "用户拒绝授权"));
        assertEquals("用户拒绝授权", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());

        reply("{\"success\":false,\"message\":\"授权码已使用\"}");
        reply("{\"success\":true,\"data\":{\"alreadyBound\":false}}");
        for (String toast : new String[]{"授权码已使用", "账号绑定关系错误，请联系技术支持同步数据"}) {
            started = startOAuth();
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("data", "x?code=c"));
            await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
        assertTrue(results.isEmpty());
    }

    private ImageView showQRcode(String code) throws Exception {
        reply("{\"success\":true,\"data\":\"" + code + "\"}");
        manager.showQRcode();
        JSONObject body = take(Constants.API_GENQRCODE);
        assertEquals("PDA dev9 1 2.1 " + Build.VERSION.RELEASE, body.getString("appCode") + " " + body.getString("deviceId") + " "
                + body.getString("deviceType") + " " + body.getString("appVersion") + " " + body.getString("deviceOS"));
        ImageView image = ShadowDialog.getLatestDialog().findViewById(R.id.iv_qrcode);
        await(() -> image.getDrawable() != null);
        assertQRcode(image, code);
        return image;
    }

    private void assertQRcode(ImageView image, String code) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(180, bitmap.getWidth());
        // no quiet zone: only the writer's rounding padding (6 px) lies before the finder pattern
        assertEquals(Color.WHITE, bitmap.getPixel(0, 0));
        assertEquals(Color.parseColor("#333333"), bitmap.getPixel(10, 10));
        int[] pixels = new int[180 * 180];
        bitmap.getPixels(pixels, 0, 180, 0, 0, 180, 180);
        assertEquals(code, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(180, 180, pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
    }

    private JSONObject poll(String answer) throws Exception {
        reply(answer);
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return take(Constants.API_GETQRINFO);
    }

    @Test
    public void qrCodeIsPolledRenewedOn400AndResolvesOnSuccess() throws Exception {
        ImageView image = showQRcode("QR-1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        JSONObject body = poll("{\"success\":false,\"errorCode\":401,\"message\":\"等待扫码\"}");
        assertEquals("PDA dev9 1 QR-1", body.getString("appCode") + " " + body.getString("deviceId") + " "
                + body.getString("deviceType") + " " + body.getString("qrCode"));
        Object old = image.getDrawable();
        poll("{\"success\":false,\"errorCode\":400}");
        reply("{\"success\":true,\"data\":\"QR-2\"}");
        take(Constants.API_GENQRCODE);
        awaitNewCode(image, old, "QR-2");
        assertEquals("QR-2", poll("{\"success\":true,\"data\":{\"token\":\"T2\"}}").getString("qrCode"));
        await(() -> !results.isEmpty());
        assertEquals("scan {\"success\":true,\"data\":{\"token\":\"T2\"}}", results.get(0));
        assertFalse(dialog.isShowing());
        assertNoMorePolls(5);
    }

    @Test
    public void tapRefreshes402StopsAndCloseEndsPolling() throws Exception {
        ImageView image = showQRcode("QR-1");
        reply("{\"success\":true,\"data\":\"QR-3\"}");
        Object old = image.getDrawable();
        image.performClick();
        take(Constants.API_REFRESHQRINFO);
        awaitNewCode(image, old, "QR-3");
        poll("{\"success\":false,\"errorCode\":402,\"message\":\"二维码已使用\"}");
        await(() -> "二维码已使用".equals(ShadowToast.getTextOfLatestToast()));
        assertNoMorePolls(3);

        Dialog dialog = ShadowDialog.getLatestDialog();
        reply("{\"success\":true,\"data\":\"QR-4\"}");
        old = image.getDrawable();
        image.performClick();
        awaitNewCode(image, old, "QR-4");
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());
        assertNoMorePolls(4);
        assertTrue(results.isEmpty());
    }

    @Test
    public void emptyOrFailedCodeShowsAToast() throws Exception {
        reply("{\"success\":true,\"data\":\"\"}");
        manager.showQRcode();
        await(() -> "二维码为空，请重试".equals(ShadowToast.getTextOfLatestToast()));
        reply("{\"success\":false,\"message\":\"设备未注册\"}");
        manager.showQRcode();
        await(() -> "设备未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_qrcode)).getDrawable());
    }

    private OAuthView view(boolean logo) {
        org.robolectric.android.AttributeSetBuilder attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.app_name, "示例");
        if (logo) {
            attrs.addAttribute(R.attr.image_logo, "@drawable/ic_sy_login");
        }
        return new OAuthView(activity, attrs.build());
    }

    @Test
    public void entryViewOffersTheCompanionAppWhenInstalled() {
        installCompanion();
        OAuthView view = view(true);
        assertEquals(com.reactlibrary.yjp.shanyan.R.drawable.ic_sy_login,
                shadowOf(((ImageView) view.findViewById(R.id.iv_logo)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, view.findViewById(R.id.tv_has_yjgj).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.ll_no_yjgj).getVisibility());
        view.findViewById(R.id.tv_has_yjgj).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        view.setConfig(manager);
        view.findViewById(R.id.tv_has_yjgj).performClick();
        assertEquals(Constants.OAUTH2_APP_PACKAGE, shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getPackageName());
    }

    @Test
    public void entryViewOffersQRcodeAndDownloadOtherwise() throws Exception {
        OAuthView view = view(false);
        assertEquals(R.drawable.oauth2_ic_default, shadowOf(((ImageView) view.findViewById(R.id.iv_logo)).getDrawable()).getCreatedFromResId());
        assertEquals("示例", ((android.widget.TextView) view.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.tv_has_yjgj).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_no_yjgj).getVisibility());
        view.findViewById(R.id.tv_code).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        view.setConfig(manager);
        reply("{\"success\":true,\"data\":\"QR-5\"}");
        view.findViewById(R.id.tv_code).performClick();
        take(Constants.API_GENQRCODE);
        view.findViewById(R.id.tv_install).performClick();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://app.example", download.getAction() + " " + download.getDataString());
    }
}
