/*
 * Shared keys and endpoint paths: intent extra names and JSON field names read by OAuth2Manager,
 * plus relative API paths that the callers append to a base URL.
 */
package com.mirito.OAuth2;

public class Constants {
    /**
     * Not final, so reassigning it changes which package startOAuth targets; the activity class
     * name used there is a separate literal.
     */
    public static String OAUTH2_APP_PACKAGE = "com.mirito.housekeeper";
    public static final String PARAM_CODE = "code";
    public static final String PARAM_DATA = "data";
    public static final String PARAM_ERROR = "error";
    public static final String PARAM_TOKEN = "token";
    public static String PARAM_SESSION = "session";
    public static String PARAM_APP_NAME = "app_name";
    public static String PARAM_CLIENT_ID = "client_id";

    public static final String API_LOGINBYAUTHCODE = "user/loginByAuthCode"; //扫一扫
    public static final String API_GENQRCODE = "user/onAuthGenQrcode"; //生成二维码
    public static final String API_REFRESHQRINFO = "user/onAuthRefreshQrcode";//刷新二维码
    public static final String API_GETQRINFO = "user/onAuthGotQrcode"; //轮询登录
    public static final String API_BIND = "app/user/bind";    //绑定gisp
}
