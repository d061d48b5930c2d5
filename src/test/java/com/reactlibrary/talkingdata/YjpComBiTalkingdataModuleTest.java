/*
 * Robolectric tests of the analytics bridge module, with the agent's base URL system property
 * pointed at a MockWebServer and cleared after each test. Events are held by the agent and sent as
 * one JSON array to "/bi/api/trace/upload", either when its cache interval passes or on an
 * explicit upload. In one test the FixedHostRoute shadow routes the settings host to the server,
 * so that registering first fetches the tracker settings from it. The other tests start the agent
 * directly with YJPAgent.init and a ConfigBean. The tests check what an upload contains and when
 * it is sent.
 */
package com.reactlibrary.talkingdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.facebook.react.ReactInstanceManager;
import com.reactlibrary.Bridge;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.zenderix.ejpscancode.MainApplication;
import com.teldalia.analytics.ConfigBean;
import com.teldalia.analytics.EvenBaseArg;
import com.teldalia.analytics.PageBaseArg;
import com.teldalia.analytics.YJPAgent;
import com.zenderix.ejpscancode.start.FixedHostRoute;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FixedHostRoute.class)
public class YjpComBiTalkingdataModuleTest {
    @Rule
    public final MockWebServer server = new MockWebServer();
    private Application app;
    private ReactInstanceManager bridge;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        bridge = ((MainApplication) app).mReactInstanceManager;
        System.setProperty(SensorsDataAPI.BASE_URL_PROPERTY, server.url("/").toString());
    }

    @After
    public void tearDown() {
        System.clearProperty(SensorsDataAPI.BASE_URL_PROPERTY);
    }

    private void call(String method, String args) {
        // Every method called here resolves nothing, so the bridge result is the text "null".
        assertEquals("null", bridge.call("YjpComBiTalkingdata", method, args).getResult());
    }

    @Test
    public void registerReturnsWithTheSettingsHostUnreachable() {
        // Without FixedHostRoute.to, the settings host cannot be reached, and register must still
        // return.
        call("registerBITalkingData", "[\"app1\",50,null]");
    }

    @Test
    public void registerAppliesTheTrackersSettingsAndEventsGoOutAtItsInterval() throws Exception {
        FixedHostRoute.to(app, server.url("/").toString());
        // The settings reply sets a 1 s cache interval so the event goes out within a second; the
        // second reply answers that upload.
        server.enqueue(new MockResponse().setBody("{\"open_trace\":true,\"cache_amount\":50,\"cache_seconds\":1}"));
        server.enqueue(new MockResponse().setBody("{}"));

        call("registerBITalkingData", "[\"app1\",50,600]");
        call("postEventWithEvent", "[\"e1\",\"Scan\",{\"sku\":\"a\"}]");

        // The settings request comes before the upload, and each takeRequest waits up to 10 s.
        assertEquals("/bi/api/trace/client/setting?app_id=app1", server.takeRequest(10, TimeUnit.SECONDS).getPath());
        RecordedRequest upload = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/bi/api/trace/upload", upload.getPath());
        JSONObject event = new JSONArray(upload.getBody().readUtf8()).getJSONObject(0);
        assertEquals("e1", event.getString("event"));
        assertEquals("a", event.getJSONObject("properties").getString("sku"));
    }

    @Test
    public void pageStartEventAndPageEndGoOutInOnePostOnUpload() throws Exception {
        ConfigBean bean = new ConfigBean();
        bean.setServerUrl(server.url("/sa").toString());
        bean.setCache_seconds(600);
        // A 600 s interval means only the explicit upload below can send these events.
        YJPAgent.init(app, "app1", false, bean, null);
        server.enqueue(new MockResponse().setBody("{}"));

        call("startTackPageWithPageId", "[\"p1\",\"Home\",\"0\",{\"count\":3}]");
        call("postEventWithEventId", "[\"p1\",\"e1\",\"Home\",{\"sku\":\"a\"}]");
        call("endTracPageWithPageId", "[\"p1\",\"Home\",\"1\",{}]");
        call("uploadLocalSessionDataFile", "[]");

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("/sa/bi/api/trace/upload", request.getPath());
        JSONArray events = new JSONArray(request.getBody().readUtf8());
        assertEquals(3, events.length());
        JSONObject start = events.getJSONObject(0).getJSONObject("properties");
        JSONObject event = events.getJSONObject(1).getJSONObject("properties");
        JSONObject end = events.getJSONObject(2).getJSONObject("properties");
        assertEquals("Page_View", events.getJSONObject(0).getString("event"));
        assertEquals("1", start.getString("logType"));
        assertEquals("p1", start.getString("pageId"));
        // The count 3 is sent as "3.0", so numeric properties are stringified as doubles.
        assertEquals("3.0", start.getString("count"));
        assertEquals("e1", events.getJSONObject(1).getString("event"));
        assertEquals("p1", event.getString("pageId"));
        assertEquals("a", event.getString("sku"));
        assertEquals("Page_View", events.getJSONObject(2).getString("event"));
        assertEquals("2", end.getString("logType"));
        assertTrue(end.getLong("pageDuration") >= 0);
        // The page session id is 32 characters long and shared by the start, the event and the
        // end.
        String session = start.getString("session_pageshow");
        assertEquals(32, session.length());
        for (JSONObject properties : new JSONObject[] {start, event, end}) {
            assertEquals(session, properties.getString("session_pageshow"));
            assertEquals("app1", properties.getString("app_id"));
        }
        // After another 200 ms the count is still 1, so the three events are not sent a second
        // time.
        Thread.sleep(200);
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void theDefaultFifteenSecondIntervalHoldsEventsOnInitAndConfig() throws Exception {
        // No cache_seconds is set, so the default interval applies, and the 300 ms waits are far
        // shorter than it.
        ConfigBean bean = new ConfigBean();
        bean.setServerUrl(server.url("/sa").toString());
        YJPAgent.init(app, "app1", false, bean, null);
        call("postEventWithEvent", "[\"e1\",\"Scan\",{}]");
        Thread.sleep(300);
        // Calling config again must not flush the held events either.
        YJPAgent.config(bean);
        call("postEventWithEvent", "[\"e2\",\"Scan\",{}]");
        Thread.sleep(300);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void anEventsPageIdComesFromItsPageUnlessThatIsBlank() {
        EvenBaseArg<Map> arg = new EvenBaseArg<>("e", "", "p2", null);
        assertEquals("p2", arg.getPageID());
        // A blank page id such as " " is ignored, and the event keeps its own "p2".
        arg.setPageBaseArg(new PageBaseArg<>(" ", null));
        assertEquals("p2", arg.getPageID());
        arg.setPageBaseArg(new PageBaseArg<>("p1", null));
        assertEquals("p1", arg.getPageID());
    }
}
