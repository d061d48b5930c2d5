package com.reactlibrary.yjp.udesk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alsalio.activity.ChatTestBase;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeCall;
import com.zenderix.ejpscancode.MainApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The module's chat against the chat tests' server (code C1) and IM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class YjpComUdeskChatTest extends ChatTestBase {

    @Test
    public void chatCarriesCustomerAndAppInfoThenCountsAndLogsOut() throws Exception {
        ReactInstanceManager bridge = ((MainApplication) app).mReactInstanceManager;
        // A bare activity resumed into the bridge; the floating icon and its badge are added to
        // its views.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        bridge.onHostResume(host, null);
        bridge.call("YjpComUdesk", "setAppInfo", "[{\"username\":\"li\",\"appVersion\":\"2.0\"}]");
        bridge.call("YjpComUdesk", "initUDesk", "[{\"code\":\"C1\",\"name\":\"张三\",\"deviceId\":\"dev-9\"}]");
        bridge.call("YjpComUdesk", "routeToUDesk", "[{}]");
        Intent chat = shadowOf(app).getNextStartedActivity();
        // The chat intent is started on the app and then opened by hand through ChatTestBase.
        open(chat);
        JSONObject sent = bodies("config").get(0);
        assertEquals("张三", sent.getString("name"));
        assertEquals("dev-9", sent.getString("deviceId"));
        assertEquals("C1", sent.getString("code"));
        // Keys not passed to setAppInfo are sent as empty strings, and the deviceId given to
        // initUDesk is not copied into appInfo.
        assertEquals("{\"username\":\"li\",\"deviceId\":\"\",\"appVersion\":\"2.0\",\"appPatchVersion\":\"\"}",
                sent.getJSONObject("appInfo").toString());
        assertTrue(sdk().isLogined());

        // The stub's answer to the unread request, with a count of 120.
        answers.put("unread", "{code:0,data:120}");
        NativeCall count = bridge.call("YjpComUdesk", "getUDeskUnreadMsgCount", "[{}]");
        await(count::isSettled);
        // The count is passed through uncapped in the resolve.
        assertEquals("{\"resolve\":{\"result\":120}}", count.getResult());
        bridge.call("YjpComUdesk", "showUdeskPanIcon", "[{}]");
        bridge.call("YjpComUdesk", "showUDeskUnreadMsgCount", "[]");
        TextView badge = host.findViewById(R.id.tv_msg_count);
        // The badge caps at 99, so 120 shows as "99". The update arrives asynchronously, hence the
        // wait.
        await(() -> "99".contentEquals(badge.getText()));
        bridge.call("YjpComUdesk", "hideUdeskPanIcon", "[]");

        bridge.call("YjpComUdesk", "logout", "[]");
        assertFalse(sdk().isLogined());
    }
}
