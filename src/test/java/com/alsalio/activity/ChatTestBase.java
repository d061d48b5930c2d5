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
import android.widget.ListView;
import android.widget.TextView;

import com.alsalio.AlsaLioSDKManager;
import com.alsalio.muchat.bean.RQConfig;
import com.alsalio.model.MerchantInfo;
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
    /** Answers by path ("send" for /im/send); the defaults open an empty chat for user u1. */
    protected final Map<String, String> answers = new ConcurrentHashMap<>();
    protected final List<RecordedRequest> requests = new ArrayList<>();
    protected ChatActivity activity;

    @Before
    public void startServer() throws Exception {
        // FileProvider keeps its roots statically, from the data folder of an earlier test
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        answers.put("config", "{code:0,data:{userId:'u1',channel:'ch1',userSig:'sig',sdkAppId:7}}");
        answers.put("history", "{code:0,current:1,records:[]}");
        answers.put("navigates", "{code:0,data:{enable:false}}");
        answers.put("send", "{code:0,data:{id:900,timestamp:50}}");
        answers.put("upload", "{code:0,data:{url:'" + "http://files/f1.jpg'}}");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                synchronized (requests) {
                    requests.add(request);
                }
                String path = request.getPath().replaceFirst("^/im/", "");
                String body = answers.get(path);
                if (body != null && body.startsWith("SLOW ")) {
                    return new MockResponse().setBody(body.substring(5)).setBodyDelay(2, TimeUnit.SECONDS);
                }
                return body == null ? new MockResponse().setBody("{code:0}")
                        : body.startsWith("HTTP ") ? new MockResponse().setResponseCode(Integer.parseInt(body.substring(5)))
                        : new MockResponse().setBody(body);
            }
        });
        server.start();
        YStorage.saveString(app, "businessUrls_C1", server.url("/").toString());
        AlsaLioSDKManager.getInstance().init(app, "C1");
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
    }

    @After
    public void stopServer() throws Exception {
        if (activity != null && !activity.isFinishing()) activity.finish();
        AlsaLioSDKManager.getInstance().getInitMode().setCustomerImConfig(null);
        AlsaLioSDKManager.getInstance().getInitMode().setSession(null);
        V2TIMManager.getInstance().unInitSDK();
        server.shutdown();
    }

    protected void setNetwork(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    protected Intent chatIntent() {
        MerchantInfo merchant = new MerchantInfo();
        merchant.setName("Shop A");
        RQConfig config = new RQConfig();
        config.setName("Li");
        config.setMobile("13800000000");
        config.setCity("Wuhan");
        config.setAppUserId("app-7");
        config.setDeviceId("dev-1");
        return new Intent(app, ChatActivity.class).putExtra("MerchantInfo", merchant).putExtra("RQConfig", config);
    }

    /** Starts the chat and waits until its first history page is shown. */
    protected ChatActivity open(Intent intent) {
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        activity = controller.get();
        await(() -> count("history") > 0 || activity.isFinishing());
        idleFor(500);
        return activity;
    }

    protected void await(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets answers in flight arrive and the list settle. */
    protected void idleFor(long ms) {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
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
                if (r.getPath().equals("/im/" + path)) {
                    try {
                        out.add(new JSONObject(r.getBody().clone().readUtf8()));
                    } catch (Exception e) {
                        out.add(new JSONObject());
                    }
                }
            }
        }
        return out;
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected ListView list() {
        return activity.findViewById(com.alsalio.R.id.alsalio_conversation);
    }

    /** The text of each row on screen, header excluded. */
    protected List<String> rows() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        ListView list = list();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getTag() != null) out.add(rowText(row));
        }
        return out;
    }

    protected static String rowText(View row) {
        TextView system = row.findViewById(com.alsalio.R.id.alsalio_item_system);
        if (system.getVisibility() == View.VISIBLE) return "[" + system.getText() + "]";
        TextView text = row.findViewById(com.alsalio.R.id.alsalio_item_text);
        TextView state = row.findViewById(com.alsalio.R.id.alsalio_item_state);
        return text.getText() + (state.getVisibility() == View.VISIBLE ? " |" + state.getText() : "");
    }

    protected View row(int index) {
        rows();
        int seen = -1;
        for (int i = 0; i < list().getChildCount(); i++) {
            if (list().getChildAt(i).getTag() != null && ++seen == index) return list().getChildAt(i);
        }
        throw new AssertionError("no row " + index);
    }
}
