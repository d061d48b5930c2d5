package com.reactlibrary.yjp.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.facebook.react.PackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeCall;
import com.mirito.business.examinationmanagement.ExamineJS;
import com.mirito.business.examinationmanagement.ExaminationManagement;
import com.mirito.business.examinationmanagement.R;
import com.mirito.business.examinationmanagement.ui.ExaminationManagementWebActivity;
import com.selrara.config.AbstractConfig;
import com.selrara.config.RNConfigBaseManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class YjpComExamModuleTest {
    private static final String PATH = "/exam/yjgj/ExamPagerMobileApi/getExamPagerCount";
    private static final String MAP = "{\"mobile\":\"m1\",\"password\":\"p1\",\"token\":\"t1\",\"skinStyle\":\"dark\"}";
    private final MockWebServer server = new MockWebServer();
    private int taken;
    private Application app;
    private Activity activity;
    private ReactInstanceManager bridge;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        // the network setup MainApplication makes at start
        RNConfigBaseManager.getInstance().initialization(app, false, new AbstractConfig() {
        });
        bridge = new ReactNativeHost(app) {
            @Override
            protected List<ReactPackage> getPackages() {
                return new PackageList(app).getPackages();
            }

            @Override
            public boolean getUseDeveloperSupport() {
                return false;
            }
        }.getReactInstanceManager();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        bridge.onHostResume(activity, null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void reply(String data) {
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":" + data + "}"));
    }

    private RecordedRequest take(String path) throws Exception {
        await(() -> server.getRequestCount() > taken);
        taken++;
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals(path, request.getPath());
        return request;
    }

    private String settle(NativeCall call) throws InterruptedException {
        await(call::isSettled);
        return call.getResult();
    }

    /** Opens the exam page the module started for a result, lets the page call its JS object, hands the result back. */
    private ExaminationManagementWebActivity takeExam(Consumer<ExamineJS> page) throws Exception {
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ExaminationManagementWebActivity exam = Robolectric.buildActivity(ExaminationManagementWebActivity.class, started.intent).setup().get();
        WebView web = (WebView) ((ViewGroup) exam.findViewById(R.id.ll_container)).getChildAt(0);
        page.accept((ExamineJS) shadowOf(web).getJavascriptInterface("android"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(exam.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(exam).getResultCode(), shadowOf(exam).getResultIntent());
        return exam;
    }

    @Test
    public void checkThenRouteTakesTheExamAndSkips() throws Exception {
        // the storage module's file, written through SpUtils: it and YStorage each keep the context of their
        // first call, which is another Application in each Robolectric test
        SpUtils.getInstance(app).putString("AuthUrl", server.url("/").toString());
        String page = server.url("/exam/page").toString();
        reply("[\"" + server.url("/exam/") + "\"]");
        reply("{\"needAnswer\":true,\"mustAnswer\":true,\"redistributeUrl\":\"" + page + "\"}");
        NativeCall check = bridge.call("YjpComExam", "checkExaminationPage", "[" + MAP + "]");
        assertEquals(app.getPackageName(), new JSONObject(take("/app/apiUrl").getBody().readUtf8()).getString("packageName"));
        RecordedRequest request = take(PATH);
        assertEquals("t1", request.getHeader("token"));
        assertEquals("", request.getHeader("proxyToken"));
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("m1 p1 dark", body.getString("mobile") + " " + body.getString("password") + " " + body.getString("skinStyle"));
        JSONObject count = new JSONObject(settle(check)).getJSONObject("resolve");
        assertEquals("true true " + page, count.getBoolean("needAnswer") + " " + count.getBoolean("mustAnswer") + " " + count.getString("redistributeUrl"));

        reply("{\"needAnswer\":true,\"mustAnswer\":false,\"redistributeUrl\":\"" + page + "\"}");
        NativeCall route = bridge.call("YjpComExam", "routeToExaminationPage", "[{}]");
        assertEquals("m1", new JSONObject(take(PATH).getBody().readUtf8()).getString("mobile"));
        ExaminationManagementWebActivity exam = takeExam(ExamineJS::skipTheExam);
        WebView web = (WebView) ((ViewGroup) exam.findViewById(R.id.ll_container)).getChildAt(0);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertEquals("token=t1; proxyToken=", CookieManager.getInstance().getCookie(page));
        assertEquals("{\"resolve\":0}", settle(route));
    }

    @Test
    public void givenBaseUrlBackToLoginAndNoExamDue() throws Exception {
        bridge.call("YjpComExam", "setExamBaseUrl", "[\"" + server.url("/exam/") + "\"]");
        reply("{\"needAnswer\":true,\"redistributeUrl\":\"" + server.url("/exam/page") + "\"}");
        NativeCall jump = bridge.call("YjpComExam", "jumpExaminationPage", "[" + MAP + "]");
        take(PATH);
        takeExam(ExamineJS::backLoginPage);
        assertEquals("{\"resolve\":1}", settle(jump));

        reply("{\"needAnswer\":false,\"mustAnswer\":true}");
        assertEquals("{\"resolve\":{\"needAnswer\":false,\"mustAnswer\":true,\"redistributeUrl\":null}}",
                settle(bridge.call("YjpComExam", "checkExaminationPage", "[{}]")));
        server.enqueue(new MockResponse().setBody("{\"success\":false,\"message\":\"未登录\"}"));
        assertEquals("{\"resolve\":0}", settle(bridge.call("YjpComExam", "jumpExaminationPage", "[{}]")));
        server.enqueue(new MockResponse().setResponseCode(500));
        assertEquals("{\"resolve\":{\"needAnswer\":false,\"mustAnswer\":false,\"redistributeUrl\":null}}",
                settle(bridge.call("YjpComExam", "checkExaminationPage", "[{}]")));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void rejectsWithoutACheckOrACurrentActivity() {
        assertEquals("{\"reject\":{\"code\":\"0\",\"message\":\"参数异常\"}}",
                bridge.call("YjpComExam", "routeToExaminationPage", "[" + MAP + "]").getResult());
        bridge.onHostDestroy(activity);
        assertEquals("{\"reject\":{\"code\":\"0\",\"message\":\"当前页面为null\"}}",
                bridge.call("YjpComExam", "checkExaminationPage", "[" + MAP + "]").getResult());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void publicBuilderStartsADueExamItself() throws Exception {
        List<String> results = new ArrayList<>();
        reply("{\"needAnswer\":true,\"redistributeUrl\":\"" + server.url("/exam/page") + "\"}");
        new ExaminationManagement.Builder(activity).token("t2").proxyToken("p2").requestUrl(server.url("/exam/").toString())
                .requestParam("st1", "em1", "").callBack(new ExaminationManagement.CallBack() {
                    @Override
                    public void backLoginPage() {
                        results.add("back");
                    }

                    @Override
                    public void kipTheExam() {
                        results.add("skip");
                    }
                }).build();
        assertEquals("p2", take(PATH).getHeader("proxyToken"));
        takeExam(ExamineJS::skipTheExam);
        assertEquals("[skip]", results.toString());
        assertFalse(shadowOf(activity).getNextStartedActivityForResult() != null);
    }
}
