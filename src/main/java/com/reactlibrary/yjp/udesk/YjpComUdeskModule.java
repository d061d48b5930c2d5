package com.reactlibrary.yjp.udesk;

import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.reactlibrary.yjp.udesk.Floating.FloatingManager;
import com.alsalio.AlsaLioSDKManager;
import com.alsalio.callback.IAlsaLioCallBack;
import com.alsalio.callback.ALSALIOException;
import com.alsalio.model.AppInfo;
import com.alsalio.model.MerchantInfo;
import com.alsalio.muchat.bean.RQConfig;
import com.mirito.core.basic.util.ToastUtils;

public class YjpComUdeskModule extends ReactContextBaseJavaModule {
    private static final String TAG = "YjpComUdeskModule";
    private final ReactApplicationContext reactContext;
    private RQConfig rqConfig;
    private MerchantInfo merchantInfo;
    private boolean showHelpCenter = false;
    private String helpCenterUrl = "https://support.vendor.example/#/helpcenter?code=";
    private static ReactContext reactContexts;//上下文

    public YjpComUdeskModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // Stored statically so sendEventToRn can emit events without a module instance.
        reactContexts = reactContext;
        ScreenShotManager.getInstance().initManager(reactContext);
    }

    @Override
    public String getName() {
        return "YjpComUdesk";
    }

    /**
     * 初始化客服系统sdk
     *
     * @param readableMap {
     *                    code :代码标识
     *                    }
     */
    @ReactMethod
    public void initUDesk(ReadableMap readableMap) {
        String code = "";
        String name = "";
        String mobile = "";
        String city = "";
        String deviceId = "";
        String merchantName = "示例客服";
        String appUserId = "";
        // Reset on every call so repeated initUDesk calls never append the code twice.
        helpCenterUrl = "https://support.vendor.example/#/helpcenter?code=";

        if (readableMap.hasKey("code")) {
            code = readableMap.getString("code");
        }
        if (readableMap.hasKey("showHelpCenter")) {
            showHelpCenter = readableMap.getBoolean("showHelpCenter");
        }
        if (readableMap.hasKey("helpCenterUrl")) {
            helpCenterUrl = readableMap.getString("helpCenterUrl");
        }else {
            // Without an explicit helpCenterUrl the code is appended to the reset base, e.g. code
            // "A1" gives the base URL ending in "code=A1"; an empty code leaves the URL ending in
            // "code=".
            helpCenterUrl += code;
        }


        // The listener is only started when the flag is present and true; an absent tip string
        // starts it with an empty message.
        if (readableMap.hasKey("autoRouteImWhenCapture") && readableMap.getBoolean("autoRouteImWhenCapture")) {
            String tipMsg = "";
            if (readableMap.hasKey("autoRouteImWhenCaptureString")) {
                tipMsg = readableMap.getString("autoRouteImWhenCaptureString");
            }
            ScreenShotManager.getInstance().setTipMsg(tipMsg).startListener();
        }


        // Any exception while reading these fields keeps the defaults for the remaining ones;
        // merchantName is read outside this block so it is still applied.
        try {
            if (readableMap.hasKey("euid")) {
                // The value is read but discarded.
                readableMap.getString("euid");
            }

            if (readableMap.hasKey("name")) {
                name = readableMap.getString("name");
            }
            if (readableMap.hasKey("mobile")) {
                mobile = readableMap.getString("mobile");
            }
            if (readableMap.hasKey("appUserId")) {
                appUserId = readableMap.getString("appUserId");
            }
            if (readableMap.hasKey("city")) {
                city = readableMap.getString("city");
            }
            if (readableMap.hasKey("deviceId")) {
                deviceId = readableMap.getString("deviceId");
            }

        } catch (Exception e) {
            // 读取失败时保留已有的值
        }
        if (readableMap.hasKey("merchantName")) {
            merchantName = readableMap.getString("merchantName");
        }


        // The SDK is initialised before rqConfig is built, so routeToUDesk can still see a null
        // rqConfig if this call throws; that null check is the only guard against entering chat
        // uninitialised.
        AlsaLioSDKManager.getInstance().init(reactContext, code);

        rqConfig = new RQConfig();
        rqConfig.setCity(city);
        rqConfig.setName(name);
        rqConfig.setMobile(mobile);
        rqConfig.setAppUserId(appUserId);
        rqConfig.setDeviceId(deviceId);

        merchantInfo = new MerchantInfo();
        merchantInfo.setName(merchantName);

        ScreenShotManager.getInstance().setConfig(rqConfig).setMerchantInfo(merchantInfo);
        FloatingManager.getInstance().setContext(reactContext).setConfig(rqConfig).setMerchantInfo(merchantInfo);

    }


    /**
     * 跳转到客服系统
     *
     * @param readableMap
     */
    @ReactMethod
    public void routeToUDesk(ReadableMap readableMap) {
        // When showHelpCenter is set the help center page opens and the SDK chat is never entered,
        // even if initUDesk never ran.
        if (showHelpCenter) {
            Intent intent = new Intent(getCurrentActivity(), WebViewActivity.class);
            intent.putExtra("helpCenterUrl", helpCenterUrl);
            getCurrentActivity().startActivity(intent);
        } else {
            if (rqConfig == null) {
                ToastUtils.shortToast(getCurrentActivity(), "客服初始化失败，请稍后重试或者重新启动app");
                return;
            }

            AlsaLioSDKManager.getInstance().doEntryChat(reactContext, merchantInfo, rqConfig);
        }


    }


    /**
     * 获取未读信息条数
     *
     * @param readableMap
     * @param promise
     */
    @ReactMethod
    public void getUDeskUnreadMsgCount(ReadableMap readableMap, final Promise promise) {
        // With no current activity (app in background) the count is not asked for and the promise
        // resolves with 0, as on failure.
        if (getCurrentActivity() != null) {
            AlsaLioSDKManager.getInstance().getUnreadMessageNum(new IAlsaLioCallBack<Long>() {
                @Override
                public void success(Long count) {
                    WritableMap map = Arguments.createMap();
                    // The Long count is passed as a double because the JS bridge has no long type.
                    map.putDouble("result", count);
                    promise.resolve(map);
                }

                @Override
                public void failed(ALSALIOException e) {
                    // Failure resolves with 0 rather than rejecting, so callers cannot tell an
                    // error from no unread messages.
                    WritableMap map = Arguments.createMap();
                    map.putDouble("result", 0);
                    promise.resolve(map);
                    Log.d("@@", "failed: " + e.getMessage());

                }
            });
        } else {
            WritableMap map = Arguments.createMap();
            map.putDouble("result", 0);
            promise.resolve(map);
        }
    }

    @ReactMethod
    public void logout() {
        AlsaLioSDKManager.getInstance().loginOrOut(false, null);
    }

    @ReactMethod
    public void showUdeskPanIcon(final ReadableMap readableMap) {
        if (getCurrentActivity() != null) {
            // The floating icon touches views, so it must be attached on the UI thread.
            getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String circleBgColor = "";
                    String customerServiceImg = "";
                    String merchantId = "";
                    if (readableMap.hasKey("circleBgColor")) {
                        circleBgColor = readableMap.getString("circleBgColor");
                    }
                    if (readableMap.hasKey("customerServiceImg")) {
                        customerServiceImg = readableMap.getString("customerServiceImg");
                    }
                    if (readableMap.hasKey("merchantId")) {
                        merchantId = readableMap.getString("merchantId");
                    }
                    // Both managers receive the same merchantId; an absent key sends an empty
                    // string.
                    ScreenShotManager.getInstance().setMerchantId(merchantId);
                    // Passes the current rqConfig and merchantInfo, which are null if initUDesk
                    // has not run yet; call initUDesk first for the icon to route to chat.
                    FloatingManager.getInstance().setContext(getCurrentActivity())
                            .setMerchantId(merchantId)
                            .setCircleBgColor(circleBgColor)
                            .setConfig(rqConfig)
                            .setMerchantInfo(merchantInfo)
                            .setShowHelpCenter(showHelpCenter)
                            .setHelpCenterUrl(helpCenterUrl)
                            .setCustomerServiceImg(customerServiceImg)
                            .attach(getCurrentActivity());
                }
            });


        } else {
            Log.d(TAG, "showUdeskPanIcon: 当前activity不能为null");
        }


    }


    @ReactMethod
    public void hideUdeskPanIcon() {
        if (getCurrentActivity() != null) {
            getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The activity is looked up again inside the runnable, so it may differ from
                    // the one checked above.
                    FloatingManager.getInstance().detach(getCurrentActivity());
                }
            });

        } else {
            Log.d(TAG, "showUdeskPanIcon: 当前activity不能为null");
        }
    }

    @ReactMethod
    public void showUDeskUnreadMsgCount() {
        if (getCurrentActivity() != null) {
            AlsaLioSDKManager.getInstance().getUnreadMessageNum(new IAlsaLioCallBack<Long>() {
                @Override
                public void success(Long count) {
                    // Only updates the count; it does not attach the icon, so showUdeskPanIcon
                    // must have run for it to appear.
                    FloatingManager.getInstance().setCount(count);
                }

                @Override
                public void failed(ALSALIOException e) {
                    Log.d("@@", "failed: " + e.getMessage());

                }
            });
        } else {
            Log.d(TAG, "showUdeskPanIcon: 当前activity不能为null");
        }

    }

    @ReactMethod
    public void setAppInfo(ReadableMap readableMap) {
        String username = "";
        String deviceId = "";
        String appVersion = "";
        String appPatchVersion = "";
        if (readableMap.hasKey("username")) {
            username = readableMap.getString("username");
        }
        if (readableMap.hasKey("deviceId")) {
            deviceId = readableMap.getString("deviceId");
        }
        if (readableMap.hasKey("appVersion")) {
            appVersion = readableMap.getString("appVersion");
        }
        if (readableMap.hasKey("appPatchVersion")) {
            appPatchVersion = readableMap.getString("appPatchVersion");
        }
        // Missing keys are sent as empty strings, never null.
        AppInfo appInfo = new AppInfo();
        appInfo.setUsername(username);
        appInfo.setDeviceId(deviceId);
        appInfo.setAppVersion(appVersion);
        appInfo.setAppPatchVersion(appPatchVersion);
        AlsaLioSDKManager.getInstance().setAppInfo(appInfo);
    }

    /**
     * Uses the context saved by the most recent module instance; calling before any instance
     * exists throws a NullPointerException.
     */
    public static void sendEventToRn(String eventName, WritableMap params) {
        reactContexts.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }
}
