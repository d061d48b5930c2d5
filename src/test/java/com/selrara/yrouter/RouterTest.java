/*
 * Exercises the router module through the React bridge. routeTo opens React screens set up by its
 * JSON fields, while popActivity, the back arrow and back presses close them and settle the
 * routing promise. Key hooks, renderJs and routeToLogin are checked against the screen stack. Two
 * tests build YBaseActivity subclasses directly with Robolectric to check component mounting,
 * ExitApplication's info group, and the bars, orientation and loading dialog taken from stored
 * settings. Every test starts from the welcome screen launched in setUp.
 */
package com.selrara.yrouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.react.bridge.NativeCall;
import com.selrara.util.Constants;
import com.selrara.ymainpage.MainPageTest;
import com.selrara.ystorage.YStorage;
import com.zenderix.ejpscancode.YWelcomeActivity;
import com.zenderix.ejpscancode.start.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {
    private final Screens screens = new Screens();

    @Before
    public void setUp() {
        screens.launch();
    }

    /**
     * fields is appended inside the argument object after nextActivityName, so it must start with
     * a comma or be empty.
     */
    private NativeCall route(String fields) {
        return screens.call("YRouterModule", "routeTo",
                "[{\"nextActivityName\":\"com.selrara.yrouter.YReactNativeActivity\"" + fields + "}]");
    }

    /** The text of that view, or of a React root view's placeholder. */
    private String text(String id) {
        View view = screens.find(id);
        return ((TextView) (view instanceof ViewGroup ? ((ViewGroup) view).getChildAt(0) : view)).getText().toString();
    }

    @Test
    public void routeShowsTheScreenAsAskedAndResolvesOnceWithThePoppedCallBack() {
        // The route asks for a title, a component, a hidden soft keyboard, top bar colors and a
        // light status bar.
        NativeCall route = route(",\"pageTitle\":\"入库\",\"componentName\":\"Scan\",\"isHideSoftKeyboard\":true,"
                + "\"topBarProps\":{\"bgColor\":\"#abc\",\"foreColor\":\"#aabbcc\"},"
                + "\"statusBarProps\":{\"statusBarColor\":\"#123456\",\"isLightMode\":true}");
        YReactNativeActivity page = (YReactNativeActivity) screens.top();
        assertTrue(page.getIntent().getStringExtra("intentData").contains("\"pageTitle\":\"入库\""));
        assertEquals("入库", text("tv_title_rn"));
        // Both the title text and the top bar background take foreColor #aabbcc, and bgColor shows
        // up in neither.
        assertEquals(Color.parseColor("#aabbcc"), ((TextView) screens.find("tv_title_rn")).getCurrentTextColor());
        assertEquals(Color.parseColor("#aabbcc"), ((ColorDrawable) screens.find("layout_top_rn").getBackground()).getColor());
        assertEquals(Color.parseColor("#123456"), page.getWindow().getStatusBarColor());
        // isLightMode sets the light status bar flag, and isHideSoftKeyboard shows up as
        // FLAG_ALT_FOCUSABLE_IM on the window.
        assertTrue((page.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM) != 0);
        assertTrue(text("react_view").startsWith("React component Scan\n"));
        // The route's promise stays open while its screen is shown.
        assertFalse(route.isSettled());

        // The whole pop argument object becomes the resolve value as a JSON string, with the
        // number 2 written as 2.0.
        screens.call("YRouterModule", "popActivity", "[{\"callBack\":\"saved\",\"count\":2}]");
        assertTrue(screens.top() instanceof YWelcomeActivity);
        assertEquals("{\"resolve\":\"{\\\"callBack\\\":\\\"saved\\\",\\\"count\\\":2.0}\"}", route.getResult());
    }

    @Test
    public void titleBarArrowClosesWithBackHiddenBarsStayHiddenAndYReactActivityMountsTheRoute() {
        // hideTopBar makes the bar GONE but hideBack only makes the arrow INVISIBLE, and with no
        // componentName the screen mounts the component named index.
        NativeCall route = route(",\"hideTopBar\":true,\"hideBack\":true");
        assertEquals(View.GONE, screens.find("layout_top_rn").getVisibility());
        assertEquals(View.INVISIBLE, screens.find("layout_back_rn").getVisibility());
        assertTrue(text("react_view").startsWith("React component index\n"));

        // The back arrow closes the screen and resolves the route with back set to "back".
        screens.find("layout_back_rn").performClick();
        screens.settle();
        assertEquals("{\"resolve\":\"{\\\"back\\\":\\\"back\\\"}\"}", route.getResult());
        // YReactActivity mounts its component directly in the content view, with no title bar
        // layout around it.
        screens.call("YRouterModule", "routeTo", "[{\"nextActivityName\":\"com.selrara.yrouter.YReactActivity\",\"componentName\":\"Plain\"}]");
        ViewGroup content = screens.top().findViewById(android.R.id.content);
        assertTrue(((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString().startsWith("React component Plain\n"));
    }

    @Test
    public void callbackParamJoinsTheIntentDataBelowAndPopLevelClosesTwo() {
        route(",\"componentName\":\"A\"");
        route(",\"componentName\":\"B\"");
        // Popping B with a callbackParam shows A again, and A's intent data now ends with that
        // callbackParam.
        screens.call("YRouterModule", "popActivity", "[{\"callbackParam\":{\"picked\":\"x1\"}}]");
        assertTrue(text("react_view").startsWith("React component A\n"));
        assertTrue(text("react_view").endsWith(",\\\"callbackParam\\\":{\\\"picked\\\":\\\"x1\\\"}}\"}"));

        route(",\"componentName\":\"C\"");
        assertEquals(3, screens.activities().size());
        // popLevel 2 closes both C and A in one call, which leaves only the welcome screen.
        screens.call("YRouterModule", "popActivity", "[{\"popLevel\":2}]");
        assertEquals(1, screens.activities().size());
        assertTrue(screens.top() instanceof YWelcomeActivity);

        // routeToLogin opens the login screen and closes every other screen, so one activity
        // remains.
        screens.call("YRouterModule", "routeToLogin",
                "[{\"nextActivityName\":\"com.selrara.yrouter.YReactNativeActivity\",\"componentName\":\"Login\"}]");
        assertEquals(1, screens.activities().size());
        assertTrue(text("react_view").startsWith("React component Login\n"));
    }

    @Test
    public void aPagePoppedWithCallbackParamKeepsItsPromiseWhenALaterPageCloses() {
        NativeCall popped = route(",\"componentName\":\"OrderPage\"");
        // OrderPage is closed by popActivity with a callbackParam, and its own promise stays open.
        // The back arrow on BinPage later resolves only BinPage's promise.
        screens.call("YRouterModule", "popActivity", "[{\"callbackParam\":{\"bin\":\"A-01\"}}]");
        NativeCall next = route(",\"componentName\":\"BinPage\"");
        screens.click("layout_back_rn");
        assertEquals("{\"resolve\":\"{\\\"back\\\":\\\"back\\\"}\"}", next.getResult());
        assertFalse(popped.isSettled());
    }

    @Test
    public void keyHooksResolveOnTheirKeyAndRenderJsHandsTheIntentData() {
        NativeCall route = route(",\"componentName\":\"Keys\"");
        // setKeyUpPromise resolves with the key code of the next key, which is 66 for Enter, and
        // it leaves the back hook unsettled.
        NativeCall enter = screens.call("YRouterModule", "setKeyUpPromise", "[]");
        NativeCall back = screens.call("YRouterModule", "setBackPressPromise", "[]");
        screens.key(KeyEvent.KEYCODE_ENTER);
        assertEquals("{\"resolve\":66}", enter.getResult());
        assertFalse(back.isSettled());
        // The first back press after setBackPressPromise resolves that hook and does not close the
        // screen.
        screens.back();
        assertEquals("{\"resolve\":null}", back.getResult());
        assertTrue(screens.top() instanceof YReactNativeActivity);

        String intentData = screens.top().getIntent().getStringExtra("intentData");
        // renderJs answers through callback 0 with the top screen's intent data quoted as a single
        // JSON string.
        assertEquals("{\"callback\":0,\"args\":[" + org.json.JSONObject.quote(intentData) + "]}",
                screens.call("YRouterModule", "renderJs", "[]").getResult());
        // With the hook used up, a back press reaches the screen's dispatcher once, and the next
        // real back closes the screen and resolves the route.
        assertEquals(1, MainPageTest.backPresses(screens.top(), 0));
        screens.back();
        assertEquals("{\"resolve\":\"{\\\"back\\\":\\\"back\\\"}\"}", route.getResult());
        // This back closes the welcome screen as well, which leaves no activity at all.
        screens.back();
        assertEquals(0, screens.activities().size());
        // With no activity, renderJs answers through callback 1 with an error message.
        // routeToLogin then opens nothing, and routeTo reports the same error.
        assertEquals("{\"callback\":1,\"args\":[\"activity is Null\"]}",
                screens.call("YRouterModule", "renderJs", "[]").getResult());
        screens.call("YRouterModule", "routeToLogin", "[{\"nextActivityName\":\"com.selrara.yrouter.YReactNativeActivity\"}]");
        assertEquals(0, screens.activities().size());
        assertTrue(screens.call("YRouterModule", "routeTo",
                "[{\"nextActivityName\":\"com.selrara.yrouter.YReactNativeActivity\"}]").getResult().contains("activity is Null"));
    }

    /** A base screen naming its main component, as the app's own screens may. */
    public static class NamedScreen extends YBaseActivity {
        @Override
        protected String getMainComponentName() {
            return "Named";
        }
    }

    @Test
    public void aBaseScreenMountsItsComponentInfoScreensCloseTogetherAndAnUpdateLeftAtDestroyIsDropped() {
        // Built directly, the screen mounts the component named by its getMainComponentName.
        NamedScreen named = Robolectric.buildActivity(NamedScreen.class).setup().get();
        ViewGroup content = named.findViewById(android.R.id.content);
        assertTrue(((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString().startsWith("React component Named\n"));

        ActivityController<YReactNativeActivity> page = Robolectric.buildActivity(YReactNativeActivity.class,
                new Intent().putExtra("intentData", "{\"componentName\":\"A\"}")).setup();
        // addActivityForInfo records screens and removeActivityForInfo drops one. finishForInfo
        // then finishes only the screens still recorded, so named closes and page stays open.
        ExitApplication.getInstance().addActivityForInfo(named);
        ExitApplication.getInstance().addActivityForInfo(page.get());
        ExitApplication.getInstance().removeActivityForInfo(page.get());
        ExitApplication.getInstance().finishForInfo();
        assertTrue(named.isFinishing());
        assertFalse(page.get().isFinishing());

        // An intent data update is left on the screen just before it is destroyed. Idling the main
        // looper afterwards has to run without throwing, and the screen ends up destroyed.
        page.get().setIntentData("{\"picked\":\"x1\"}");
        page.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertTrue(page.get().isDestroyed());
    }

    @Test
    public void baseScreensApplyTheStoredBarsAndOrientationAndShowTheLoadingDialog() {
        // These stored values are read by base screens as they open: the status bar color, dark
        // mode and landscape mode.
        YStorage.saveString(RuntimeEnvironment.getApplication(), Constants.KEY_STATUS_BAR_COLOR, "#112233");
        YStorage.saveBoolean(RuntimeEnvironment.getApplication(), Constants.KEY_IS_DARK_MODE, true);
        YStorage.saveBoolean(RuntimeEnvironment.getApplication(), Constants.KEY_IS_LANDSCAPE_MODE, true);
        route(",\"backFinish\":true");
        YBaseActivity page = (YBaseActivity) screens.top();
        assertEquals(Color.parseColor("#112233"), page.getWindow().getStatusBarColor());
        // Dark mode leaves the light status bar flag clear.
        assertEquals(0, page.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());

        // hideDialog does not close the dialog at once. It still shows after settle and is gone
        // only after the looper is idled a further 100 ms.
        page.showDialog();
        screens.settle();
        assertTrue(page.isDialogShowing());
        page.hideDialog();
        screens.settle();
        assertTrue(page.isDialogShowing());
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(page.isDialogShowing());

        // With backFinish set, the first back press only shows a toast asking for a second press
        // and keeps the screen open.
        screens.back();
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(screens.top() == page && !page.isFinishing());
    }
}
