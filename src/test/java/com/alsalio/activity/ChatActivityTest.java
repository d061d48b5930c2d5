/*
 * Robolectric tests of the customer chat screen and the SDK calls around it, built on ChatTestBase
 * helpers. Each test puts canned answers for named requests into answers, opens the chat activity,
 * then drives its views. It checks the request bodies sent, the rows and toasts shown, and the
 * SDK's login, session and callback state. agentSays, sendText and pull stand in for an incoming
 * agent message, a typed send and a pull-down gesture on the message list. rate works the survey
 * popup.
 */
package com.alsalio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsalio.R;
import com.alsalio.callback.ALSALIOException;
import com.alsalio.callback.IAlsaLioCallBack;
import com.alsalio.callback.ITitleBarClickListener;
import com.alsalio.model.AppInfo;
import com.alsalio.model.FunctionMode;
import com.alsalio.model.MerchantInfo;
import com.alsalio.model.NavigationMode;
import com.alsalio.muchat.HttpCallBack;
import com.alsalio.muchat.HttpFacade;
import com.alsalio.muchat.bean.RQAddOrder;
import com.alsalio.muchat.bean.RQAddProduct;
import com.alsalio.muchat.bean.RQSaveContent;
import com.selrara.ystorage.YStorage;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessageManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends ChatTestBase {
    /**
     * Host callbacks append to this list in the order they fire, so tests can assert both which
     * callbacks ran and their order.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * The message goes through V2TIMManager to user u1, and 300 ms then pass so the activity can
     * handle it before the test checks rows.
     */
    private void agentSays(String json) {
        V2TIMManager.getInstance().sendC2CCustomMessage(json.getBytes(), "u1", null);
        idleFor(300);
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.alsalio_bottom_input)).setText(text);
    }

    /**
     * Waits 400 ms after tapping send so the row and the send request can appear.
     */
    private void sendText(String text) {
        type(text);
        click(R.id.alsalio_bottom_send);
        idleFor(400);
    }

    /**
     * A drag from y=10 down to y=400 over 60 ms. The helper then waits until a further history
     * request has gone out and the list's first child is gone again.
     */
    private void pull() {
        int before = count("history");
        long now = SystemClock.uptimeMillis();
        list().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 100, 400, 0));
        await(() -> count("history") > before && list().getChildAt(0).getVisibility() == View.GONE);
    }

    /**
     * Enters through the SDK with the application context, so the started intent must carry
     * FLAG_ACTIVITY_NEW_TASK. Checks the config body, the IM login, the first history request, the
     * title and the grid order [1, 2, 5, 6, 7, 3]. The right title-bar button stays hidden here;
     * titleBarLeavesOrHandsTapsToTheHost shows it.
     */
    @Test
    public void opensTheChatForTheCustomer() throws Exception {
        AppInfo info = new AppInfo();
        info.setAppVersion("3.1");
        sdk().setAppInfo(info);
        sdk().doEntryChat(app, merchant, config);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        open(started);
        JSONObject sent = bodies("config").get(0);
        assertEquals("C1", sent.getString("code"));
        assertEquals("app-7", sent.getString("appUserId"));
        assertEquals("3.1", sent.getJSONObject("appInfo").getString("appVersion"));
        assertEquals("u1", V2TIMManager.getInstance().getLoginUser());
        assertEquals("u1", bodies("history").get(0).getString("customerId"));
        assertEquals("Shop A", text(R.id.alsalio_content));
        GridView grid = activity.findViewById(R.id.function_gridview);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) ids.add(((FunctionMode) grid.getAdapter().getItem(i)).getId());
        assertEquals("[1, 2, 5, 6, 7, 3]", ids.toString());
        assertEquals(View.GONE, activity.findViewById(R.id.alsalio_titlebar_right).getVisibility());
    }

    @Test
    public void eachInitFailureClosesTheChat() {
        // Four ways init can fail: a non-zero code, an HTTP 500, an empty userSig, and a re-init
        // with code C2. Each must finish the activity, show the same toast and leave no IM config
        // behind.
        String[] failures = {"{code:1,msg:'no'}", "HTTP 500", "{code:0,data:{userId:'u1',userSig:''}}", "nobase"};
        for (String failure : failures) {
            answers.put("config", failure);
            if (failure.equals("nobase")) sdk().init(app, "C2");
            open(chatIntent());
            assertTrue(failure, activity.isFinishing());
            assertEquals("进入聊天失败,请重试!", lastToast());
            assertNull(sdk().getInitMode().getCustomerImConfig());
        }
    }

    /**
     * The system record with an unknown sysMsgType is not shown. The pulled page is added above
     * the existing rows, and the customer's own message is marked 未读. An empty page stops paging:
     * requests 2 and 3 both ask for page 3. After the busy and HTTP 500 answers, request 5 still
     * asks for page 3.
     */
    @Test
    public void historyPagesLoadAboveAndStopWhenEmpty() throws Exception {
        answers.put("history", "{code:0,current:1,records:[{id:1,sender:'agent',msgType:'text',msgData:'newer'},"
                + "{id:2,msgType:'system',sysMsgType:'weird',msgData:'x'}]}");
        open(chatIntent());
        assertEquals(Arrays.asList("newer"), rows());
        answers.put("history", "{code:0,current:2,records:[{id:3,sender:'customer',msgType:'text',msgData:'older'}]}");
        pull();
        assertEquals(Arrays.asList("older |未读", "newer"), rows());
        answers.put("history", "{code:0,current:3,records:[]}");
        pull();
        assertEquals("没有更多历史消息了", lastToast());
        pull();
        List<JSONObject> pages = bodies("history");
        assertEquals(3, pages.get(2).getInt("current"));
        assertEquals(3, pages.get(3).getInt("current"));
        answers.put("history", "{code:4,msg:'busy'}");
        pull();
        assertEquals("busy", lastToast());
        answers.put("history", "HTTP 500");
        pull();
        assertEquals(3, bodies("history").get(5).getInt("current"));
    }

    /**
     * The SLOW answer keeps the reply back so the 发送中 state is visible. Whitespace swaps the send
     * button for the more button, and an empty send only toasts. The row turns 未读 on success and
     * 发送失败 on the HTTP 502.
     */
    @Test
    public void sendsTextAndMarksTheRow() throws Exception {
        answers.put("send", "SLOW {code:0,data:{id:900,timestamp:50}}");
        open(chatIntent());
        type("   ");
        assertEquals(View.GONE, activity.findViewById(R.id.alsalio_bottom_send).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.alsalio_more_img).getVisibility());
        type("");
        click(R.id.alsalio_bottom_send);
        assertEquals(activity.getString(R.string.alsalio_send_message_empty), lastToast());
        type("hello");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.alsalio_bottom_send).getVisibility());
        click(R.id.alsalio_bottom_send);
        assertEquals("", ((EditText) activity.findViewById(R.id.alsalio_bottom_input)).getText().toString());
        assertEquals(Arrays.asList("hello |发送中"), rows());
        await(() -> rows().equals(Arrays.asList("hello |未读")));
        JSONObject sent = bodies("send").get(0);
        assertEquals("text", sent.getString("msgType"));
        assertEquals("ch1", sent.getString("channelId"));
        answers.put("send", "HTTP 502");
        sendText("again");
        await(() -> rows().get(1).equals("again |发送失败"));
    }

    /**
     * Of the history records with timestamps 90 and 120, the read report carries the newer one,
     * 120.
     */
    @Test
    public void openingReportsTheNewestHistoryRecordRead() throws Exception {
        answers.put("history", "{code:0,current:1,records:[{id:1,timestamp:90,sender:'agent',msgType:'text',msgData:'a'},"
                + "{id:2,timestamp:120,sender:'agent',msgType:'text',msgData:'b'}]}");
        open(chatIntent());
        await(() -> count("read") == 1);
        assertEquals(120, bodies("read").get(0).getLong("timestamp"));
        assertEquals("u1", bodies("read").get(0).getString("customerId"));
    }

    /**
     * The agent message with timestamp 100 triggers a second read report and makes s9 the session.
     * read_status at 100 marks customer message a (90) read and b (110) unread. A feedback
     * invitation opens the survey and close_session logs out. The activity holds exactly one IM
     * message listener and removes it on destroy.
     */
    @Test
    public void receivesAgentMessagesAndSystemNotices() throws Exception {
        answers.put("history", "{code:0,current:1,records:[{id:1,timestamp:90,sender:'customer',msgType:'text',msgData:'a'},"
                + "{id:2,timestamp:110,sender:'customer',msgType:'text',msgData:'b'}]}");
        open(chatIntent());
        agentSays("{id:5,session:'s9',timestamp:100,sender:'agent',msgType:'text',msgData:'hi there'}");
        assertEquals("hi there", rows().get(2));
        assertEquals("Shop A", ((TextView) row(2).findViewById(R.id.alsalio_item_name)).getText().toString());
        await(() -> count("read") == 2);
        assertEquals(100, bodies("read").get(1).getLong("timestamp"));
        assertEquals("s9", sdk().getInitMode().getSession());
        agentSays("{msgType:'system',sysMsgType:'read_status',timestamp:100}");
        assertEquals(Arrays.asList("a |已读", "b |未读", "hi there"), rows());
        agentSays("{msgType:'system',sysMsgType:'feedback_invitation',sysMsgData:'s9'}");
        assertTrue(activity.survyPopwindow.isShowing());
        activity.survyPopwindow.dismiss();
        agentSays("{msgType:'system',sysMsgType:'close_session'}");
        assertFalse(sdk().isLogined());
        java.lang.reflect.Field held = V2TIMMessageManager.class.getDeclaredField("listeners");
        held.setAccessible(true);
        List<?> listeners = (List<?>) held.get(V2TIMManager.getMessageManager());
        assertEquals(1, listeners.size());
        controller.pause().stop().destroy();
        assertEquals(0, listeners.size());
    }

    /**
     * Without a host listener, back finishes the chat and logs out of IM. With a listener and a
     * merchant id, the four title-bar taps reach the host in order and the chat stays open.
     */
    @Test
    public void titleBarLeavesOrHandsTapsToTheHost() {
        open(chatIntent());
        click(R.id.alsalio_back_img);
        assertTrue(activity.isFinishing());
        assertNull(V2TIMManager.getInstance().getLoginUser());
        sdk().setITitleBarClickListener(new ITitleBarClickListener() {
            public void onTitleBarLeftClick(View v) { calls.add("left"); }
            public void onTitleBarTitleClick(View v) { calls.add("title"); }
            public void onTitleBarStateClick(View v) { calls.add("state"); }
            public void onTitleBarRightClick(View v) { calls.add("right"); }
        });
        merchant.setId("m1");
        open(chatIntent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.alsalio_titlebar_right).getVisibility());
        for (int id : new int[]{R.id.alsalio_back_img, R.id.alsalio_content, R.id.alsalio_status, R.id.alsalio_titlebar_right}) {
            activity.findViewById(id).performClick();
        }
        assertEquals(Arrays.asList("left", "title", "state", "right"), calls);
        assertFalse(activity.isFinishing());
    }

    /**
     * The emoji panel replaces the more panel. Back closes the bottom frame without finishing.
     * Grid item 7 calls the product callback with the activity as context, and the extra item 9
     * calls the function callback.
     */
    @Test
    public void panelsOpenSwapAndCloseAndTheGridCallsTheHost() {
        sdk().setExtraFunctions(Arrays.asList(new FunctionMode("extra", 9, R.drawable.alsalio_file)));
        sdk().setFunctionItemClickCallBack((context, presenter, mode) -> calls.add("fn" + mode.getId()));
        sdk().setSendProductClickBack((context, presenter) -> calls.add("product" + (context == activity)));
        open(chatIntent());
        View frame = activity.findViewById(R.id.alsalio_bottom_frame);
        click(R.id.alsalio_more_img);
        assertTrue(activity.findViewById(R.id.alsalio_more_layout).isShown());
        click(R.id.alsalio_emoji_img);
        assertTrue(activity.findViewById(R.id.alsalio_emotion_view).isShown());
        assertFalse(activity.findViewById(R.id.alsalio_more_layout).isShown());
        activity.onBackPressed();
        assertEquals(View.GONE, frame.getVisibility());
        assertFalse(activity.isFinishing());
        clickGrid(7);
        clickGrid(9);
        assertEquals(Arrays.asList("producttrue", "fn9"), calls);
    }

    /**
     * The RecyclerView creates its item views only after measure and layout. Text sent before a
     * menu choice only toasts and sends nothing. Tapping Delivery sends a navigates message with
     * id g2, and text goes out after that.
     */
    @Test
    public void navigationBarAndMenuGateTheChat() throws Exception {
        sdk().setNavigationModes(Arrays.asList(new NavigationMode(4, "Orders")));
        sdk().setNavigationItemClickCallBack((context, presenter, mode) -> calls.add(mode.getName() + (context == activity)));
        answers.put("navigates", "{code:0,data:{enable:true,groupMenus:[{id:'g1',name:'Refund'},{id:'g2',name:'Delivery'}]}}");
        open(chatIntent());
        RecyclerView bar = activity.findViewById(R.id.rv_navigation_list);
        bar.measure(0, 0);
        bar.layout(0, 0, 480, 100);
        bar.getChildAt(0).performClick();
        assertEquals(Arrays.asList("Orderstrue"), calls);
        assertEquals("请选择您要咨询的问题：", rows().get(0));
        sendText("hello");
        assertEquals(activity.getString(R.string.alsalio_navigatesMenu_unchecked), lastToast());
        assertEquals(0, count("send"));
        LinearLayout menu = row(0).findViewById(R.id.alsalio_item_menu);
        assertEquals("Delivery", ((TextView) menu.getChildAt(1)).getText().toString());
        menu.getChildAt(1).performClick();
        await(() -> count("send") == 1);
        JSONObject chosen = bodies("send").get(0);
        assertEquals("navigates", chosen.getString("msgType"));
        assertEquals("g2", new JSONObject(chosen.getString("msgData")).getString("id"));
        sendText("hello");
        await(() -> count("send") == 2);
    }

    /**
     * Lays out the five options and checks the ends: index 0 is 超级满意 and index 4 is 非常不满意. It
     * picks one, submits and waits 400 ms.
     */
    private void rate(int option) {
        RecyclerView options = activity.survyPopwindow.getContentView().findViewById(R.id.rv_text_list);
        options.measure(0, 0);
        options.layout(0, 0, 480, 600);
        assertEquals("超级满意", ((TextView) options.getChildAt(0)).getText().toString());
        assertEquals("非常不满意", ((TextView) options.getChildAt(4)).getText().toString());
        options.getChildAt(option).performClick();
        activity.survyPopwindow.getContentView().findViewById(R.id.submit_survy_tv).performClick();
        idleFor(400);
    }

    /**
     * Without a session the survey only toasts and sends nothing. After the agent's s1 message,
     * option 1 is sent as score 4, and a second rating of s1 is refused in the app. The s2
     * invitation reaches the server again, whose refusal message is shown, for two evaluations in
     * all.
     */
    @Test
    public void ratesASessionOnceAndRefusesWithoutOne() throws Exception {
        open(chatIntent());
        clickGrid(3);
        rate(0);
        assertEquals(activity.getString(R.string.alsalio_survey_error), lastToast());
        assertEquals(0, count("evaluation"));
        agentSays("{id:5,session:'s1',sender:'agent',msgType:'text',msgData:'hi'}");
        clickGrid(3);
        rate(1);
        await(() -> "评价成功!".equals(lastToast()));
        JSONObject rating = bodies("evaluation").get(0);
        assertEquals("s1", rating.getString("session"));
        assertEquals(4, rating.getInt("score"));
        assertEquals("u1", rating.getString("customerId"));
        clickGrid(3);
        rate(0);
        assertEquals(activity.getString(R.string.alsalio_has_survey), lastToast());
        answers.put("evaluation", "{code:1,msg:'已评价'}");
        agentSays("{msgType:'system',sysMsgType:'feedback_invitation',sysMsgData:'s2'}");
        rate(0);
        await(() -> "已评价".equals(lastToast()));
        assertEquals(2, count("evaluation"));
    }

    /**
     * The product fills the card and saves type 1002 with the customer id; tapping the link sends
     * a product row shown as "name\nprice". Order and content save in either order, so the type-7
     * body is picked by type. Content data that is not JSON saves nothing, and the count stays at
     * 3.
     */
    @Test
    public void productOrderAndSavedContentGoToTheAgent() throws Exception {
        RQAddProduct product = new RQAddProduct();
        product.setName("Rice 5kg");
        product.setPrice("39.9");
        open(chatIntent().putExtra("RQAddProduct", product));
        assertEquals("Rice 5kg", text(R.id.alsalio_im_commondity_orderno));
        await(() -> count("saveContent") == 1);
        JSONObject saved = bodies("saveContent").get(0);
        assertEquals(1002, saved.getInt("type"));
        assertEquals("u1", new JSONObject(saved.getString("data")).getString("customerId"));
        click(R.id.alsalio_im_commondity_link);
        await(() -> rows().get(0).equals("Rice 5kg\n39.9 |未读"));
        assertEquals("product", bodies("send").get(0).getString("msgType"));
        RQAddOrder order = new RQAddOrder();
        order.setOrderNo("NO-1");
        order.setState("paid");
        RQSaveContent content = new RQSaveContent();
        content.setType(7);
        content.setData("{a:1}");
        open(chatIntent().putExtra("RQAddOrder", order).putExtra("RQSaveContent", content));
        assertEquals("(paid)", text(R.id.alsalio_im_commondity_subtitle));
        await(() -> count("saveContent") == 3);
        List<JSONObject> all = bodies("saveContent");
        JSONObject data = all.get(1).getInt("type") == 7 ? all.get(1) : all.get(2);
        assertEquals("ch1", new JSONObject(data.getString("data")).getString("channelId"));
        content.setData("not json");
        open(chatIntent().putExtra("RQSaveContent", content));
        assertEquals(3, count("saveContent"));
    }

    /**
     * Send code 2 makes the chat ask feedbacks for the leave-message type; a form answer starts
     * the web activity on feedback_url.
     */
    @Test
    public void nobodyOnDutyOpensTheLeaveMessageForm() {
        answers.put("send", "{code:2,msg:'off duty'}");
        answers.put("feedbacks", "{code:0,data:{leave_message_type:'form',feedback_url:'http://127.0.0.1/form'}}");
        open(chatIntent());
        sendText("anyone?");
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent form = shadowOf(activity).getNextStartedActivity();
        AlsaLioWebViewUrlAcivity web = Robolectric.buildActivity(AlsaLioWebViewUrlAcivity.class, form).setup().get();
        assertEquals("http://127.0.0.1/form", ShadowWebView.class.cast(shadowOf(web.mwebView)).getLastLoadedUrl());
    }

    /**
     * Send code 3 fails the row and shows the blocked popup. After the negative button, further
     * sends never reach the server (one send in all) and bring the popup back; the positive button
     * finishes the chat.
     */
    @Test
    public void aBlockedCustomerIsAskedToLeave() {
        answers.put("send", "{code:3,msg:'blocked'}");
        open(chatIntent());
        sendText("hi");
        await(() -> popup() != null && popup().isShowing());
        assertEquals("hi |发送失败", rows().get(0));
        assertEquals(activity.getString(R.string.add_bolcked_tips), popupTitle());
        popup().getContentView().findViewById(R.id.alsalio_confirm_negative).performClick();
        sendText("again");
        assertEquals(1, count("send"));
        assertTrue(popup().isShowing());
        popup().getContentView().findViewById(R.id.alsalio_confirm_positive).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * With no merchant extra and no network, both sending and the more panel are refused with a
     * toast and no request. The connectivity broadcast after reconnecting fetches the merchant
     * with code C1 and shows its name.
     */
    @Test
    public void offlineRefusesAndReconnectingFetchesTheMerchant() throws Exception {
        answers.put("merchant", "{code:0,data:{id:'C1',name:'Shop B'}}");
        open(chatIntent().putExtra("MerchantInfo", (java.io.Serializable) null));
        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        sendText("hi");
        click(R.id.alsalio_more_img);
        assertEquals(activity.getString(R.string.alsalio_has_wrong_net), lastToast());
        assertEquals(View.GONE, activity.findViewById(R.id.alsalio_bottom_frame).getVisibility());
        assertEquals(0, count("send"));
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> "Shop B".equals(text(R.id.alsalio_content)));
        assertEquals("C1", bodies("merchant").get(0).getString("code"));
    }

    /**
     * Before any chat is open, the unread count fails with 聊天不存在; afterwards it returns 3, and an
     * HTTP 500 gives 网络错误. loginOrOut(false) and loginOrOut(true) switch isLogined off and on.
     */
    @Test
    public void unreadCountAndLoginForTheHost() throws Exception {
        List<Object> results = new ArrayList<>();
        IAlsaLioCallBack<Long> callBack = new IAlsaLioCallBack<Long>() {
            public void success(Long count) { results.add(count); }
            public void failed(ALSALIOException e) { results.add(e.getMessage()); }
        };
        sdk().getUnreadMessageNum(callBack);
        open(chatIntent());
        answers.put("unread", "{code:0,data:3}");
        sdk().getUnreadMessageNum(callBack);
        await(() -> results.size() == 2);
        answers.put("unread", "HTTP 500");
        sdk().getUnreadMessageNum(callBack);
        await(() -> results.size() == 3);
        assertEquals(Arrays.asList("聊天不存在", 3L, "网络错误"), results);
        assertEquals("u1", bodies("unread").get(0).getString("customerId"));
        sdk().loginOrOut(false, null);
        assertFalse(sdk().isLogined());
        sdk().loginOrOut(true, null);
        assertTrue(sdk().isLogined());
    }

    /**
     * HttpFacade routes code 0 to onSuccess and any other code to onSuccessFail with msg. An HTTP
     * error or a non-JSON body goes to onFail.
     */
    @Test
    public void httpAnswersAreRoutedByCode() {
        List<String> got = new ArrayList<>();
        HttpCallBack callBack = new HttpCallBack() {
            public void onSuccess(String response) { got.add("ok"); }
            public void onSuccessFail(String msg) { got.add("fail:" + msg); }
            public void onFail(Throwable ex) { got.add("error"); }
        };
        String[] sent = {"{code:0}", "{code:5,msg:'m'}", "HTTP 500", "not json"};
        for (int i = 0; i < sent.length; i++) {
            answers.put("x", sent[i]);
            HttpFacade.getInstance().post("x", null, callBack);
            // The lambda needs an effectively final copy of the expected count.
            int n = i + 1;
            await(() -> got.size() == n);
        }
        // With the stored businessUrls_C1 entry cleared, the next post ends in onFail as well.
        YStorage.clean(app, "businessUrls_C1", null);
        HttpFacade.getInstance().post("x", null, callBack);
        await(() -> got.size() == 5);
        assertEquals(Arrays.asList("ok", "fail:m", "error", "error", "error"), got);
    }
}
