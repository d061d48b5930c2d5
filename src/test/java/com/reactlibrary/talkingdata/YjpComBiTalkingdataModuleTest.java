package com.reactlibrary.talkingdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.facebook.react.ReactInstanceManager;
import com.reactlibrary.Bridge;
import com.zenderix.ejpscancode.MainApplication;
import com.teldalia.analytics.ConfigBean;
import com.teldalia.analytics.EvenBaseArg;
import com.teldalia.analytics.PageBaseArg;
import com.teldalia.analytics.YJPAgent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class YjpComBiTalkingdataModuleTest {
    @Rule
    public final MockWebServer server = new MockWebServer();
    private Application app;
    private ReactInstanceManager bridge;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        bridge = ((MainApplication) app).mReactInstanceManager;
    }

    private void call(String method, String args) {
        assertEquals("null", bridge.call("YjpComBiTalkingdata", method, args).getResult());
    }

    @Test
    public void registerReturnsWithTheSettingsHostUnreachable() {
        call("registerBITalkingData", "[\"app1\",50,null]");
    }

    @Test
    public void pageStartEventAndPageEndGoOutInOnePostOnUpload() throws Exception {
        ConfigBean bean = new ConfigBean();
        bean.setServerUrl(server.url("/sa").toString());
        bean.setCache_seconds(600);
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
        assertEquals("3.0", start.getString("count"));
        assertEquals("e1", events.getJSONObject(1).getString("event"));
        assertEquals("p1", event.getString("pageId"));
        assertEquals("a", event.getString("sku"));
        assertEquals("Page_View", events.getJSONObject(2).getString("event"));
        assertEquals("2", end.getString("logType"));
        assertTrue(end.getLong("pageDuration") >= 0);
        String session = start.getString("session_pageshow");
        assertEquals(32, session.length());
        for (JSONObject properties : new JSONObject[] {start, event, end}) {
            assertEquals(session, properties.getString("session_pageshow"));
            assertEquals("app1", properties.getString("app_id"));
        }
        Thread.sleep(200);
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void anEventsPageIdComesFromItsPageUnlessThatIsBlank() {
        EvenBaseArg<Map> arg = new EvenBaseArg<>("e", "", "p2", null);
        assertEquals("p2", arg.getPageID());
        arg.setPageBaseArg(new PageBaseArg<>(" ", null));
        assertEquals("p2", arg.getPageID());
        arg.setPageBaseArg(new PageBaseArg<>("p1", null));
        assertEquals("p1", arg.getPageID());
    }
}
