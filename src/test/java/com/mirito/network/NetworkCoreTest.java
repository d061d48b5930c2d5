/*
 * Exercises the network library end to end on Robolectric against two local MockWebServer
 * instances: one answers the API calls under test and the other stands in for the ELK log
 * endpoint. setUp configures the shared singletons and installs a log adapter that turns HTTPDNS
 * lookup messages into lines in dnsLog. Each test starts asynchronous requests, then polls with
 * await, which idles the main looper so posted callbacks can run. Recorder callbacks append to
 * events in call order, and the assertions compare that sequence and the requests each server
 * received.
 */
package com.mirito.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirito.base.component.hostreplace.HostReplaceManager;
import com.mirito.base.component.hostreplace.YHostReplaceApi;
import com.mirito.base.component.log.LogAdapter;
import com.mirito.base.component.log.YLog;
import com.mirito.component.developmode.config.DevelopConfig;
import com.mirito.component.developmode.config.DevelopMode;
import com.mirito.network.intercept.NetworkOkhttpAuthenticationIntercept;
import com.mirito.network.manager.NetworkManager;
import com.mirito.network.model.ResponseModel;
import com.mirito.network.model.UploadFile;
import com.mirito.network.request.IRequest;
import com.mirito.network.request.IRequestRx;
import com.mirito.network.request.RequestManager;
import com.mirito.networkauthentication.NetworkAuthenticationManager;
import com.mirito.networkauthentication.NetworkAuthenticationSPUtils;
import com.mirito.uabackup.lib.UABackUpUtil;
import com.selrara.config.AbstractConfig;
import com.selrara.config.RNConfigBaseManager;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.StringRequest;
import com.yanzhenjie.nohttp.rest.SyncRequestExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.http.HttpDate;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class NetworkCoreTest {
    /**
     * Answers API calls. Tests enqueue responses in the order their requests will arrive, since
     * queued MockResponses are served first in, first out.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Its dispatcher answers every request with "{}", so any number of failure or 419 records can
     * be posted without running out of queued responses.
     */
    private final MockWebServer elk = new MockWebServer();
    /**
     * Synchronized because the log adapter appends from the threads doing lookups while await
     * reads it from the test thread.
     */
    private final List<String> dnsLog = Collections.synchronizedList(new ArrayList<>());
    /**
     * Tests clear it between calls so each assertion sees the sequence of a single request.
     */
    private final List<String> events = new ArrayList<>();
    private Context context;

    /** The app's setup as MainApplication calls it; ELK posts go to the mock server, HTTPDNS messages are read from YLog. */
    @Before
    public void setUp() throws Exception {
        server.start();
        elk.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{}");
            }
        });
        elk.start();
        context = RuntimeEnvironment.getApplication();
        // Initializes the shared config manager before any request is sent. The anonymous config
        // supplies two app codes and the ELK app type.
        RNConfigBaseManager.getInstance().initialization(context, false, new AbstractConfig() {
            @Override
            public List<String> getAppCode() {
                return Arrays.asList("PDA", "ERPInventory");
            }

            @Override
            public String getElkAppType() {
                return "android-pda";
            }
        });
        // Points the ELK API at the mock's root URL, which is why the 419 test can read the posted
        // record from elk.
        NetworkManager.getInstance().getInitializeConfig().getSystemBasicModel().setElkApi(elk.url("/").toString());
        YLog.addLogAdapter(new LogAdapter() {
            // Lets through only HTTPDNS result messages, so println never sees other text.
            public boolean isLogable(int level, String tag, String message) {
                return message.startsWith("onMsg: hostName==");
            }

            public void println(int priority, String tag, String message) {
                // The 17 characters skipped are the length of the "onMsg: hostName==" prefix. The
                // remaining text is split at the ip and error markers. A matching message must
                // contain both markers, otherwise parts[2] does not exist.
                String[] parts = message.substring(17).split("------(ip|error)==");
                // Stores the host, then a space, then the text after the error marker; the ip
                // segment is dropped. This yields lines such as "h dnstype_1 hostname_h  ip_null
                // code_0".
                dnsLog.add(parts[0] + " " + parts[2]);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Shuts down both servers so the next test gets fresh ports.
        server.shutdown();
        elk.shutdown();
    }

    /**
     * Polls for up to 10 s. It checks the deadline before each idle and sleeps 5 ms between
     * checks. If done already holds, it returns without idling.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the callbacks the library posted to the main looper; without this, async
            // results would never be delivered.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Records the states and results a callback sees, in order. */
    private abstract class Recorder<T> extends AbstractResponse<T> {
        @Override
        public void onSuccess(T data) {
            events.add("success:" + data);
        }

        @Override
        public void onFailed(Exception e) {
            events.add("failed");
            // Calls super after recording so the base class's own failure handling still runs.
            super.onFailed(e);
        }

        @Override
        public void onResponseState(ResponseModel model) {
            // Appends the state, plus "+date" when the response headers have a lowercase "date"
            // key. For example, a success answered by ok() records the success state followed by
            // "+date".
            events.add(model.getState() + (model.getResponseHeaders() != null && model.getResponseHeaders().containsKey("date") ? "+date" : ""));
        }
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Hex-encodes the digest. "%02x" formats each byte as two lowercase digits even when the
        // byte is negative, giving 64 characters.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static void assertSigned(RecordedRequest request, String token, String body) throws Exception {
        // The signature covers method, path with query, the unixTime header, token and body,
        // joined by newlines. A GET without a token or body hashes
        // "GET\n/api/get?code=X1\n<unixTime>\n\n".
        String expected = sha256(request.getMethod() + "\n" + request.getPath() + "\n" + request.getHeader("unixTime") + "\n" + token + "\n" + body);
        assertEquals(expected, request.getHeader("sign"));
    }

    private static String httpDate(long millis) {
        // HTTP dates have one-second precision, which is why offset assertions allow 2000 ms.
        return HttpDate.format(new Date(millis));
    }

    private MockResponse ok(String body) {
        // Stamps the server's current time so the client's clock offset stays near zero.
        return new MockResponse().setHeader("Date", httpDate(System.currentTimeMillis())).setBody(body);
    }

    @Test
    public void jsonPostAndGetSendTheJsonAndQueryWithSignedHeadersAndConvertTheAnswer() throws Exception {
        server.enqueue(ok("{\"data\":[\"a\",\"b\"]}"));
        Map<String, Object> dto = new HashMap<>();
        dto.put("code", "X1");
        // The map is sent as the JSON body. The empty-bodied anonymous Recorder subclass keeps its
        // type argument readable through reflection, so the result can be converted to that type.
        IRequest.post(context, server.url("/api/list").toString(), dto).headerParam("token", "t1").timeOut(5000)
                .execute(new Recorder<Map<String, List<String>>>() {
                });
        await(() -> events.contains("结束"));
        // The body {"data":["a","b"]} arrives converted to a Map, which prints as {data=[a, b]}.
        assertEquals(Arrays.asList("开始", "成功+date", "success:{data=[a, b]}", "结束"), events);
        RecordedRequest post = server.takeRequest();
        assertEquals("{\"code\":\"X1\"}", post.getBody().readUtf8());
        assertEquals("t1", post.getHeader("token"));
        assertSigned(post, "t1", "{\"code\":\"X1\"}");

        events.clear();
        // Two responses are queued for the two GETs below, in call order.
        server.enqueue(ok("{\"success\":true}"));
        server.enqueue(ok("plain"));
        // For a GET, the dto becomes a query string, here /api/get?code=X1.
        IRequest.get(context, server.url("/api/get").toString(), dto).execute(new Recorder<String>() {
        });
        await(() -> events.contains("结束"));
        // When the URL already has a query, the dto's parameters are appended after "&".
        IRequest.get(context, server.url("/api/get?a=1").toString(), dto).execute(new Recorder<String>() {
        });
        // The first end state is at index 3, so a later one means the second call finished.
        await(() -> events.lastIndexOf("结束") > 3);
        assertEquals(Arrays.asList("开始", "成功+date", "success:{\"success\":true}", "结束", "开始", "成功+date", "success:plain", "结束"), events);
        RecordedRequest get = server.takeRequest();
        assertEquals("/api/get?code=X1", get.getPath());
        // With no token and no body, both parts are signed as empty strings.
        assertSigned(get, "", "");
        assertEquals("/api/get?a=1&code=X1", server.takeRequest().getPath());
    }

    @Test
    public void failuresToastTheirReasonAndAreRecordedToElk() throws Exception {
        // the app's ELK hook posts each failure to the log collector's fixed host: seen as its HTTPDNS lookups
        String collector = "logcollection.example";
        // Whitelisting the collector host routes its lookups through HTTPDNS, which makes them
        // visible in dnsLog.
        NetworkManager.getInstance().getInitializeConfig().setWhiteListHost(Collections.singletonList(collector));
        MockWebServer closed = new MockWebServer();
        // Starting and then shutting down a server yields a URL whose port refuses connections.
        closed.start();
        String refused = closed.url("/x").toString();
        closed.shutdown();
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("boom"));
        server.enqueue(new MockResponse().setBody("not json"));
        String[] urls = {refused, server.url("/a").toString(), server.url("/b").toString(), server.url("/c").toString()};
        // Each expected toast pairs with the URL at the same index: a refused connection, a 404, a
        // 500, then a 200 whose body is not JSON.
        String[] toasts = {"网络不可用，请检查网络", "网络异常404", "服务器开小差啦500", "数据格式解析错误"};
        for (int i = 0; i < urls.length; i++) {
            events.clear();
            IRequest.post(context, urls[i], "{}").execute(new Recorder<Map<String, Object>>() {
            });
            await(() -> events.contains("结束"));
            // toasts[i] is the assertion message, so a failure names the case.
            assertEquals(toasts[i], Arrays.asList("开始", "失败", "failed", "结束"), events);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // Lines start with the host because the adapter writes it first; four failures mean at
        // least four lookups.
        await(() -> dnsLog.stream().filter(line -> line.startsWith(collector)).count() >= urls.length);
    }

    @Test
    public void uploadSendsOneMultipartPostAndReportsProgress() throws Exception {
        File file = new File(context.getFilesDir(), "photo.jpg");
        // 20,000 zero bytes, so the upload spans more than one progress step.
        Files.write(file.toPath(), new byte[20_000]);
        server.enqueue(ok("{\"success\":true}"));
        List<Integer> progress = new ArrayList<>();
        Map<Object, Object> headers = new HashMap<>();
        headers.put("token", "t2");
        // The JSON string's field becomes a text form part named kind, next to the file part.
        IRequest.upload(context, server.url("/upload").toString(), "{\"kind\":\"photo\"}").headerParam(headers).timeOut(5000)
                .uploadFiles(Collections.singletonList(new UploadFile("image", file))).execute(new AbstractUploadResponse<String>() {
                    public void onSuccess(String data) {
                        events.add("success:" + data);
                    }

                    public void onStart(int what) {
                        events.add("upload start");
                    }

                    public void onProgress(int what, int percent) {
                        progress.add(percent);
                    }

                    public void onFinish(int what) {
                        events.add("upload finish");
                    }

                    public void onResponseState(ResponseModel model) {
                        // Uses name() alone, so unlike Recorder no "+date" suffix appears.
                        events.add(model.getState().name());
                    }
                });
        await(() -> events.contains("结束"));
        // The upload start and finish callbacks fall between the start state and the success
        // state.
        assertEquals(Arrays.asList("开始", "upload start", "upload finish", "成功", "success:{\"success\":true}", "结束"), events);
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        RecordedRequest upload = server.takeRequest();
        // ISO-8859-1 maps each byte to one char, so the binary file part reads without decoding
        // errors.
        String body = upload.getBody().readString(StandardCharsets.ISO_8859_1);
        assertTrue(upload.getHeader("Content-Type").startsWith("multipart/form-data; boundary="));
        assertEquals("t2", upload.getHeader("token"));
        assertTrue(body.contains("name=\"kind\"\r\nContent-Type: text/plain; charset=utf-8\r\n\r\nphoto\r\n"));
        assertTrue(body.contains("name=\"image\"; filename=\"photo.jpg\""));
        // A single request proves the parts went in one multipart POST.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void downloadSavesTheBodyAndReportsProgress() throws Exception {
        // "apk-bytes" is 9 bytes, which is the allCount expected in "start 9".
        server.enqueue(ok("apk-bytes"));
        // Answers the second download below, to the error path.
        server.enqueue(new MockResponse().setResponseCode(404));
        File dir = new File(context.getCacheDir(), "update");
        DownloadListener listener = new DownloadListener() {
            public void onDownloadError(int what, Exception e) {
                events.add("error");
            }

            public void onStart(int what, boolean isResume, long rangeSize, Headers headers, long allCount) {
                events.add("start " + allCount);
            }

            public void onProgress(int what, int progress, long fileCount, long speed) {
                events.add(progress + "%");
            }

            public void onFinish(int what, String filePath) {
                events.add("finish " + filePath);
            }

            public void onCancel(int what) {
            }
        };
        IRequest.download(context, server.url("/app.apk").toString()).fileFolder(dir.getPath()).fileName("app.apk").execute(listener);
        // Three events: start, a single progress report, and finish.
        await(() -> events.size() == 3);
        File apk = new File(dir, "app.apk");
        assertEquals(Arrays.asList("start 9", "100%", "finish " + apk.getAbsolutePath()), events);
        assertEquals("apk-bytes", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        // Reusing the listener appends to events, so the 404's error lands at index 3.
        IRequest.download(context, server.url("/gone.apk").toString()).fileFolder(dir.getPath()).fileName("gone.apk").execute(listener);
        await(() -> events.size() == 4);
        assertEquals("error", events.get(3));
    }

    @Test
    public void a419SyncsTheClockFromItsDateAndResendsOnceSigned() throws Exception {
        long hour = 3600_000;
        // The 419's Date is one hour ahead, which the client must adopt as its clock offset.
        server.enqueue(new MockResponse().setResponseCode(419).setHeader("Date", httpDate(System.currentTimeMillis() + hour)));
        server.enqueue(ok("{\"success\":true}"));
        IRequest.post(context, server.url("/api/save").toString(), "{\"n\":1}").headerParam("token", "tk").execute(new Recorder<String>() {
        });
        await(() -> events.contains("结束"));
        // The 419 never reaches the callback; only the resent request's result does.
        assertEquals(Arrays.asList("开始", "成功+date", "success:{\"success\":true}", "结束"), events);
        // Discards the first request so the next take is the resend.
        server.takeRequest();
        RecordedRequest resend = server.takeRequest();
        assertEquals("{\"n\":1}", resend.getBody().readUtf8());
        assertEquals("tk", resend.getHeader("token"));
        // unixTime minus telCurrentTimeMillis is the offset taken from the 419's Date: about one
        // hour, within the 2 s allowed by second precision.
        long offset = Long.parseLong(resend.getHeader("unixTime")) - Long.parseLong(resend.getHeader("telCurrentTimeMillis"));
        assertTrue("offset " + offset, Math.abs(offset - hour) < 2000);
        assertSigned(resend, "tk", "{\"n\":1}");
        // Waits up to 10 s for the record the 419 posted to the ELK mock.
        JSONObject record = new JSONObject(elk.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8());
        // The event name and the reason markers are compared with the library's exact text.
        assertEquals("鉴权请求异常日志_时间419", record.getString("event"));
        assertTrue(record.getString("reason").contains("来源:【拦截器第一次419】"));
        assertTrue(record.getString("reason").contains("手机时间:"));
    }

    @Test
    public void okHttpInterceptorResendsA419WithItsMethodAndBodyAndPassesErrorsOn() throws Exception {
        // A plain OkHttp client whose only addition is the authentication interceptor.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new NetworkOkhttpAuthenticationIntercept()).build();
        // Seeds the auth clock from a current Date before the 419 arrives.
        NetworkAuthenticationManager.onServerDate(httpDate(System.currentTimeMillis()));
        server.enqueue(new MockResponse().setResponseCode(419).setBody("{}"));
        server.enqueue(ok("{\"success\":true}"));
        Request put = new Request.Builder().url(server.url("/api/item")).put(RequestBody.create(MediaType.parse("application/json"), "{\"n\":1}")).build();
        // The 200 comes from the automatic resend, not the original call.
        assertEquals(200, client.newCall(put).execute().code());
        server.takeRequest();
        RecordedRequest resend = server.takeRequest();
        // The resend keeps the PUT method and the JSON body.
        assertEquals("PUT {\"n\":1}", resend.getMethod() + " " + resend.getBody().readUtf8());
        MockWebServer closed = new MockWebServer();
        closed.start();
        closed.shutdown();
        try {
            // A refused connection must surface as an IOException from execute, not be swallowed
            // by the interceptor.
            client.newCall(new Request.Builder().url(closed.url("/")).build()).execute();
            fail("no error");
        } catch (IOException expected) {
        }
    }

    @Test
    public void clockSyncTakesTheOffsetFromTheAuthServersDate() throws Exception {
        // BASE_URL_ONLINE is a shared static array; its first entry is saved here and restored
        // once the sync has finished.
        String base = NetworkAuthenticationManager.BASE_URL_ONLINE[0];
        NetworkAuthenticationManager.BASE_URL_ONLINE[0] = server.url("/ua/").toString();
        // The auth server's Date is two hours behind, so the expected offset is about -7,200,000
        // ms.
        server.enqueue(ok("").setHeader("Date", httpDate(System.currentTimeMillis() - 2 * 3600_000)));
        NetworkAuthenticationManager.loadUnixTimeAsyn();
        String remarks = NetworkAuthenticationSPUtils.CacheName.UNIX_TIME_REMARKS.name;
        // A non-empty remarks entry in the cache signals that the asynchronous sync has finished.
        await(() -> !NetworkAuthenticationSPUtils.getInstance().getString(remarks).isEmpty());
        NetworkAuthenticationManager.BASE_URL_ONLINE[0] = base;
        // The cast selects the String-body overload. A null token leaves no token header.
        Map<String, String> headers = NetworkAuthenticationManager.getAuthenticationHeader("GET", "http://127.0.0.1/x?y=1", (String) null, null);
        long offset = Long.parseLong(headers.get("unixTime")) - Long.parseLong(headers.get("telCurrentTimeMillis"));
        assertTrue("offset " + offset, Math.abs(offset + 2 * 3600_000) < 2000);
        assertNull(headers.get("token"));
        // The byte[] and String overloads must give the same sign for the same UTF-8 text.
        byte[] body = "体".getBytes(StandardCharsets.UTF_8);
        Map<String, String> bytes = NetworkAuthenticationManager.getAuthenticationHeader("POST", "http://127.0.0.1/x?y=1", body, "t");
        // Only the path and query /x?y=1 are signed; the scheme and host are left out.
        assertEquals(sha256("POST\n/x?y=1\n" + bytes.get("unixTime") + "\nt\n体"), bytes.get("sign"));
        Map<String, String> text = NetworkAuthenticationManager.getAuthenticationHeader("POST", "http://127.0.0.1/x?y=1", "体", "t");
        assertEquals(sha256("POST\n/x?y=1\n" + text.get("unixTime") + "\nt\n体"), text.get("sign"));
    }

    @Test
    public void queuedSyncAndRxSendsPassTheInterceptor() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(419).setHeader("Date", httpDate(System.currentTimeMillis())));
        server.enqueue(ok("queued"));
        // A raw StringRequest added to the queue directly, to show the interceptor covers requests
        // not built through IRequest.
        StringRequest queued = new StringRequest(server.url("/q").toString(), RequestMethod.POST);
        queued.setDefineRequestBodyForJson("{}");
        RequestManager.getInstance().getRequestQueue().add(7, queued, new OnResponseListener<String>() {
            public void onStart(int what) {
                events.add("start " + what);
            }

            public void onSucceed(int what, Response<String> response) {
                // main=true shows the queue delivers the result on the main looper.
                events.add(response.responseCode() + " " + response.get() + " main=" + (Looper.myLooper() == Looper.getMainLooper()));
            }

            public void onFailed(int what, Response<String> response) {
                events.add("failed");
            }

            public void onFinish(int what) {
                events.add("finish " + what);
            }
        });
        await(() -> events.contains("finish 7"));
        assertEquals(Arrays.asList("start 7", "200 queued main=true", "finish 7"), events);
        // Two requests: the 419 and its resend.
        assertEquals(2, server.getRequestCount());

        server.enqueue(ok("sync"));
        assertEquals("sync", SyncRequestExecutor.INSTANCE.execute(new StringRequest(server.url("/s").toString())).get());
        server.enqueue(ok("{\"success\":true}"));
        // loadSync sends the parameter map as a JSON body and blocks until the result is
        // converted.
        Object result = IRequest.post(server.url("/ua").toString()).params(Collections.singletonMap("app", "scan"))
                .loadSync(new AdaptResponse<String>() {
                }).getResult();
        assertEquals("{\"success\":true}", result);
        // Skips /q, its resend and /s, so the fourth request taken is the /ua POST.
        server.takeRequest();
        server.takeRequest();
        server.takeRequest();
        assertEquals("{\"app\":\"scan\"}", server.takeRequest().getBody().readUtf8());
        server.enqueue(new MockResponse().setResponseCode(500));
        // A 500 leaves the synchronous result null.
        assertNull(IRequest.post(server.url("/ua").toString()).loadSync(new AdaptResponse<String>() {
        }).getResult());
        server.enqueue(ok("[\"x\"]"));
        List<String> rx = IRequestRx.get(server.url("/rx").toString()).execute(new AdaptResponse<List<String>>() {
        }).blockingFirst();
        assertEquals(Collections.singletonList("x"), rx);
    }

    @Test
    public void requestsAreLoggedToTheDevelopPanelAndCrashesToTheErrorFile() throws Exception {
        server.enqueue(ok("{\"success\":true}"));
        IRequest.post(context, server.url("/logged").toString(), "{}").execute(new Recorder<String>() {
        });
        await(() -> events.contains("结束"));
        // A started Activity for the develop panel to attach its views to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DevelopMode.getInstance().InitializationConfig(new DevelopConfig.Builder(context).systemApi(Collections.singletonList("http://127.0.0.1/system/")).build());
        List<String> switched = new ArrayList<>();
        DevelopMode.getInstance().setUpDevelopMode(activity, model -> switched.add(model.getUrl()));
        // The list is the first child of the first child of the content view. Its row at index 1
        // shows the system API, and the row at index 2 shows the most recent request.
        ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        View system = list.getChildAt(1);
        assertTrue(((TextView) system).getText().toString().contains("http://127.0.0.1/system/"));
        system.performClick();
        assertEquals(Collections.singletonList("http://127.0.0.1/system/"), switched);
        String newest = ((TextView) list.getChildAt(2)).getText().toString();
        // The newest row begins with the URL and includes a duration in ms and the response body.
        assertTrue(newest, newest.startsWith(server.url("/logged").toString()) && newest.contains("ms") && newest.contains("{\"success\":true}"));

        // The exception is left uncaught so the default handler that DevelopMode set up writes the
        // error file.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("scanner crash");
        });
        crash.start();
        // The uncaught handler runs on the crashing thread before it ends, so join guarantees the
        // file is written.
        crash.join();
        String errors = new String(Files.readAllBytes(DevelopMode.getInstance().getErrorFile().toPath()), StandardCharsets.UTF_8);
        // The file must contain both the exception text and the marker "#111111".
        assertTrue(errors, errors.contains("IllegalStateException: scanner crash") && errors.contains("#111111"));
    }

    @Test
    public void whiteListedHostsResolveThroughHttpDns() throws Exception {
        server.enqueue(ok("{\"success\":true}"));
        String host = server.url("/").host();
        // The server's host is not yet whitelisted, so this call must log no lookup for it.
        IRequest.get(context, server.url("/dns").toString()).execute(new Recorder<String>() {
        });
        await(() -> events.contains("结束"));
        assertTrue(dnsLog.toString(), !dnsLog.toString().contains(host));
        NetworkManager.getInstance().getInitializeConfig().setWhiteListHost(Collections.singletonList(host));
        // elk is used because its dispatcher answers any request. It shares the host with server
        // but differs in port.
        IRequest.get(context, elk.url("/dns").toString()).execute(new Recorder<String>() {
        });
        await(() -> events.lastIndexOf("结束") > 3);
        // Once the host is whitelisted, exactly this lookup line is expected.
        assertTrue(dnsLog.toString(), dnsLog.contains(host + " dnstype_1 hostname_" + host + "  ip_null code_0"));
    }

    @Test
    public void aFailedHostMappingFetchIsTriedAgainOnALaterCall() throws Exception {
        // Whitelisting both mapping hosts makes their HTTPDNS lookups appear in dnsLog.
        NetworkManager.getInstance().getInitializeConfig().setWhiteListHost(Arrays.asList("host-replace.cdn.example", "host-replace-mirror.example"));
        String url = "https://api.example/path?q=1";
        // With no mapping loaded, the URL is returned unchanged while a fetch is started in the
        // background.
        assertEquals(url, YHostReplaceApi.hostReplace(url));
        String cdn = "host-replace.cdn.example dnstype_1 hostname_host-replace.cdn.example  ip_null code_1";
        String mirror = "host-replace-mirror.example dnstype_1 hostname_host-replace-mirror.example  ip_null code_1";
        // the chain has ended once both hosts were tried and the host is no longer claimed
        await(() -> dnsLog.contains(cdn) && dnsLog.contains(mirror)
                && !ReflectionHelpers.<Set<?>>getStaticField(HostReplaceManager.class, "replaceingHosts").contains("api.example"));
        // Counts the mirror lookups seen so far; a higher count later means a new fetch.
        int tried = Collections.frequency(dnsLog, mirror);
        // Still unchanged, since the first fetch got no mapping; this call must start another
        // fetch.
        assertEquals(url, YHostReplaceApi.hostReplace(url));
        await(() -> Collections.frequency(dnsLog, mirror) > tried);
    }

    @Test
    public void uaBackupWithoutCacheOrBackupIpsFails() throws Exception {
        UABackUpUtil.config(true);
        // The check right after the call, with no await, shows the callback runs before
        // getUAAdress returns.
        UABackUpUtil.getUAAdress(context, new UABackUpUtil.IResult() {
            public void onSuccess(List<String> result) {
                events.add("success");
            }

            public void onFailure(Exception e) {
                events.add(e.getMessage());
            }
        });
        // Failure is reported with exactly this message when there is neither a cache nor backup
        // IPs.
        assertEquals(Collections.singletonList("urlip == null"), events);
    }
}
