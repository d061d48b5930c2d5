/*
 * Shared harness for chat screen tests: a MockWebServer answers each /im/ path from the mutable
 * answers map and logs every request, and the SDK is pointed at it before each test. Tests open
 * ChatActivity with merchant and config extras, drive it with clicks, and wait with await and
 * idleFor. Those two pump Robolectric's main looper while real time passes, so replies arriving on
 * other threads get delivered. Requests are read back as JSON bodies per path, and rows() lays out
 * the conversation list so its children read as text. Teardown resets static SDK state and stops
 * the server.
 */
package com.alsalio.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alsalio.AlsaLioSDKManager;
import com.alsalio.R;
import com.alsalio.model.FunctionMode;
import com.alsalio.model.MerchantInfo;
import com.alsalio.muchat.bean.RQConfig;
import com.selrara.ystorage.YStorage;
import com.tencent.imsdk.v2.V2TIMManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The chat screen against a MockWebServer as its server and the IM stand-in as the agent. */
public abstract class ChatTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final MockWebServer server = new MockWebServer();
    /** Answers by path under /im/: JSON, "HTTP n", or "SLOW json" (body 2 s late). */
    protected final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Filled on the server's dispatch thread and read on the test thread, so every shown access
     * synchronizes on the list itself.
     */
    protected final List<RecordedRequest> requests = new ArrayList<>();
    protected final MerchantInfo merchant = new MerchantInfo();
    protected final RQConfig config = new RQConfig();
    /**
     * Set by open() and null until then, which is why teardown checks it before finishing.
     */
    protected ChatActivity activity;
    protected ActivityController<ChatActivity> controller;

    @Before
    public void startServer() throws Exception {
        // FileProvider keeps its roots statically, from the data folder of an earlier test
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Defaults for each test; tests override entries before open() to shape history, uploads
        // or failures.
        answers.put("config", "{code:0,data:{userId:'u1',channel:'ch1',userSig:'sig',sdkAppId:7}}");
        answers.put("history", "{code:0,current:1,records:[]}");
        answers.put("send", "{code:0,data:{id:900,timestamp:50}}");
        answers.put("upload", "{code:0,data:{url:'http://files/f1.jpg'}}");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (requests) {
                    requests.add(request);
                }
                // substring(4) strips the leading /im/, so /im/send looks up send; paths without
                // an entry answer {code:0}.
                String body = answers.getOrDefault(request.getPath().substring(4), "{code:0}");
                // "HTTP n" answers with status n and no body, e.g. "HTTP 404" gives a 404.
                if (body.startsWith("HTTP ")) return new MockResponse().setResponseCode(Integer.parseInt(body.substring(5)));
                MockResponse answer = new MockResponse().setBody(body.replaceFirst("^SLOW ", ""));
                // The SLOW prefix is stripped from the body, and the body arrives 2 s late,
                // keeping a request in flight long enough for a test to act on it.
                return body.startsWith("SLOW ") ? answer.setBodyDelay(2, TimeUnit.SECONDS) : answer;
            }
        });
        server.start();
        // The server's root URL is stored under the key for code C1 before the SDK is initialised
        // with that same code.
        YStorage.saveString(app, "businessUrls_C1", server.url("/").toString());
        AlsaLioSDKManager.getInstance().init(app, "C1");
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        merchant.setName("Shop A");
        config.setName("Li");
        config.setAppUserId("app-7");
        config.setDeviceId("dev-1");
    }

    @After
    public void stopServer() throws Exception {
        if (activity != null) activity.finish();
        // SDK callbacks, init-mode fields and the IM SDK live in static singletons and would carry
        // into the next test unless cleared here.
        sdk().setExtraFunctions(null);
        sdk().setFunctionItemClickCallBack(null);
        sdk().setSendProductClickBack(null);
        sdk().setNavigationModes(null);
        sdk().setNavigationItemClickCallBack(null);
        sdk().setITitleBarClickListener(null);
        sdk().setAppInfo(null);
        AlsaLioSDKManager.getInstance().getInitMode().setCustomerImConfig(null);
        AlsaLioSDKManager.getInstance().getInitMode().setSession(null);
        V2TIMManager.getInstance().unInitSDK();
        server.shutdown();
    }

    protected void setNetwork(int type, boolean connected) {
        // Marks a network of the given type as available, with connected choosing the state; tests
        // switch to TYPE_MOBILE to bring up the confirm popups for sends and downloads.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
                .newInstance(null, type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    protected Intent chatIntent() {
        return new Intent(app, ChatActivity.class).putExtra("MerchantInfo", merchant).putExtra("RQConfig", config);
    }

    /** Starts the chat and waits until its first history page is shown (the menu is asked next), or its end. */
    protected void open(Intent intent) {
        // Counts navigates requests before starting, so one from an earlier open in the same test
        // can't end the wait.
        int menus = count("navigates");
        activity = (controller = Robolectric.buildActivity(ChatActivity.class, intent).setup()).get();
        await(() -> count("navigates") > menus || activity.isFinishing());
        // A further 300 ms lets answers already in flight settle before the test continues.
        idleFor(300);
    }

    protected void await(BooleanSupplier condition) {
        // Polls for up to 20 s of real time, pumping the looper between checks, then asserts once
        // more so a timeout fails with "timed out".
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end && !condition.getAsBoolean(); ) idleFor(10);
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets answers in flight arrive on the main looper. */
    protected void idleFor(long ms) {
        // Each turn moves the looper clock 100 ms but sleeps only about 10 ms, so delayed posts
        // run much faster than wall time: idleFor(300) takes up to about 30 turns, which is up to
        // about 3 s of looper time.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected int count(String path) {
        return bodies(path).size();
    }

    /** The JSON bodies sent to /im/{path}, oldest first. */
    protected List<JSONObject> bodies(String path) {
        List<JSONObject> out = new ArrayList<>();
        synchronized (requests) {
            for (RecordedRequest r : requests) {
                if (!r.getPath().equals("/im/" + path)) continue;
                try {
                    // Clones the buffer so reading doesn't drain the recorded body; a body that
                    // isn't JSON, such as a multipart upload, becomes an empty object so it still
                    // counts.
                    out.add(new JSONObject(r.getBody().clone().readUtf8()));
                } catch (Exception e) {
                    out.add(new JSONObject());
                }
            }
        }
        return out;
    }

    /**
     * Opens the more panel and clicks each function item whose FunctionMode id equals id, which
     * isn't its grid position; the 200 ms idle lets any started activity be recorded.
     */
    protected void clickGrid(int id) {
        click(R.id.alsalio_more_img);
        GridView grid = activity.findViewById(R.id.function_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((FunctionMode) grid.getAdapter().getItem(i)).getId() == id) grid.performItemClick(null, i, id);
        }
        idleFor(200);
    }

    protected static AlsaLioSDKManager sdk() {
        return AlsaLioSDKManager.getInstance();
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected PopupWindow popup() {
        return shadowOf(app).getLatestPopupWindow();
    }

    protected String popupTitle() {
        return ((TextView) popup().getContentView().findViewById(R.id.alsalio_confirm_title)).getText().toString();
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected ListView list() {
        return activity.findViewById(R.id.alsalio_conversation);
    }

    /** Each row's text and send mark, e.g. "hello |未读"; a system line as "[text]". */
    protected List<String> rows() {
        // Idles so pending adapter changes apply, then forces a 480x4000 layout so the ListView
        // creates child views to read; reading starts at child 1, so the first child is left out.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        list().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list().layout(0, 0, 480, 4000);
        for (int i = 1; i < list().getChildCount(); i++) out.add(rowText(list().getChildAt(i)));
        return out;
    }

    protected static String rowText(View row) {
        TextView system = row.findViewById(R.id.alsalio_item_system);
        TextView state = row.findViewById(R.id.alsalio_item_state);
        // A visible system text wins; otherwise the row text, followed by " |" and the state text
        // only when the mark is visible.
        if (system.getVisibility() == View.VISIBLE) return "[" + system.getText() + "]";
        return ((TextView) row.findViewById(R.id.alsalio_item_text)).getText() + (state.getVisibility() == View.VISIBLE ? " |" + state.getText() : "");
    }

    protected View row(int index) {
        // Calls rows() to refresh the layout so getChildAt matches the current list; index is
        // shifted by one, the same as in rows().
        rows();
        return list().getChildAt(index + 1);
    }

    /** Taps a row's bubble, or its send mark. */
    protected void tap(int index, boolean mark) {
        row(index).findViewById(mark ? R.id.alsalio_item_state : R.id.alsalio_item_bubble).performClick();
    }
}
