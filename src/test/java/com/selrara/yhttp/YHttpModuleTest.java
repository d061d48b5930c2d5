package com.selrara.yhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selrara.BridgeTestBase;
import com.selrara.yrouter.YBaseActivity;
import com.selrara.ystorage.SharedPreferencesTools;
import com.selrara.ystorage.YStorage;
import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.Network;
import com.yanzhenjie.nohttp.NetworkExecutor;
import com.yanzhenjie.nohttp.NoHttp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpDate;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class YHttpModuleTest extends BridgeTestBase {
    private static final String LOG_COLLECTOR = "https://logcollection.example/";
    private final MockWebServer server = new MockWebServer();
    private final MockWebServer logs = new MockWebServer();

    @Before
    public void setUpServers() throws Exception {
        server.start();
        logs.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{\"success\":true,\"result\":\"success\"}");
            }
        });
        logs.start();
        YStorage.saveString(app, "ApiUrl", server.url("/api").toString());
        YStorage.saveString(app, "AuthUrl", server.url("/auth").toString());
        YStorage.saveString(app, "businessUrls_WMS", server.url("/wms").toString());
        redirectLogCollector();
    }

    @After
    public void stopServers() throws Exception {
        server.shutdown();
        logs.shutdown();
    }

    /** The log collector's fixed https address is sent to the mock server instead (the code keeps its address). */
    private void redirectLogCollector() {
        InitializationConfig config = NoHttp.getInitializeConfig();
        NetworkExecutor real = config.getNetworkExecutor();
        NoHttp.initialize(InitializationConfig.newBuilder(app).connectionTimeout(config.getConnectTimeout())
                .readTimeout(config.getReadTimeout()).interceptor(config.getInterceptor()).networkExecutor(request -> {
                    if (!request.url().startsWith(LOG_COLLECTOR)) return real.execute(request);
                    Buffer body = new Buffer();
                    request.onWriteRequestBody(body.outputStream());
                    Response response = new OkHttpClient().newCall(new Request.Builder()
                            .url(logs.url(request.url().substring(LOG_COLLECTOR.length() - 1)))
                            .post(RequestBody.create(MediaType.parse(request.getContentType()), body.readByteArray())).build()).execute();
                    return new Network() {
                        public int getResponseCode() { return response.code(); }
                        public Map<String, List<String>> getResponseHeaders() { return response.headers().toMultimap(); }
                        public InputStream getServerStream() { return response.body().byteStream(); }
                        public void close() { response.close(); }
                    };
                }).build());
    }

    private static MockResponse reply(String body) {
        return new MockResponse().setHeader("Date", HttpDate.format(new java.util.Date(1700000000000L)))
                .setHeader("X-Request-Trace-Id", "trace-1").setBody(body);
    }

    private JSONObject request(String args) throws Exception {
        return resolved("YHttpModule", "requestHttp", "[" + args + "]");
    }

    @Test
    public void requestHttpPicksTheBaseAndSendsQueryOrJsonWithTokenHeaders() throws Exception {
        YStorage.saveString(app, "token", "tk");
        YStorage.saveString(app, "token_WMS", "tw");
        server.enqueue(reply("{\"success\":true,\"data\":1}"));
        JSONObject saved = request("{\"requestApi\":\"order/save\",\"isAuthenCenterRequest\":false,\"count\":2,\"headers\":{\"X-App\":\"pda\"}}");
        RecordedRequest post = server.takeRequest();
        assertEquals("POST /api/order/save", post.getMethod() + " " + post.getPath());
        JSONObject body = new JSONObject(post.getBody().readUtf8());
        assertEquals(2, body.getInt("count"));
        assertFalse(body.has("requestApi") || body.has("headers") || body.has("isAuthenCenterRequest"));
        assertEquals("tk", post.getHeader("token"));
        assertEquals("pda", post.getHeader("X-App"));
        assertEquals("{\"success\":true,\"data\":1}", saved.getString("result"));
        assertEquals("1700000000000", saved.getString("headerDate"));
        assertEquals("trace-1", new JSONObject(saved.getString("respondHeaders")).getString("X-Request-Trace-Id"));
        assertTrue(ShadowDialog.getShownDialogs().contains(((YBaseActivity) screens.top()).prodressDialog));

        server.enqueue(reply("{\"result\":\"Success\"}"));
        request("{\"requestApi\":\"stock/list\",\"isAuthenCenterRequest\":false,\"requestType\":\"GET\",\"appCode\":\"WMS\",\"page\":\"1\",\"sHud\":true}");
        RecordedRequest get = server.takeRequest();
        assertEquals("GET", get.getMethod());
        assertEquals("/wms/stock/list", get.getRequestUrl().encodedPath());
        assertEquals("1", get.getRequestUrl().queryParameter("page"));
        assertEquals("WMS", get.getRequestUrl().queryParameter("appCode"));
        assertNull(get.getRequestUrl().queryParameter("sHud"));
        assertEquals("tw", get.getHeader("token"));

        server.enqueue(reply("{\"success\":true}"));
        request("{\"requestApi\":\"user/login\",\"isAuthenCenterRequest\":true,\"appCode\":\"WMS\"}");
        assertEquals("/auth/user/login", server.takeRequest().getPath());

        SharedPreferencesTools.getSPInstance(app).clear("ApiUrl");
        assertEquals("{\"error\":\"网络错误，请稍后再试\"}", request("{\"requestApi\":\"a\",\"isAuthenCenterRequest\":false}").toString());
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void failuresAndTimeoutsResolveUnderTheirKeysWithoutDialogWhenAsked() throws Exception {
        YStorage.saveString(app, "businessUrls_DOWN", "http://127.0.0.1:1");
        String post = "{\"requestApi\":\"order/save\",\"isAuthenCenterRequest\":false,\"sHud\":false";
        server.enqueue(reply("{\"success\":false,\"message\":\"库存不足\"}"));
        assertEquals("{\"success\":false,\"message\":\"库存不足\"}", request(post + "}").getString("fail"));
        server.enqueue(reply("<html>"));
        assertEquals("网络错误，请稍后再试", request(post + "}").getString("error"));
        assertEquals("网络错误，请稍后再试", request(post + ",\"appCode\":\"DOWN\"}").getString("error"));
        assertEquals("网络错误，请稍后再试", request(post + ",\"appCode\":\"DOWN\",\"requestType\":\"GET\"}").getString("fail"));
        assertEquals("网络错误，请稍后再试", request(post + ",\"headers\":{\"n\":1}}").getString("error"));
        assertEquals(2, server.getRequestCount());

        server.enqueue(reply("{\"success\":true}").setHeadersDelay(1, TimeUnit.SECONDS));
        assertTrue(request(post + ",\"sessionTimeOut\":300}").has("error"));
        YStorage.saveString(app, "Connect_Timeout", "300", "yjp_config_sp");
        server.enqueue(reply("{\"success\":true}").setHeadersDelay(1, TimeUnit.SECONDS));
        assertTrue(request(post + "}").has("error"));
        server.enqueue(reply("{\"success\":true}").setHeadersDelay(1, TimeUnit.SECONDS));
        assertTrue(request(post + ",\"sessionTimeOut\":5000}").has("result"));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void legacyHttpPostsWithTheGivenTokenAndGetsWithoutDialog() throws Exception {
        server.enqueue(reply("{\"success\":true}"));
        JSONObject posted = resolved("YHttpModule", "http", "[0,\"" + server.url("/api/") + "\",\"/stock/in/\",\"{\\\"sku\\\":\\\"A1\\\"}\",\"t9\"]");
        RecordedRequest post = server.takeRequest();
        assertEquals("POST /api/stock/in {\"sku\":\"A1\"} t9", post.getMethod() + " " + post.getPath() + " " + post.getBody().readUtf8() + " " + post.getHeader("token"));
        assertEquals("{\"success\":true}", posted.getString("result"));
        server.enqueue(reply("{\"success\":false}"));
        JSONObject got = resolved("YHttpModule", "http", "[1,\"" + server.url("/api") + "\",\"stock/list\",\"\"]");
        assertEquals("GET /api/stock/list", server.takeRequest().getRequestLine().replace(" HTTP/1.1", ""));
        assertEquals("{\"success\":false}", got.getString("fail"));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void uploadSendsTheFileAndBodyKeysAsMultipart() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), "jpeg-bytes".getBytes(StandardCharsets.UTF_8));
        server.enqueue(reply("{\"success\":true,\"data\":\"u1\"}"));
        JSONObject uploaded = resolved("YHttpModule", "requestUploadFile", "[{\"requestApi\":\"file/upload\",\"isAuthenCenterRequest\":false,"
                + "\"bizType\":\"sign\"},[{\"image\":\"file://" + photo.getPath() + "\"}]]");
        RecordedRequest upload = server.takeRequest();
        assertEquals("POST /api/file/upload", upload.getMethod() + " " + upload.getPath());
        assertTrue(upload.getHeader("Content-Type").startsWith("multipart/form-data"));
        String parts = upload.getBody().readUtf8();
        assertTrue(parts.contains("name=\"image\"; filename=\"photo.jpg\""));
        assertTrue(parts.contains("\r\n\r\njpeg-bytes\r\n"));
        assertTrue(parts.contains("name=\"bizType\"\r\nContent-Type: text/plain; charset=utf-8\r\n\r\nsign\r\n"));
        assertEquals("{\"success\":true,\"data\":\"u1\"}", uploaded.getString("result"));
        assertEquals("网络错误，请稍后再试", resolved("YHttpModule", "requestUploadFile",
                "[{\"requestApi\":\"file/upload\",\"isAuthenCenterRequest\":false},[]]").getString("error"));
    }
}
