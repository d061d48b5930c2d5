/*
 * Drives the exam module through the bridge against a MockWebServer. Each test queues JSON
 * replies, issues a bridge call, then checks the recorded requests and the call's settled result.
 * Count checks post to PATH with token headers. When an exam is due, the module opens
 * ExaminationManagementWebActivity, and takeExam plays the page's JS callback and expects the
 * screen stack to return to home. The server hands replies out in the order they were queued, so
 * each reply call must come before the request it answers.
 */
package com.reactlibrary.yjp.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.facebook.react.bridge.NativeCall;
import com.mirito.business.examinationmanagement.ExamineJS;
import com.mirito.business.examinationmanagement.ExaminationManagement;
import com.mirito.business.examinationmanagement.ui.ExaminationManagementWebActivity;
import com.selrara.BridgeTestBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class YjpComExamModuleTest extends BridgeTestBase {
    /**
     * The endpoint every exam count request goes to, relative to the exam base URL the module was
     * given.
     */
    private static final String PATH = "/exam/yjgj/ExamPagerMobileApi/getExamPagerCount";
    /**
     * The caller map sent as the only argument. Its token is sent as a header and its mobile,
     * password and skinStyle appear in the request body.
     */
    private static final String MAP = "{\"mobile\":\"m1\",\"password\":\"p1\",\"token\":\"t1\",\"skinStyle\":\"dark\"}";
    private final MockWebServer server = new MockWebServer();
    /**
     * The number of requests already read by take. Each take waits until the server has seen more
     * than this before reading.
     */
    private int taken;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        server.start();
        // The screen on top before any call; every exam page must hand control back to it.
        home = screens.top();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void reply(String data) {
        // Wraps data in a success envelope, for example {"success":true,"data":[...]}.
        server.enqueue(new MockResponse().setBody("{\"success\":true,\"data\":" + data + "}"));
    }

    private RecordedRequest take(String path) throws Exception {
        // Waiting on the count first means takeRequest is reached only after another request has
        // arrived, so the 5-second limit guards a single read.
        await(() -> server.getRequestCount() > taken);
        taken++;
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        // Fails if the next request is for another path, for example if the module skipped or
        // reordered a step.
        assertEquals(path, request.getPath());
        return request;
    }

    private String settle(NativeCall call) throws InterruptedException {
        // These bridge calls settle asynchronously, so getResult is read only once the call is
        // settled.
        await(call::isSettled);
        return call.getResult();
    }

    /** The exam page the call opened on the current screen: its JS object is called, its result goes back. */
    private WebView takeExam(Consumer<ExamineJS> page) throws Exception {
        // The exam page opens only after the count request gets its reply, hence the wait.
        await(() -> screens.top() instanceof ExaminationManagementWebActivity);
        WebView web = (WebView) ((ViewGroup) screens.find("ll_container")).getChildAt(0);
        // Calls the JS interface object the page registered under the name "android", as the page
        // script would.
        page.accept((ExamineJS) shadowOf(web).getJavascriptInterface("android"));
        screens.settle();
        // The JS callback must finish the page, leaving home on top again.
        assertSame(home, screens.top());
        return web;
    }

    @Test
    public void checkThenRouteTakesTheExamAndSkips() throws Exception {
        // the only test that asks app/apiUrl: SpUtils keeps the Application of its first call for good
        screens.call("YStorageModule", "save", "[{\"key\":\"AuthUrl\",\"value\":\"" + server.url("/") + "\"}]");
        String page = server.url("/exam/page").toString();
        // The first queued reply answers /app/apiUrl with a one-entry list holding the exam base.
        // The second reply answers the count request.
        reply("[\"" + server.url("/exam/") + "\"]");
        reply("{\"needAnswer\":true,\"mustAnswer\":true,\"redistributeUrl\":\"" + page + "\"}");
        NativeCall check = screens.call("YjpComExam", "checkExaminationPage", "[" + MAP + "]");
        assertEquals(home.getPackageName(), new JSONObject(take("/app/apiUrl").getBody().readUtf8()).getString("packageName"));
        RecordedRequest request = take(PATH);
        assertEquals("t1", request.getHeader("token"));
        // There is no proxy token in the map, yet the header is still sent, as an empty string
        // rather than left out.
        assertEquals("", request.getHeader("proxyToken"));
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("m1 p1 dark", body.getString("mobile") + " " + body.getString("password") + " " + body.getString("skinStyle"));
        // The check resolves with the server's data fields passed through unchanged.
        JSONObject count = new JSONObject(settle(check)).getJSONObject("resolve");
        assertEquals("true true " + page, count.getBoolean("needAnswer") + " " + count.getBoolean("mustAnswer") + " " + count.getString("redistributeUrl"));

        reply("{\"needAnswer\":true,\"mustAnswer\":false,\"redistributeUrl\":\"" + page + "\"}");
        // Even with an empty map, the body still carries m1, so route reuses the map from the
        // earlier check. Without a prior check it rejects, as shown in
        // rejectsWithoutACheckOrACurrentActivity.
        NativeCall route = screens.call("YjpComExam", "routeToExaminationPage", "[{}]");
        assertEquals("m1", new JSONObject(take(PATH).getBody().readUtf8()).getString("mobile"));
        WebView web = takeExam(ExamineJS::skipTheExam);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // The page loads redistributeUrl, and both tokens are set as cookies for that URL, the
        // empty proxy token included.
        assertEquals("token=t1; proxyToken=", CookieManager.getInstance().getCookie(page));
        // Skipping resolves with 0; backLoginPage resolves with 1, as the next test shows.
        assertEquals("{\"resolve\":0}", settle(route));
    }

    @Test
    public void givenBaseUrlBackToLoginAndNoExamDue() throws Exception {
        // Setting the base directly skips the /app/apiUrl lookup, so the first request is the
        // count request.
        screens.call("YjpComExam", "setExamBaseUrl", "[\"" + server.url("/exam/") + "\"]");
        reply("{\"needAnswer\":true,\"redistributeUrl\":\"" + server.url("/exam/page") + "\"}");
        NativeCall jump = screens.call("YjpComExam", "jumpExaminationPage", "[" + MAP + "]");
        take(PATH);
        takeExam(ExamineJS::backLoginPage);
        assertEquals("{\"resolve\":1}", settle(jump));

        reply("{\"needAnswer\":false,\"mustAnswer\":true}");
        // A missing redistributeUrl comes back as null. With needAnswer false, no page opens.
        assertEquals("{\"resolve\":{\"needAnswer\":false,\"mustAnswer\":true,\"redistributeUrl\":null}}",
                call("YjpComExam", "checkExaminationPage", "[{}]"));
        server.enqueue(new MockResponse().setBody("{\"success\":false,\"message\":\"未登录\"}"));
        // A success:false reply resolves jump with 0 and opens nothing.
        assertEquals("{\"resolve\":0}", call("YjpComExam", "jumpExaminationPage", "[{}]"));
        server.enqueue(new MockResponse().setResponseCode(500));
        // An HTTP 500 still resolves, with both flags false, rather than rejecting.
        assertEquals("{\"resolve\":{\"needAnswer\":false,\"mustAnswer\":false,\"redistributeUrl\":null}}",
                call("YjpComExam", "checkExaminationPage", "[{}]"));
        assertSame(home, screens.top());
    }

    @Test
    public void rejectsWithoutACheckOrACurrentActivity() {
        // Routing before any check rejects with code "0" and sends nothing.
        assertEquals("{\"reject\":{\"code\":\"0\",\"message\":\"参数异常\"}}",
                screens.call("YjpComExam", "routeToExaminationPage", "[" + MAP + "]").getResult());
        // Popping home leaves no current activity, so the check rejects before any request is
        // made.
        screens.back();
        assertEquals("{\"reject\":{\"code\":\"0\",\"message\":\"当前页面为null\"}}",
                screens.call("YjpComExam", "checkExaminationPage", "[" + MAP + "]").getResult());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void publicBuilderStartsADueExamItself() throws Exception {
        List<String> results = new ArrayList<>();
        reply("{\"needAnswer\":true,\"redistributeUrl\":\"" + server.url("/exam/page") + "\"}");
        // The builder starts the count request itself on build(), without the bridge. Its token,
        // proxyToken and requestParam values feed that request.
        new ExaminationManagement.Builder(home).token("t2").proxyToken("p2").requestUrl(server.url("/exam/").toString())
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
        // The proxy token given to the builder is sent as the proxyToken header.
        assertEquals("p2", take(PATH).getHeader("proxyToken"));
        takeExam(ExamineJS::skipTheExam);
        // The page's skipTheExam reaches the callback's kipTheExam exactly once.
        assertEquals("[skip]", results.toString());
    }
}
