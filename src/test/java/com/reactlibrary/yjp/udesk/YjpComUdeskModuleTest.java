/*
 * Tests the module through the bridge with a plain Activity as host. initUDesk stores the
 * customer. routeToUDesk then opens either ChatActivity for that customer or WebViewActivity for
 * the help centre. A floating icon on the host reacts to taps, drags and unread counts, and the
 * Images provider feeds rows to the screenshot watcher. setUp resumes a fresh host into the bridge
 * for every test, and next reads started activities one at a time. Route and icon taps read what
 * the most recent initUDesk stored, so a later init changes which page or URL opens next.
 */
package com.reactlibrary.yjp.udesk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsalio.AlsaLioSDKManager;
import com.alsalio.activity.ChatActivity;
import com.alsalio.muchat.bean.RQInitMessage;
import com.facebook.react.ReactInstanceManager;
import com.google.gson.Gson;
import com.reactlibrary.yjp.udesk.Floating.CFloatingView;
import com.reactlibrary.yjp.udesk.Floating.FloatingManager;
import com.zenderix.ejpscancode.MainApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YjpComUdeskModuleTest {
    /**
     * The help-centre base; the customer code is appended when no helpCenterUrl is given.
     */
    private static final String BASE = "https://support.vendor.example/#/helpcenter?code=";
    private final Application app = RuntimeEnvironment.getApplication();
    private ReactInstanceManager bridge;
    private Activity host;

    @Before
    public void setUp() {
        bridge = ((MainApplication) app).mReactInstanceManager;
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Gives the bridge a current activity, which the icon and unread-count calls use.
        bridge.onHostResume(host, null);
    }

    private String call(String method, String args) {
        // Returns the call's result JSON, for example {"resolve":{"result":0}}.
        return bridge.call("YjpComUdesk", method, args).getResult();
    }

    private Intent next() {
        // Pops the oldest started intent not yet read, or returns null when none is left, so each
        // intent can be taken only once.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * extra is spliced in before the closing brace, so it must start with a comma.
     */
    private void init(String extra) {
        call("initUDesk", "[{\"code\":\"A1\",\"name\":\"张三\",\"mobile\":\"13800000000\",\"city\":\"武汉\","
                + "\"deviceId\":\"dev-1\",\"appUserId\":\"u-9\"" + extra + "}]");
    }

    @Test
    public void initThenRouteOpensTheChatForThatCustomer() {
        init("");
        call("routeToUDesk", "[{}]");
        Intent chat = next();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Only customer fields go into the RQConfig extra; the code goes to the SDK manager
        // instead.
        assertEquals("{\"name\":\"张三\",\"mobile\":\"13800000000\",\"city\":\"武汉\",\"appUserId\":\"u-9\",\"deviceId\":\"dev-1\"}",
                new Gson().toJson(chat.getSerializableExtra("RQConfig")));
        assertEquals("A1", AlsaLioSDKManager.getInstance().getCode());
    }

    @Test
    public void routeWithoutInitToasts() {
        call("routeToUDesk", "[{}]");
        // Without init, routing starts nothing and only shows a retry toast.
        assertNull(next());
        assertEquals("客服初始化失败，请稍后重试或者重新启动app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpCenterUrlIsGivenElseBasePlusCodeRebuiltPerCall() {
        init(",\"showHelpCenter\":true");
        call("routeToUDesk", "[{}]");
        Intent page = next();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // With no URL given, the URL is BASE plus the code, for example BASE + "A1".
        assertEquals(BASE + "A1", page.getStringExtra("helpCenterUrl"));
        // A re-init with B2 and no URL rebuilds the URL from the new code instead of keeping the
        // previous one.
        call("initUDesk", "[{\"code\":\"B2\",\"showHelpCenter\":true}]");
        call("routeToUDesk", "[{}]");
        assertEquals(BASE + "B2", next().getStringExtra("helpCenterUrl"));
        call("initUDesk", "[{\"code\":\"B2\",\"showHelpCenter\":true,\"helpCenterUrl\":\"http://127.0.0.1:9/help\"}]");
        call("routeToUDesk", "[{}]");
        // An explicit helpCenterUrl takes priority over BASE plus code.
        assertEquals("http://127.0.0.1:9/help", next().getStringExtra("helpCenterUrl"));
    }

    @Test
    public void unreadCountIsZeroBeforeAnyChatOrWithNoScreen() {
        assertEquals("{\"resolve\":{\"result\":0}}", call("getUDeskUnreadMsgCount", "[{}]"));
        bridge.onHostDestroy(host);
        // After onHostDestroy there is no screen, yet the call still resolves with 0 rather than
        // rejecting.
        assertEquals("{\"resolve\":{\"result\":0}}", call("getUDeskUnreadMsgCount", "[{}]"));
    }

    private CFloatingView icon() {
        // Searches the host's content view for the icon; returns null once it is hidden.
        ViewGroup content = host.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof CFloatingView) {
                return (CFloatingView) content.getChildAt(i);
            }
        }
        return null;
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at view-local coordinates with meta state 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void floatingIconShowsPaintsBadgeOpensChatDragsAndHides() {
        init("");
        // circleBgColor fills the badge background, and customerServiceImg names the drawable
        // shown as the icon.
        call("showUdeskPanIcon", "[{\"circleBgColor\":\"#00FF00\",\"customerServiceImg\":\"base_ic_default\"}]");
        CFloatingView icon = icon();
        TextView badge = icon.view.findViewById(R.id.tv_msg_count);
        assertEquals(Color.GREEN, ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());
        Bitmap shown = ((BitmapDrawable) ((ImageView) icon.view.findViewById(R.id.iv_customer_service)).getDrawable()).getBitmap();
        // sameAs compares pixels, so the shown bitmap must match the named resource exactly.
        assertTrue(shown.sameAs(BitmapFactory.decodeResource(app.getResources(), R.drawable.base_ic_default)));

        // Count 0 hides the badge, counts up to 99 are shown as given, and anything larger shows
        // "99".
        FloatingManager.getInstance().setCount(0);
        assertEquals(View.GONE, badge.getVisibility());
        FloatingManager.getInstance().setCount(5);
        assertEquals("5", badge.getText().toString());
        FloatingManager.getInstance().setCount(120);
        assertEquals("99", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        // Down and up at the same point count as a tap and open the chat.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(ChatActivity.class.getName(), next().getComponent().getClassName());

        ViewGroup content = host.findViewById(android.R.id.content);
        // Manual layout gives the icon a known place: content 480 wide, icon spanning x 400-456.
        content.layout(0, 0, 480, 800);
        icon.layout(400, 360, 456, 416);
        touch(icon, MotionEvent.ACTION_DOWN, 420, 380);
        // While the finger is down, the icon follows it left past the centre line at 240.
        touch(icon, MotionEvent.ACTION_MOVE, 100, 380);
        assertTrue(icon.getX() < 240);
        touch(icon, MotionEvent.ACTION_UP, 100, 380);
        // One second of main-looper time lets the icon finish moving after release, ending at x 0.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(0f, icon.getX(), 0.5f);
        // A drag release is not treated as a tap, so no chat opens.
        assertNull(next());

        call("hideUdeskPanIcon", "[]");
        assertNull(icon());
    }

    @Test
    public void iconTapAfterAnotherInitOpensTheHelpCentreInANewTask() {
        init(",\"showHelpCenter\":true,\"helpCenterUrl\":\"http://127.0.0.1:9/help\"");
        call("showUdeskPanIcon", "[{}]");
        // The icon was shown under the first init, but the tap reads the state set by this second
        // init.
        init(",\"showHelpCenter\":true,\"helpCenterUrl\":\"http://127.0.0.1:9/help\"");
        touch(icon(), MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon(), MotionEvent.ACTION_UP, 10, 10);
        Intent page = next();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/help", page.getStringExtra("helpCenterUrl"));
        // The help-centre page is started with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((page.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void helpCenterPageBridgeOpensChatAndCloses() {
        init("");
        // Built directly with the URL extra, as routeToUDesk would start it.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("helpCenterUrl", "http://127.0.0.1:9/help")).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:9/help", shadowOf(web).getLastLoadedUrl());
        assertEquals("联系客服", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // Reaching progress 100 hides the progress bar.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, page.findViewById(R.id.pb_view).getVisibility());

        ((AndroidJs) shadowOf(web).getJavascriptInterface("AndroidJs")).postMessage("{}");
        assertTrue(bridge.getEmittedEvents().toString().contains("kEventHelpCenterToIm"));
        assertEquals(ChatActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void helpCenterLoadErrorOffersBackOrAgent() {
        init("");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("helpCenterUrl", "http://127.0.0.1:9/help")).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // Reports a main-frame load failure; the page answers with a "温馨提示" dialog.
        shadowOf(web).getWebViewClient().onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://127.0.0.1:9/help"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        }, new android.webkit.WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR"; }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("温馨提示", shadowOf(dialog).getTitle().toString());
        // The negative button emits the event and opens the chat, but unlike postMessage it leaves
        // the page open until ll_back is clicked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bridge.getEmittedEvents().toString().contains("kEventHelpCenterToIm"));
        assertEquals(ChatActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(page.isFinishing());
        page.findViewById(R.id.ll_back).performClick();
        assertTrue(page.isFinishing());
    }

    /** The media store's images as the newest row only, as the watcher reads it. */
    public static class Images extends ContentProvider {
        /**
         * The single row every query returns. It is static and shared across tests, and null
         * yields an empty cursor.
         */
        static Object[] newest;

        public boolean onCreate() { return true; }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection, so newest must list values in the
            // watcher's column order. shot fills in path, display name and a timestamp in seconds.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (newest != null) cursor.addRow(newest);
            return cursor;
        }

        public String getType(Uri uri) { return null; }

        public Uri insert(Uri uri, ContentValues values) { return null; }

        public int delete(Uri uri, String selection, String[] args) { return 0; }

        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Intent shot(String path, String name, long ageSeconds) {
        // The timestamp is now minus ageSeconds, so an age of 1 second counts as fresh and 30
        // seconds as too old.
        Images.newest = new Object[]{path, name, System.currentTimeMillis() / 1000 - ageSeconds};
        // Notifying the images URI wakes the watcher. Idling the main looper lets it query the
        // provider and possibly start the tip before next reads it.
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        return next();
    }

    @Test
    public void newScreenshotOffersTheChatOnceAndSendsIt() {
        // Registers Images under the media-store authority so the watcher's queries reach it.
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        init(",\"autoRouteImWhenCapture\":true,\"autoRouteImWhenCaptureString\":\"发送截图给客服？\"");
        // A camera photo gets no tip, and a screenshot 30 seconds old gets none either.
        assertNull(shot("/sdcard/DCIM/Camera/IMG_1.jpg", "IMG_1.jpg", 1));
        assertNull(shot("/sdcard/Pictures/Screenshots/old.png", "old.png", 30));
        Intent tip = shot("/sdcard/Pictures/ScreenShots/s1.png", "s1.png", 1);
        assertEquals(TipDialogActivity.class.getName(), tip.getComponent().getClassName());
        assertEquals("发送截图给客服？", tip.getStringExtra("tipMsg"));
        assertEquals("/sdcard/Pictures/ScreenShots/s1.png", tip.getStringExtra("snapshot_url"));
        // The same screenshot path does not prompt twice, while a file named SCREENSHOT_2 prompts
        // even outside a screenshots folder.
        assertNull(shot("/sdcard/Pictures/ScreenShots/s1.png", "s1.png", 1));
        assertNotNull(shot("/sdcard/DCIM/a.png", "SCREENSHOT_2.png", 1));

        TipDialogActivity dialog = Robolectric.buildActivity(TipDialogActivity.class, tip).setup().get();
        assertEquals("发送截图给客服？", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        // Confirming opens the chat with an RQInitMessage of type 2 whose data is the screenshot
        // path, then finishes the dialog.
        dialog.findViewById(R.id.tv_sure).performClick();
        Intent chat = next();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        RQInitMessage message = (RQInitMessage) chat.getSerializableExtra("RQInitMessage");
        assertEquals(2, message.getType());
        assertEquals("/sdcard/Pictures/ScreenShots/s1.png", message.getData());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void logoutLeavesTheImUser() {
        // Logging out with no prior init still leaves the manager logged out.
        call("logout", "[]");
        assertFalse(AlsaLioSDKManager.getInstance().isLogined());
    }
}
