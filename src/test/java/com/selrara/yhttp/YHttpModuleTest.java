/*
 * Drives YHttpModule against two MockWebServers. server answers business requests from enqueued
 * replies, and logs acts as the log collector, answering every upload with success. Before each
 * test, the api, auth and WMS base URLs saved in YStorage point at server, and FixedHostRoute
 * sends log uploads to logs. Tests check how requestHttp, http and requestUploadFile choose a base
 * URL, encode parameters and headers, and resolve under result, fail or error. They also check how
 * logs are collected, how the loading dialog and hud toast are timed, and how host settings reach
 * NetworkManager and HostReplaceManager.
 */
package com.selrara.yhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.widget.Toast;

import com.facebook.react.bridge.ReactMethod;
import com.mirito.base.component.hostreplace.HostReplaceManager;
import com.mirito.base.component.hostreplace.YHostReplaceApi;
import com.mirito.component.developmode.config.DevelopMode;
import com.mirito.network.manager.NetworkManager;
import com.selrara.BridgeTestBase;
import com.selrara.yhttp.jsAndroid.YHttpModule;
import com.selrara.yrouter.YBaseActivity;
import com.selrara.ystorage.SharedPreferencesTools;
import com.selrara.ystorage.YStorage;
import com.zenderix.ejpscancode.start.FixedHostRoute;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.internal.http.HttpDate;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class YHttpModuleTest extends BridgeTestBase {
    /**
     * Left open so each test can append more fields and the closing brace. sHud false keeps the
     * loading dialog from showing.
     */
    private static final String POST = "{\"requestApi\":\"order/save\",\"isAuthenCenterRequest\":false,\"sHud\":false";
    /**
     * The message the module resolves with when a request fails or its reply cannot be read,
     * compared as exact text.
     */
    private static final String ERROR = "网络错误，请稍后再试";
    private final MockWebServer server = new MockWebServer();
    private final MockWebServer logs = new MockWebServer();

    @Before
    public void setUpServers() throws Exception {
        server.start();
        // A dispatcher rather than queued replies, so any number of log uploads each get the same
        // success body.
        logs.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{\"success\":true,\"result\":\"success\"}");
            }
        });
        logs.start();
        // Requests with isAuthenCenterRequest false use ApiUrl and those with true use AuthUrl; an
        // appCode of WMS uses businessUrls_WMS.
        YStorage.saveString(app, "ApiUrl", server.url("/api").toString());
        YStorage.saveString(app, "AuthUrl", server.url("/auth").toString());
        YStorage.saveString(app, "businessUrls_WMS", server.url("/wms").toString());
        FixedHostRoute.to(app, logs.url("/").toString());
    }

    @After
    public void stopServers() throws Exception {
        server.shutdown();
        logs.shutdown();
    }

    private static MockResponse reply(String body) {
        // The fixed Date header of 1700000000000 ms comes back as headerDate in milliseconds. The
        // trace id header is what interface logs record.
        return new MockResponse().setHeader("Date", HttpDate.format(new Date(1700000000000L)))
                .setHeader("X-Request-Trace-Id", "trace-1").setBody(body);
    }

    private JSONObject request(String args) throws Exception {
        // Wraps the request object in a one-element argument array and returns its resolve object.
        return resolved("YHttpModule", "requestHttp", "[" + args + "]");
    }

    @Test
    public void requestHttpPicksTheBaseAndSendsQueryOrJsonWithTokenHeaders() throws Exception {
        YStorage.saveString(app, "token", "tk");
        YStorage.saveString(app, "token_WMS", "tw");
        server.enqueue(reply("{\"success\":true,\"data\":1}"));
        // The control fields requestApi, isAuthenCenterRequest and headers are not sent, and the
        // rest, here count, form the JSON body. The stored token and the headers entries become
        // request headers.
        JSONObject saved = request("{\"requestApi\":\"order/save\",\"isAuthenCenterRequest\":false,\"count\":2,\"headers\":{\"X-App\":\"pda\"}}");
        RecordedRequest post = server.takeRequest();
        assertEquals("POST /api/order/save {\"count\":2} tk pda", post.getMethod() + " " + post.getPath() + " "
                + post.getBody().readUtf8().replace(".0", "") + " " + post.getHeader("token") + " " + post.getHeader("X-App"));
        assertEquals("{\"success\":true,\"data\":1} 1700000000000", saved.getString("result") + " " + saved.getString("headerDate"));
        assertEquals("trace-1", new JSONObject(saved.getString("respondHeaders")).getString("X-Request-Trace-Id"));
        // Without sHud the request shows the page's progress dialog.
        assertTrue(ShadowDialog.getShownDialogs().contains(((YBaseActivity) screens.top()).prodressDialog));

        server.enqueue(reply("{\"result\":\"Success\"}"));
        // A GET with appCode WMS uses the WMS base URL and the token_WMS token. It sends the
        // remaining fields as query parameters, appCode included but sHud left out.
        assertTrue(request("{\"requestApi\":\"stock/list\",\"isAuthenCenterRequest\":false,\"requestType\":\"GET\",\"appCode\":\"WMS\","
                + "\"page\":\"1\",\"sHud\":true}").has("result"));
        RecordedRequest get = server.takeRequest();
        assertEquals("GET /wms/stock/list tw", get.getMethod() + " " + get.getRequestUrl().encodedPath() + " " + get.getHeader("token"));
        assertEquals("1 WMS null", get.getRequestUrl().queryParameter("page") + " " + get.getRequestUrl().queryParameter("appCode")
                + " " + get.getRequestUrl().queryParameter("sHud"));

        server.enqueue(reply("{\"success\":true}"));
        request("{\"requestApi\":\"user/login\",\"isAuthenCenterRequest\":true,\"appCode\":\"WMS\"}");
        // With isAuthenCenterRequest true the request goes to AuthUrl, even though appCode names
        // WMS.
        assertEquals("/auth/user/login", server.takeRequest().getPath());
        server.enqueue(reply("{\"success\":true}"));
        request("{\"requestApi\":\"order/save\",\"sHud\":false}");
        // A missing isAuthenCenterRequest falls back to ApiUrl.
        assertEquals("/api/order/save", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        SharedPreferencesTools.getSPInstance(app).clear("ApiUrl");
        // With ApiUrl cleared, the request fails with ERROR before it reaches the server, as the
        // count of 4 confirms.
        assertEquals("{\"error\":\"" + ERROR + "\"}", request("{\"requestApi\":\"a\",\"isAuthenCenterRequest\":false}").toString());
        assertEquals(4, server.getRequestCount());
    }

    @Test
    public void failuresAndTimeoutsResolveUnderTheirKeysWithoutDialogWhenAsked() throws Exception {
        YStorage.saveString(app, "businessUrls_DOWN", "http://127.0.0.1:1");
        server.enqueue(reply("{\"success\":false}"));
        // A body with success false resolves under fail, with the body as its text.
        assertEquals("{\"success\":false}", request(POST + "}").getString("fail"));
        server.enqueue(reply("<html>"));
        // A body that is not JSON resolves under error.
        assertEquals(ERROR, request(POST + "}").getString("error"));
        // An unreachable base resolves under error for POST but under fail for GET, both with the
        // ERROR text.
        assertEquals(ERROR, request(POST + ",\"appCode\":\"DOWN\"}").getString("error"));
        assertEquals(ERROR, request(POST + ",\"appCode\":\"DOWN\",\"requestType\":\"GET\"}").getString("fail"));
        // A header whose value is a number rather than text also ends in error.
        assertEquals(ERROR, request(POST + ",\"headers\":{\"n\":1}}").getString("error"));

        server.enqueue(reply("{\"success\":true}").setHeadersDelay(1, TimeUnit.SECONDS));
        // A sessionTimeOut of 300 ms is shorter than the 1 s header delay, so the request times
        // out into error.
        assertTrue(request(POST + ",\"sessionTimeOut\":300}").has("error"));
        // The same happens when a Connect_Timeout of 300 is saved in the yjp_config_sp store and
        // the request names no timeout.
        YStorage.saveString(app, "Connect_Timeout", "300", "yjp_config_sp");
        server.enqueue(reply("{\"success\":true}").setHeadersDelay(1, TimeUnit.SECONDS));
        assertTrue(request(POST + "}").has("error"));
        // Every request here has sHud false, so no failure showed a dialog.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void legacyHttpPostsWithTheGivenTokenAndGets() throws Exception {
        // React Native registers one bridge method a name: the overload without a token is none
        assertEquals(1, Arrays.stream(YHttpModule.class.getMethods())
                .filter(m -> m.getName().equals("http") && m.isAnnotationPresent(ReactMethod.class)).count());
        server.enqueue(reply("{\"success\":true}"));
        server.enqueue(reply("{\"success\":false}"));
        // http takes a method index, base, path, body and token; 0 posts and 1 gets. The slashes
        // where base and path meet collapse to one, giving /api/stock/in.
        JSONObject posted = resolved("YHttpModule", "http", "[0,\"" + server.url("/api/") + "\",\"/stock/in/\",\"{}\",\"t9\"]");
        JSONObject got = resolved("YHttpModule", "http", "[1,\"" + server.url("/api") + "\",\"stock/list\",\"\",null]");
        assertEquals("{\"success\":true} {\"success\":false}", posted.getString("result") + " " + got.getString("fail"));
        RecordedRequest post = server.takeRequest();
        // The token argument t9 becomes the token header, and the path's trailing slash is
        // dropped.
        assertEquals("POST /api/stock/in t9", post.getMethod() + " " + post.getPath() + " " + post.getHeader("token"));
        // The second call issues a plain GET to the joined path; neither call showed a dialog.
        assertEquals("GET /api/stock/list HTTP/1.1", server.takeRequest().getRequestLine());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void uploadSendsTheFileAndBodyKeysAsMultipart() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), "jpeg-bytes".getBytes(StandardCharsets.UTF_8));
        server.enqueue(reply("{\"success\":true}"));
        // The second argument lists files by part name. Other fields besides the control ones,
        // here bizType, become text parts.
        JSONObject uploaded = resolved("YHttpModule", "requestUploadFile", "[{\"requestApi\":\"file/upload\",\"isAuthenCenterRequest\":false,"
                + "\"bizType\":\"sign\"},[{\"image\":\"file://" + photo.getPath() + "\"}]]");
        RecordedRequest upload = server.takeRequest();
        String parts = upload.getBody().readUtf8();
        assertEquals("POST /api/file/upload", upload.getMethod() + " " + upload.getPath());
        // The file part takes its filename from the path and is sent as application/octet-stream.
        assertTrue(parts.contains("name=\"image\"; filename=\"photo.jpg\"\r\nContent-Type: application/octet-stream\r\n\r\njpeg-bytes\r\n"));
        assertTrue(parts.contains("name=\"bizType\"\r\nContent-Type: text/plain; charset=utf-8\r\n\r\nsign\r\n"));
        assertEquals("{\"success\":true}", uploaded.getString("result"));
        // With no files the upload resolves under error.
        assertEquals(ERROR, resolved("YHttpModule", "requestUploadFile", "[{\"requestApi\":\"a\",\"isAuthenCenterRequest\":false},[]]").getString("error"));
    }

    private JSONObject collected(String path) throws Exception {
        // Waits up to 10 s for the next upload to the collector and checks that it went to the
        // given path.
        RecordedRequest log = logs.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/himalaya-ApiService-LogCollection/log/" + path, log.getPath());
        // Wrapped in a log field so that a single object and a list can both be read as JSON.
        return new JSONObject("{\"log\":" + log.getBody().readUtf8() + "}");
    }

    @Test
    public void logsGoToTheCollectorWithTheUserRemark() throws Exception {
        JSONObject put = resolved("YHttpModule", "putLog", "[{\"event\":\"扫码\",\"requestApi\":\"x\"}]");
        // putLog sends the object without requestApi, and resolves with the collector's own reply
        // as result.
        assertEquals("{\"event\":\"扫码\"}", collected("collectSingle").getJSONObject("log").toString());
        assertEquals("{\"success\":true,\"result\":\"success\"}", put.getString("result"));

        YStorage.saveString(app, "UserDetailInfo", "{\"data\":{\"trueName\":\"张三\",\"cityId\":\"701\",\"warehouseName\":\"一号仓\"}}");
        YStorage.saveString(app, "patchVersion", "3");
        File errors = DevelopMode.getInstance().getErrorFile();
        // Two entries separated by the marker line; each one becomes a list item.
        Files.write(errors.toPath(), "NullPointerException\n#111111\nIllegalState\n#111111\n".getBytes(StandardCharsets.UTF_8));
        call("YHttpModule", "putErrorLog", "[]");
        JSONArray list = collected("collectList").getJSONArray("log");
        JSONObject first = list.getJSONObject(0);
        // Two items, each with level ERROR and app type android-pda, and each reason keeps its
        // trailing newline.
        assertEquals("2 android-pda 线上错误日志 ERROR NullPointerException\n", list.length() + " " + first.getString("appType") + " "
                + first.getString("event") + " " + first.getString("level") + " " + first.getString("reason"));
        // The remark is built from the stored user details, the app version 1.3.2 and patchVersion
        // 3.
        assertEquals(" 用户名:张三 城市id:701 仓库名称:一号仓 版本:1.3.2 补丁版本:3", first.getString("remark"));
        // The error file is deleted once its entries have been sent.
        await(() -> !errors.exists());

        // an interface log: passwords blanked, the trace id kept; none when the body succeeds or when asked
        call("YHttpModule", "setElkInfo", "[\"PDA 张三\"]");
        String check = "{\"requestApi\":\"user/check\",\"isAuthenCenterRequest\":false,\"sHud\":false,\"userPassword\":\"s3\"";
        server.enqueue(reply("{\"success\":true}"));
        // A successful body sends no interface log.
        request(check + "}");
        server.enqueue(reply("{\"success\":false}"));
        // notRecordAndUploadLog suppresses the log whether it is given as true or as the string
        // "true".
        request(check + ",\"notRecordAndUploadLog\":true}");
        server.enqueue(reply("{\"success\":false}"));
        request(check + ",\"notRecordAndUploadLog\":\"true\"}");
        server.enqueue(reply("{\"success\":false,\"message\":\"密码错误\"}"));
        request(check + "}");
        JSONObject elk = collected("collectSingle").getJSONObject("log");
        // Only the last, failing request is logged, with the remark set by setElkInfo and the
        // reply body as response.
        assertEquals("android-pda 接口请求异常日志_ INFO PDA 张三 {\"success\":false,\"message\":\"密码错误\"}", elk.getString("appType") + " "
                + elk.getString("event") + " " + elk.getString("level") + " " + elk.getString("remark") + " " + elk.getString("response"));
        String parameter = elk.getString("parameter");
        // parameter runs from the request URL to the trace id taken from the reply header.
        assertTrue(parameter.startsWith("url:" + server.url("/api/user/check")) && parameter.endsWith("traceId:trace-1"));
        assertTrue(parameter.contains("\"userPassword\":\"\""));
        // a body that is no JSON object and names a password: its parameters are not sent
        server.enqueue(reply("{\"success\":false}"));
        resolved("YHttpModule", "http", "[0,\"" + server.url("/api") + "\",\"user/check\",\"user=a&userPassword=s3\",null]");
        assertTrue(collected("collectSingle").getJSONObject("log").getString("parameter").contains("\nparams:\nheaders:"));
        // No further upload arrives within 300 ms, so the suppressed and successful requests sent
        // nothing.
        assertNull(logs.takeRequest(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void loadingDialogAndHudToastFollowTheirTimes() throws Exception {
        YBaseActivity page = (YBaseActivity) screens.top();
        call("YHttpModule", "showLoading", "[]");
        assertTrue(page.isDialogShowing());
        call("YHttpModule", "hideLoading", "[]");
        // Hiding takes effect only after the main looper runs, here within 100 ms.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(page.isDialogShowing());

        // The arguments are text, duration, position and delay in ms, so the toast waits 500 ms
        // before showing.
        call("YHttpModule", "showHudText", "[\"已保存\",2000,0,500]");
        assertEquals(0, ShadowToast.shownToastCount());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("已保存 " + Gravity.CENTER, ShadowToast.getTextOfLatestToast() + " " + toast.getGravity());
        // The toast is still up 1900 ms after the call and is cancelled by 2000 ms.
        ShadowLooper.idleMainLooper(1400, TimeUnit.MILLISECONDS);
        assertFalse(shadowOf(toast).isCancelled());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(shadowOf(toast).isCancelled());
        // Position 1 places the toast at the top, where 0 centred it.
        call("YHttpModule", "showHudText", "[\"顶部\",0,1,0]");
        assertEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());
    }

    @Test
    public void hostSettingsReachTheNetworkCore() throws Exception {
        // The list is read once, so later changes are seen only if the module writes into this
        // same list.
        List<String> hosts = NetworkManager.getInstance().getInitializeConfig().getHostList();
        call("YHttpModule", "setHttpDnsWhiteList", "[[\"wms.example\",\"ua.example\"]]");
        // An empty list leaves the earlier entries in place.
        call("YHttpModule", "setHttpDnsWhiteList", "[[]]");
        assertEquals(Arrays.asList("wms.example", "ua.example"), hosts);
        String url = server.url("/api/order/list?page=1").toString();
        // A URL on the local server's host comes back unchanged.
        assertEquals(url, new JSONObject(call("YHttpModule", "requestReplaceHost", "[\"" + url + "\"]")).getString("resolve"));
        YStorage.saveString(app, "AuthUrl", "https://ua-test.example/gateway");
        call("YHttpModule", "setEnvironment", "[]");
        // An AuthUrl on the ua-test host puts HostReplaceManager into the test environment.
        assertEquals(YHostReplaceApi.Environment.test, ReflectionHelpers.getStaticField(HostReplaceManager.class, "sEnvironment"));
    }
}
