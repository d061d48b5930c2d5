/*
 * Drives the main tab page through the React bridge under Robolectric. Each test starts from the
 * screens launched in setUp, calls YMainPageModule methods with JSON argument arrays, and then
 * reads the ViewPager, the bottom bar and the per-tab page views to check what each call did. The
 * helpers page, current and item read from the activity on top, so they hold only after
 * directToMain has opened a main page. backPresses is public and static so RouterTest can count
 * back presses with it too.
 */
package com.selrara.ymainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.viewpager.widget.ViewPager;

import com.facebook.react.bridge.NativeCall;
import com.selrara.reactlibrary.R;
import com.selrara.ymainpage.widget.BottomLayout;
import com.selrara.yrouter.YReactNativeActivity;
import com.zenderix.ejpscancode.YWelcomeActivity;
import com.zenderix.ejpscancode.start.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {
    /**
     * Two tab descriptions in the form directToMain takes. The second carries hideTitle and
     * checked, so the tests expect tab 1 to be selected and its top bar hidden; the first carries
     * resumeRefresh and a bundled icon name.
     */
    private static final String TABS = "[{\"componentName\":\"Home\",\"topText\":\"首页\",\"bottomText\":\"首页\","
            + "\"bottomIcon\":\"base_ic_default\",\"bottomTextColorNormal\":\"#757575\",\"bottomTextColorChecked\":\"#1e88e5\","
            + "\"resumeRefresh\":true},{\"componentName\":\"Mine\",\"topText\":\"我的\",\"hideTitle\":true,\"bottomText\":\"我的\","
            + "\"bottomIconUrl\":\"http://127.0.0.1:9/mine.png\",\"bottomTextColorNormal\":\"#757575\","
            + "\"bottomTextColorChecked\":\"#1e88e5\",\"checked\":true}]";
    private final Screens screens = new Screens();

    @Before
    public void setUp() {
        screens.launch();
    }

    /**
     * Reads the text of the view with that id inside one tab page. When that view is a ViewGroup,
     * such as a React root view, the text of its first child is read instead.
     */
    private String page(int index, int id) {
        View view = ((MainPageActivity) screens.top()).mTabContents.get(index).getView().findViewById(id);
        return ((TextView) (view instanceof ViewGroup ? ((ViewGroup) view).getChildAt(0) : view)).getText().toString();
    }

    private int current() {
        return ((ViewPager) screens.find("viewpager_main")).getCurrentItem();
    }

    /**
     * Each child of the bottom bar is one tab item, and the label inside it carries the tab text
     * and either the checked or the normal color.
     */
    private TextView item(int index) {
        return ((ViewGroup) ((BottomLayout) screens.find("view_bottom")).getChildAt(index)).findViewById(R.id.tv_bottom_mainpage);
    }

    /** Back pressed on the screen (a key-down, held for that many repeats, the key-up): the back presses made. */
    public static int backPresses(Activity screen, int repeats) {
        // A one-element array lets the anonymous callback raise a count that the method can still
        // read, since captured locals must be effectively final.
        int[] backs = {0};
        // This callback is enabled and added after the screen's own callbacks, so the dispatcher
        // calls it first while it is registered.
        OnBackPressedCallback counter = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                backs[0]++;
            }
        };
        ((ComponentActivity) screen).getOnBackPressedDispatcher().addCallback(counter);
        View decor = screen.getWindow().getDecorView();
        // Sends repeats + 1 key-downs with repeat counts 0 to repeats, then one key-up. For
        // example, repeats = 1 sends counts 0 and 1, and the tests expect that held key to count
        // as a single press.
        for (int repeat = 0; repeat <= repeats; repeat++) {
            decor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, repeat));
        }
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Removed before returning so that later back presses in the test reach the screen's own
        // handling again.
        counter.remove();
        return backs[0];
    }

    @Test
    public void directToMainShowsOnePagePerTabAndSwitchesByItemOrCall() throws Exception {
        // The arguments are the tab array followed by the intent data object, and the promise
        // resolves with null once the main page is up.
        NativeCall direct = screens.call("YMainPageModule", "directToMain", "[" + TABS + ",{\"from\":\"home\"}]");
        assertEquals("{\"resolve\":null}", direct.getResult());
        MainPageActivity main = (MainPageActivity) screens.top();
        // Tab 1 is current because the second tab description has checked set to true.
        assertEquals(1, current());
        assertEquals("首页", page(0, R.id.tv_title_rn));
        // The Home page's props carry the intent data as a JSON string under intentData.
        assertTrue(page(0, R.id.reactRootView).startsWith("React component Home\nprops {\"intentData\":\"{"));
        assertTrue(page(1, R.id.reactRootView).startsWith("React component Mine\n"));
        // hideTitle on the Mine tab hides that page's top bar.
        assertEquals(View.GONE, main.mTabContents.get(1).getView().findViewById(R.id.layout_top_rn).getVisibility());
        assertEquals("我的", item(1).getText().toString());
        // The selected item takes bottomTextColorChecked and the other item keeps
        // bottomTextColorNormal.
        assertEquals(Color.parseColor("#1e88e5"), item(1).getCurrentTextColor());
        assertEquals(Color.parseColor("#757575"), item(0).getCurrentTextColor());

        ((View) item(0).getParent()).performClick();
        screens.settle();
        assertEquals(0, current());
        assertEquals(Color.parseColor("#1e88e5"), item(0).getCurrentTextColor());
        // directToMainTab switches the pager without any click.
        screens.call("YMainPageModule", "directToMainTab", "[{\"index\":1}]");
        assertEquals(1, current());

        // The result of renderJs holds an args array whose second entry is the intent data that
        // was given to directToMain.
        NativeCall render = screens.call("YMainPageModule", "renderJs", "[]");
        assertEquals("{\"from\":\"home\"}", new org.json.JSONObject(render.getResult()).optJSONArray("args").optString(1));
        // updateMainTabs replaces the bottom bar items: one tab description in gives exactly one
        // item out.
        screens.call("YMainPageModule", "updateMainTabs", "[[{\"componentName\":\"Only\",\"bottomText\":\"唯一\","
                + "\"bottomTextColorNormal\":\"#757575\",\"bottomTextColorChecked\":\"#1e88e5\"}]]");
        assertEquals(1, ((ViewGroup) screens.find("view_bottom")).getChildCount());
        assertEquals("唯一", item(0).getText().toString());

        // A held back key counts as one press. A real back then closes the main page with
        // RESULT_OK and intent_data "back", which leaves the welcome screen on top.
        assertEquals(1, backPresses(main, 1));
        screens.back();
        assertTrue(screens.top() instanceof YWelcomeActivity);
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        assertEquals("back", shadowOf(main).getResultIntent().getStringExtra("intent_data"));
    }

    @Test
    public void aScreenAboveReturnsToTheTabItNamesAndHandsItsCallbackParam() {
        screens.call("YMainPageModule", "directToMain", "[" + TABS + ",{}]");
        // A React screen is routed above the main page and then popped with a callbackParam and an
        // index of 0.
        screens.call("YRouterModule", "routeTo", "[{\"nextActivityName\":\"com.selrara.yrouter.YReactNativeActivity\"}]");
        screens.call("YRouterModule", "popActivity", "[{\"callbackParam\":{\"picked\":\"x1\"},\"index\":0}]");
        // The popped screen's callbackParam is added to the intent data of tab 0, and the number
        // index arrives written as the double 0.0.
        assertTrue(page(0, R.id.reactRootView).endsWith(",\\\"callbackParam\\\":{\\\"picked\\\":\\\"x1\\\"},\\\"index\\\":0.0}\"}"));

        screens.call("YRouterModule", "routeTo", "[{\"nextActivityName\":\"com.selrara.yrouter.YReactNativeActivity\"}]");
        assertTrue(screens.top() instanceof YReactNativeActivity);
        // Called while another screen is above, directToMainTab closes that screen and brings the
        // main page back, so only the welcome screen and the main page remain.
        screens.call("YMainPageModule", "directToMainTab", "[{\"index\":0}]");
        assertTrue(screens.top() instanceof MainPageActivity);
        assertEquals(2, screens.activities().size());
        assertEquals(0, current());
    }

    @Test
    public void subTabsOpenTheNormalMainPageWhichClosesOnBack() {
        // With isSubTabs set, directToMain opens a NormalMainPageActivity instead of the main
        // page.
        screens.call("YMainPageModule", "directToMain", "[" + TABS + ",{\"isSubTabs\":true}]");
        NormalMainPageActivity main = (NormalMainPageActivity) screens.top();
        assertEquals(2, main.mTabContents.size());
        screens.call("YMainPageModule", "directToMainTab", "[{\"index\":0}]");
        assertEquals(0, current());
        assertEquals(1, backPresses(main, 1));
        screens.back();
        assertTrue(screens.top() instanceof YWelcomeActivity);
        assertEquals("back", shadowOf(main).getResultIntent().getStringExtra("intent_data"));

        // Once every screen is closed, directToMainTab opens nothing, and directToMain reports
        // that no activity is present.
        screens.back();
        screens.call("YMainPageModule", "directToMainTab", "[{\"index\":0}]");
        assertEquals(0, screens.activities().size());
        assertTrue(screens.call("YMainPageModule", "directToMain", "[" + TABS + ",{}]").getResult().contains("activity is Null"));
    }
}
