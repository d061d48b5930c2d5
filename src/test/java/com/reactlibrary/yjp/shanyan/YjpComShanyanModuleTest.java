/*
 * Exercises the one-tap login module through Screens bridge calls, with Robolectric's telephony
 * shadow providing the SIM operator and state. Init with an empty app id makes later calls fail
 * with inner code 2. A non-empty id lets getPhoneInfo report the operator and lets
 * setAuthThemeConfig open LoginAuthActivity. The login button, close button and back navigation on
 * that page each settle the pending call through its callback args and close the page.
 * ConfigUtils.getDialogUiConfig is also called directly to check its defaults and how given map
 * keys override them.
 */
package com.reactlibrary.yjp.shanyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.chuanglan.shanyan_sdk.LoginAuthActivity;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeCall;
import com.facebook.react.bridge.WritableMap;

import com.zenderix.ejpscancode.start.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class YjpComShanyanModuleTest {
    /**
     * Issues bridge calls and reports the activity on top.
     */
    private final Screens screens = new Screens();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Each test starts with an operator name on the SIM so getPhoneInfo has one to report.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("测试移动");
    }

    private JSONArray callbackArgs(NativeCall call) throws Exception {
        // Callback-style calls settle as JSON with an args array. Index 0 is the numeric code and
        // index 1 is a JSON string with details such as innerCode, operator or token.
        return new JSONObject(call.getResult()).getJSONArray("args");
    }

    @Test
    public void phoneInfoNeedsInitAndAReadySim() throws Exception {
        screens.call("YjpComShanyan", "initShanyanSDK", "[\"\"]");
        // With an empty app id, getPhoneInfo's details carry innerCode 2.
        assertEquals(2, new JSONObject(callbackArgs(screens.call("YjpComShanyan", "getPhoneInfo", "[]")).getString(1)).getInt("innerCode"));
        screens.call("YjpComShanyan", "initShanyanSDK", "[\"app1\"]");
        JSONArray info = callbackArgs(screens.call("YjpComShanyan", "getPhoneInfo", "[]"));
        // 1000 is the success code, the same value the login test expects.
        assertEquals(1000, info.getInt(0));
        assertEquals("测试移动", new JSONObject(info.getString(1)).getString("operator"));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // With the SIM marked absent, innerCode becomes 3 even after a successful init.
        assertEquals(3, new JSONObject(callbackArgs(screens.call("YjpComShanyan", "getPhoneInfo", "[]")).getString(1)).getInt("innerCode"));
    }

    @Test
    public void openFailureShowsTheInnerDescAndCode() {
        screens.call("YjpComShanyan", "initShanyanSDK", "[\"\"]");
        NativeCall call = screens.call("YjpComShanyan", "setAuthThemeConfig", "[{}, null]");
        // The toast shows the inner description followed by the inner code in parentheses. The
        // call stays pending and no page opens.
        assertEquals("未初始化(2)", ShadowToast.getTextOfLatestToast());
        assertFalse(call.isSettled());
        assertNull(screens.top());
    }

    /**
     * Returns the opened page and stores the pending call in call[0]; the one-slot array serves as
     * an out parameter.
     */
    private LoginAuthActivity openPage(NativeCall[] call, String map) {
        screens.call("YjpComShanyan", "initShanyanSDK", "[\"app1\"]");
        call[0] = screens.call("YjpComShanyan", "setAuthThemeConfig", "[" + map + ", null]");
        return (LoginAuthActivity) screens.top();
    }

    @Test
    public void loginNeedsTheBoxCheckedThenReportsATokenAndClosesThePage() throws Exception {
        NativeCall[] call = new NativeCall[1];
        LoginAuthActivity page = openPage(call, "{}");
        // The login button and the agreement box are looked up by the platform ids button1 and
        // checkbox.
        Button login = page.findViewById(android.R.id.button1);
        assertEquals("本机号码一键登录", login.getText().toString());
        assertEquals(Color.WHITE, login.getCurrentTextColor());
        // The default login background is a GradientDrawable filled with 0xff0085d0.
        assertEquals(0xff0085d0, ((GradientDrawable) login.getBackground()).getColor().getDefaultColor());
        CheckBox box = page.findViewById(android.R.id.checkbox);
        assertFalse(box.isChecked());

        // While the box is unchecked, a click only shows a toast and leaves the call pending.
        login.performClick();
        assertFalse(call[0].isSettled());
        assertEquals("请先勾选同意协议", ShadowToast.getTextOfLatestToast());
        box.setChecked(true);
        login.performClick();
        // Lets the callback and the page finish run before the result is read.
        screens.settle();
        JSONArray args = callbackArgs(call[0]);
        assertEquals(1000, args.getInt(0));
        assertFalse(new JSONObject(args.getString(1)).getString("token").isEmpty());
        assertNull(screens.top());
    }

    @Test
    public void closeReportsACancelCode() throws Exception {
        NativeCall[] call = new NativeCall[1];
        // clCheckBoxValue true opens the page with the agreement box already checked.
        LoginAuthActivity page = openPage(call, "{\"clCheckBoxValue\":true}");
        assertTrue(((CheckBox) page.findViewById(android.R.id.checkbox)).isChecked());
        // button2 is the close control. It settles the call with a code other than 1000 and closes
        // the page.
        page.findViewById(android.R.id.button2).performClick();
        screens.settle();
        assertTrue(callbackArgs(call[0]).getInt(0) != 1000);
        assertNull(screens.top());
    }

    @Test
    public void backReportsTheCancelCodeAsCloseDoes() throws Exception {
        NativeCall[] call = new NativeCall[1];
        openPage(call, "{}");
        screens.back();
        // Back settles with 1011, the same cancel code the close button reports.
        assertEquals(1011, callbackArgs(call[0]).getInt(0));
        assertNull(screens.top());
    }

    @Test
    public void configTakesGivenKeysAndKeepsDefaultsForUnknownDrawables() {
        WritableMap map = Arguments.createMap();
        // An empty map yields every default.
        ShanYanUIConfig defaults = ConfigUtils.getDialogUiConfig(app, map);
        // Screen width in dp is pixels divided by density, truncated. For example, 1080 px at
        // density 3 gives 360 dp, so the expected dialog width is 294.
        int widthDp = (int) (app.getResources().getDisplayMetrics().widthPixels / app.getResources().getDisplayMetrics().density);
        assertEquals(widthDp - 66, defaults.getDialogWidth());
        assertEquals(320, defaults.getDialogHeight());
        // The drawable's origin is checked through the resource id its shadow was created from.
        assertEquals(R.drawable.ic_sy_login, shadowOf(defaults.getLogoImgPath()).getCreatedFromResId());
        assertEquals(R.drawable.shanyan_demo_return_bg, shadowOf(defaults.getNavReturnImgPath()).getCreatedFromResId());
        // There is no checked-box image unless the map names one.
        assertNull(defaults.getCheckedImgPath());
        assertEquals(Color.parseColor("#333333"), defaults.getNumberColor());
        assertEquals(Color.parseColor("#999999"), defaults.getPrivacyBaseColor());
        assertEquals(0xff0085d0, defaults.getPrivacyColor());
        assertEquals("", defaults.getPrivacyOneName());

        // Drawable names are looked up as resources, including those in the OAuth2 module's R. An
        // unknown name such as no_such_icon leaves the default return image in place.
        map.putString("clLogoImagePath", "oauth2_ic_default");
        map.putString("closeIcon", "no_such_icon");
        map.putString("clCheckBoxCheckedImage", "oauth2_ic_close");
        // Hex colour strings parse with full alpha, so #112233 becomes 0xff112233.
        map.putString("clPhoneNumberColor", "#112233");
        map.putString("clLogBtnText", "登录");
        // The given colour replaces the default fill of the login button's GradientDrawable.
        map.putString("clLoginBtnBgColor", "#00FF00");
        map.putString("clAppPrivacyOne", "用户协议");
        map.putBoolean("clCheckBoxValue", true);
        ShanYanUIConfig given = ConfigUtils.getDialogUiConfig(app, map);
        assertEquals(com.mirito.OAuth2.R.drawable.oauth2_ic_default, shadowOf(given.getLogoImgPath()).getCreatedFromResId());
        assertEquals(R.drawable.shanyan_demo_return_bg, shadowOf(given.getNavReturnImgPath()).getCreatedFromResId());
        assertEquals(com.mirito.OAuth2.R.drawable.oauth2_ic_close, shadowOf(given.getCheckedImgPath()).getCreatedFromResId());
        assertEquals(0xff112233, given.getNumberColor());
        assertEquals("登录", given.getLogBtnText());
        assertEquals(Color.GREEN, ((GradientDrawable) given.getLogBtnImgPath()).getColor().getDefaultColor());
        assertEquals("用户协议", given.getPrivacyOneName());
        // clCheckBoxValue also sets the config's privacy-checked state.
        assertTrue(given.isPrivacyState());
    }
}
