/*
 * Builds the ShanYan one-key-login dialog configuration from a React Native options map. Each
 * recognised key overrides a built-in default only when it is present and non-empty. Image keys
 * are drawable resource names resolved through getIdByName, and a name that does not resolve
 * leaves the default in place. Colour strings go through Color.parseColor, so a malformed value
 * throws IllegalArgumentException out of getDialogUiConfig. Layout sizes and offsets are fixed in
 * the builder chain and are not read from the map.
 */
package com.reactlibrary.yjp.shanyan;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.facebook.react.bridge.ReadableMap;

public class ConfigUtils {
    public static ShanYanUIConfig getDialogUiConfig(Context context,
                                                    ReadableMap map) {
        // Resource IDs for the default logo and close icon. Below, they are replaced only by names
        // that resolve to an existing drawable.
        int ic_sy_login = R.drawable.ic_sy_login;
        int shanyan_demo_return_bg = R.drawable.shanyan_demo_return_bg;
        //logo图片
        if (map.hasKey("clLogoImagePath") && !TextUtils.isEmpty(map.getString("clLogoImagePath"))) {
            // getIdentifier returns 0 for an unknown name, so temp > 0 marks a found resource. For
            // example, an existing "my_logo" replaces the default, while a missing name keeps it.
            int temp = getIdByName(context, map.getString("clLogoImagePath"));
            if (temp > 0) {
                ic_sy_login = temp;
            }
        }
        //手机号码字体颜色
        String phoneNumberColor = "#333333";
        if (map.hasKey("clPhoneNumberColor") && !TextUtils.isEmpty(map.getString("clPhoneNumberColor"))) {
            phoneNumberColor = map.getString("clPhoneNumberColor");
        }
        //登录按钮文字
        String logBtnText = "本机号码一键登录";
        if (map.hasKey("clLogBtnText") && !TextUtils.isEmpty(map.getString("clLogBtnText"))) {
            logBtnText = map.getString("clLogBtnText");
        }
        //登录按钮文字颜色
        String logBtnTextColor = "#FFFFFF";
        if (map.hasKey("clLogBtnTextColor") && !TextUtils.isEmpty(map.getString("clLogBtnTextColor"))) {
            logBtnTextColor = map.getString("clLogBtnTextColor");
        }
        //协议提示语颜色
        String appPrivacyBasicTextColor = "#999999";
        if (map.hasKey("clAppPrivacyBasicTextColor") && !TextUtils.isEmpty(map.getString("clAppPrivacyBasicTextColor"))) {
            appPrivacyBasicTextColor = map.getString("clAppPrivacyBasicTextColor");
        }
        //协议颜色
        String appPrivacyColor = "#ff0085d0";
        if (map.hasKey("clAppPrivacyColor") && !TextUtils.isEmpty(map.getString("clAppPrivacyColor"))) {
            appPrivacyColor = map.getString("clAppPrivacyColor");
        }
        //协议一
        String appPrivacyOne = "";
        if (map.hasKey("clAppPrivacyOne") && !TextUtils.isEmpty(map.getString("clAppPrivacyOne"))) {
            appPrivacyOne = map.getString("clAppPrivacyOne");
        }
        //协议一地址
        String appPrivacyOneUrl = "";
        if (map.hasKey("clAppPrivacyOneUrl") && !TextUtils.isEmpty(map.getString("clAppPrivacyOneUrl"))) {
            appPrivacyOneUrl = map.getString("clAppPrivacyOneUrl");
        }
        //协议二
        String appPrivacyTwo = "";
        if (map.hasKey("clAppPrivacyTwo") && !TextUtils.isEmpty(map.getString("clAppPrivacyTwo"))) {
            appPrivacyTwo = map.getString("clAppPrivacyTwo");
        }
        //协议二地址
        String appPrivacyTwoUrl = "";
        if (map.hasKey("clAppPrivacyTwoUrl") && !TextUtils.isEmpty(map.getString("clAppPrivacyTwoUrl"))) {
            appPrivacyTwoUrl = map.getString("clAppPrivacyTwoUrl");
        }
        //默认提示语颜色
        String clSloganTextColor = "#999999";
        if (map.hasKey("clSloganTextColor") && !TextUtils.isEmpty(map.getString("clSloganTextColor"))) {
            clSloganTextColor = map.getString("clSloganTextColor");
        }
        //默认选中
        boolean clCheckBoxValue = false;
        // Unlike the string keys, this one is read with getBoolean whenever the key exists, so the
        // JavaScript value must be a boolean.
        if (map.hasKey("clCheckBoxValue")) {
            clCheckBoxValue = map.getBoolean("clCheckBoxValue");
        }
        //未选中图
        Integer clCheckBoxUncheckedImage = null;
        if (map.hasKey("clCheckBoxUncheckedImage") && !TextUtils.isEmpty(map.getString("clCheckBoxUncheckedImage"))) {
            int temp = getIdByName(context, map.getString("clCheckBoxUncheckedImage"));
            if (temp > 0) {
                clCheckBoxUncheckedImage = temp;
            }
        }
        //选中图
        Integer clCheckBoxCheckedImage = null;
        if (map.hasKey("clCheckBoxCheckedImage") && !TextUtils.isEmpty(map.getString("clCheckBoxCheckedImage"))) {
            int temp = getIdByName(context, map.getString("clCheckBoxCheckedImage"));
            if (temp > 0) {
                clCheckBoxCheckedImage = temp;
            }
        }
        //关闭按钮图标
        int closeIcon = shanyan_demo_return_bg;
        if (map.hasKey("closeIcon") && !TextUtils.isEmpty(map.getString("closeIcon"))) {
            int temp = getIdByName(context, map.getString("closeIcon"));
            if (temp > 0) {
                closeIcon = temp;
            }
        }
        //弹框背景
        Drawable shanyan_auth_dialog_bg = ContextCompat.getDrawable(context, R.drawable.shanyan_auth_dialog_bg);
        //返回按钮图标
        Drawable shanyan_demo_return_bg1 = ContextCompat.getDrawable(context, closeIcon);
        //logo图
        Drawable ic_launcher = ContextCompat.getDrawable(context, ic_sy_login);
        //登录按钮背景
        GradientDrawable logBtnImgPath = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.shanyan_btn_20);
        // The cast above requires shanyan_btn_20 to be a shape drawable. Its fill is then set to
        // clLoginBtnBgColor, or else to the same blue used as the default privacy link colour.
        if (map.hasKey("clLoginBtnBgColor") && !TextUtils.isEmpty(map.getString("clLoginBtnBgColor"))) {
            logBtnImgPath.setColor(Color.parseColor(map.getString("clLoginBtnBgColor")));
        } else {
            logBtnImgPath.setColor(Color.parseColor("#ff0085d0"));
        }
        //未选中
        Drawable uncheckedImgDrawable = null;
        // ContextCompat.getDrawable takes an int, so this null check prevents a
        // NullPointerException when the Integer is unboxed.
        if (clCheckBoxUncheckedImage != null) {
            uncheckedImgDrawable = ContextCompat.getDrawable(context, clCheckBoxUncheckedImage);
        }
        //选中
        Drawable checkedImgDrawable = null;
        // The checked image follows the same rule. The dialog built next is
        // getScreenWidth(context, true) minus 66 wide and 320 high, so a width of 360 gives 294.
        if (clCheckBoxCheckedImage != null) {
            checkedImgDrawable = ContextCompat.getDrawable(context, clCheckBoxCheckedImage);
        }
        //UI配置
        return new ShanYanUIConfig.Builder()
                //弹框,宽,高,x,y,是否底部
                .setDialogTheme(true, AbScreenUtils.getScreenWidth(context, true) - 66, 320, 0, 0, false)
                //授权页背景
                .setAuthBGImgPath(shanyan_auth_dialog_bg)
                .setDialogDimAmount(0.6f)
                //导航栏
                //导航栏颜色,标题文字,文字颜色
                .setNavColor(getColor("#FFFFFF"))
                .setNavText("")
                .setNavTextColor(0xFF080808)
                //返回按钮内容,宽,高,右边距
                .setNavReturnImgPath(shanyan_demo_return_bg1)
                .setNavReturnBtnWidth(25)
                .setNavReturnBtnHeight(25)
                .setNavReturnBtnOffsetRightX(15)
                //logo图片,宽高,y轴偏移量,是否隐藏
                .setLogoImgPath(ic_launcher)
                .setLogoWidth(108)
                .setLogoHeight(45)
                .setLogoOffsetY(25)
                .setLogoHidden(false)
                //号码栏
                .setNumberColor(getColor(phoneNumberColor))
                .setNumFieldOffsetY(74)  // 控制在父布局上面的位置
                .setNumberSize(18)
                //登录按钮
                .setLogBtnText(logBtnText)
                .setLogBtnTextColor(getColor(logBtnTextColor))
                .setLogBtnImgPath(logBtnImgPath)
                .setLogBtnOffsetY(140)
                .setLogBtnTextSize(15)
                .setLogBtnWidth(250)
                .setLogBtnHeight(40)
                //协议1及协议2的文案及跳转链接
                .setAppPrivacyOne(appPrivacyOne, appPrivacyOneUrl)
                .setAppPrivacyTwo(appPrivacyTwo, appPrivacyTwoUrl)
                //协议栏内容
                .setAppPrivacyColor(getColor(appPrivacyBasicTextColor), getColor(appPrivacyColor))
                .setPrivacyOffsetBottomY(20) // 设置协议栏底部的位置
                //checkbox
                .setUncheckedImgPath(uncheckedImgDrawable)
                .setCheckedImgPath(checkedImgDrawable)
                //复选框默认勾选
                .setPrivacyState(clCheckBoxValue)
                //标语
                .setSloganTextColor(getColor(clSloganTextColor))
                .setSloganOffsetY(104)
                .setSloganTextSize(9)
                .build();
    }

    /**
     * Every colour handed to the builder passes through here: "#333333" becomes the opaque int
     * 0xFF333333, and a string that is neither a #RRGGBB or #AARRGGBB value nor a known colour
     * name throws.
     */
    public static int getColor(String color) {
        return Color.parseColor(color);
    }

    /**
     * Searches only drawable resources in the host application's package and returns 0 when none
     * matches. Names are given without an extension, such as "ic_close" rather than
     * "ic_close.png".
     */
    public static int getIdByName(Context context, String resName) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        return resources.getIdentifier(resName, "drawable", packageName);
    }
}
