/*
 * A React Native native module that gives JavaScript one place to reach many Android helpers.
 * These cover launcher icon switching, persisted status-bar and orientation settings, a beep,
 * saving a downloaded image to the gallery, runtime permission requests, sharing log files, the
 * image cache, screen-event registration, AES encryption and an OAuth login flow. Most methods act
 * on getCurrentActivity(), and several return early when it is null. UI changes are posted with
 * runOnUiThread, and preferences are written through YStorage first. A static copy of the context
 * lets sendEventToRn emit events without an instance, while beepManager and mOAuth2Manager are
 * built lazily by the methods that use them.
 */
package com.selrara.yutil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.yanzhenjie.permission.checker.StrictChecker;
import com.yanzhenjie.permission.runtime.Permission;
import com.selrara.permission.PermissionCallback;
import com.selrara.permission.PermissionUtils;
import com.selrara.util.Constants;
import com.selrara.util.FileUtil;
import com.selrara.util.FileUtils;
import com.selrara.util.ScreenBroadcastReceiver;
import com.selrara.util.StringUtil;
import com.selrara.util.YjpUtils;
import com.selrara.ystorage.YStorage;
import com.mirito.OAuth2.OAuth2Callback;
import com.mirito.OAuth2.OAuth2Manager;
import com.mirito.component.developmode.config.DevelopMode;
import com.mirito.component.developmode.config.OnSystemApiSwitchListener;
import com.mirito.component.developmode.config.model.SystemApiModel;
import com.mirito.networkauthentication.NetworkAuthenticationManager;
import com.mirito.uabackup.lib.UABackUpUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class YUtil extends ReactContextBaseJavaModule {

    private final ReactApplicationContext reactContext;

    /**
     * Static copy that each constructor overwrites, so it holds the context of the most recently
     * built module; it stays null until one is constructed, and sendEventToRn depends on it.
     */
    private static ReactContext reactContexts;

    // 提示音
    private BeepManager beepManager;
    /**
     * Replaced on every crmAuthLogin call by setOAuth2Manager; the dialog button handlers read
     * this field when clicked, so they use whichever manager is current at that moment.
     */
    private OAuth2Manager mOAuth2Manager;

    public YUtil(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        this.reactContexts = reactContext;
    }

    @Override
    public String getName() {
        // The key under which the module is registered with the React Native bridge, so JavaScript
        // reaches these methods as NativeModules.YUtil.
        return "YUtil";
    }

    @ReactMethod
    public void setIconName(final String name) {
        // The current launcher entry is disabled first, with DONT_KILL_APP so the process
        // survives, and then the named one is enabled with flag 0, which lets the platform stop
        // the app. If the order were reversed, the process could end before the old entry was
        // turned off. The name must be a class in this package, because ComponentName is built
        // from the context's package.
        disableComponent(getCurrentActivity(), getLauncherActivityName(getCurrentActivity()));
        enableComponent(getCurrentActivity(), name);
    }

    @ReactMethod
    public void setLaunchImageName(final String ImageName) {
        // Only persists the name under KEY_LAUNCH_IMAGE_NAME; nothing in this method applies it.
        YStorage.saveString(reactContext, Constants.KEY_LAUNCH_IMAGE_NAME, ImageName);
    }

    @ReactMethod
    public void setDarkMode() {
        if (getCurrentActivity() == null) {
            return;
        }
        getCurrentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Both flags are written on every call, so after either setDarkMode or
                // setLightMode exactly one of them is true in storage.
                YStorage.saveBoolean(reactContext, Constants.KEY_IS_DARK_MODE, true);
                YStorage.saveBoolean(reactContext, Constants.KEY_IS_LIGHT_MODE, false);
                StatusBarUtil.setDarkMode(getCurrentActivity());
            }
        });
    }

    @ReactMethod
    public void setLightMode() {
        if (getCurrentActivity() == null) {
            return;
        }
        getCurrentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Mirrors setDarkMode with the flags swapped; the status bar is changed inside the
                // runnable because view changes must run on the main thread.
                YStorage.saveBoolean(reactContext, Constants.KEY_IS_LIGHT_MODE, true);
                YStorage.saveBoolean(reactContext, Constants.KEY_IS_DARK_MODE, false);
                StatusBarUtil.setLightMode(getCurrentActivity());
            }
        });
    }

    @ReactMethod
    public void setStatusBarColor(final String color) {
        // An empty color returns early, and so does a malformed one such as "red1" (Color.parseColor
        // throws on it), before it is stored.
        if (StringUtil.IsNull(color) || getCurrentActivity() == null) {
            return;
        }
        try {
            Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return;
        }
        // Stored only after parsing succeeded, so any value saved here can later be parsed again
        // without throwing.
        YStorage.saveString(reactContext, Constants.KEY_STATUS_BAR_COLOR, color);
        getCurrentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                StatusBarUtil.setColor(getCurrentActivity(), Color.parseColor(color));
            }
        });
    }

    @ReactMethod
    public void setLandscape(final Boolean isLandscape) {
        // The boxed Boolean lets a null from JavaScript be rejected here rather than fail on
        // unboxing inside the runnable.
        if (isLandscape == null || getCurrentActivity() == null) {
            return;
        }
        // The choice is saved before the UI-thread post, so it is already in storage even if the
        // orientation change runs later.
        YStorage.saveBoolean(reactContext, Constants.KEY_IS_LANDSCAPE_MODE, isLandscape);
        getCurrentActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (isLandscape) {
                    getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    getCurrentActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
    }

    @ReactMethod
    public void loadUnixTimeAsyn() {
        // Delegates straight to the network authentication manager; nothing is returned to
        // JavaScript.
        NetworkAuthenticationManager.loadUnixTimeAsyn();
    }

    @ReactMethod
    public void uaBackUpConfig(boolean isPrd) {
        // Passes the environment flag straight to the backup utility's configuration.
        UABackUpUtil.config(isPrd);
    }

    @ReactMethod
    public void playBeepSoundAndVibrate() {
        // Created on first use with the activity current at that moment; later calls reuse it and
        // only refresh its preferences.
        if (beepManager == null) {
            beepManager = new BeepManager(getCurrentActivity());
        } else {
            beepManager.updatePrefs();
        }
        beepManager.playBeepSoundAndVibrate();
    }

    @ReactMethod
    public void beenClose() {
        // Closes the manager but leaves the field set, so the next play call takes the updatePrefs
        // branch instead of creating a new one.
        if (beepManager != null) {
            beepManager.close();
        }
    }

    @ReactMethod
    public void saveImage(ReadableMap params, final Promise promise) {
        HashMap<String, Object> hashMap = params.toHashMap();
        // Reads the "url" key from the JavaScript map; a missing or empty value rejects at once
        // with code "1" and starts no download.
        final String imageUrl = (String) hashMap.get("url");
        if (TextUtils.isEmpty(imageUrl)) {
            promise.reject("1", "图片保存失败");
        } else {
            // Created on the calling thread so the worker can hand its result back to it. The
            // worker always sends what=1, so the promise is settled in this handler.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        Bundle data = msg.getData();
                        String filepath = data.getString("filepath");
                        String fileName = data.getString("fileName");
                        // An empty bundle from the worker means the download, decode or write
                        // failed, so a missing filepath is treated as failure.
                        if (TextUtils.isEmpty(filepath)) {
                            Log.i("@@@", "图片保存失败");
                            promise.reject("1", "图片保存失败");
                        } else {
                            try {
                                // Inserts the saved file into the media store with fileName as its
                                // title. The broadcast then asks the scanner to index the original
                                // file too. Only FileNotFoundException is caught here.
                                MediaStore.Images.Media.insertImage((getCurrentActivity()).getContentResolver(), filepath, fileName, null);
                                getCurrentActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + new File(filepath))));
                                promise.resolve("图片保存成功" + filepath);
                                Log.i("@@@", "图片保存成功");
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                promise.reject("1", "图片保存失败");
                            }
                        }
                    }
                }
            };
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    Bundle bundle = new Bundle();
                    try {
                        OkHttpClient okHttpClient = new OkHttpClient();
                        Request request = new Request.Builder().url(imageUrl).build();
                        Response response = okHttpClient.newCall(request).execute();
                        InputStream inputStream = response.body().byteStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        // Images go into a "storeBoss" directory under external storage, created
                        // if absent. Each file is named from the current millisecond count plus
                        // ".jpg" and written as JPEG at quality 100.
                        File file = new File(Environment.getExternalStorageDirectory(), "storeBoss");
                        if (!file.exists()) {
                            file.mkdir();
                        }
                        String fileName = System.currentTimeMillis() + ".jpg";
                        File photoFile = new File(file, fileName);
                        FileOutputStream fileOutputStream = new FileOutputStream(photoFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();

                        bundle.putString("fileName", fileName);
                        bundle.putString("filepath", photoFile.getAbsolutePath());
                    } catch (Exception e) {
                        Log.i("@@@", "图片保存异常" + e.getMessage());
                    }
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }).start();
        }
    }

    @ReactMethod
    public void openDevelopMode(Promise promise) {
        // The switch listener is empty, and the promise resolves as soon as setup returns, not
        // when the user makes a choice.
        DevelopMode.getInstance().setUpDevelopMode(getCurrentActivity(), new OnSystemApiSwitchListener() {
            @Override
            public void onSwitch(SystemApiModel systemApiModel) {
            }
        });
        promise.resolve(null);
    }

    @ReactMethod
    public void openDevTDMode(Promise promise) {
        // Resolves null with no other work.
        promise.resolve(null);
    }

    @ReactMethod
    public void requestPermission(final String permissionGroupName, final Promise promise) {
        // A permission that is already granted resolves true without showing any UI. Otherwise the
        // library request runs, and its three callbacks each map to a boolean.
        StrictChecker strictChecker = new StrictChecker();
        if (!strictChecker.hasPermission(getCurrentActivity(), getPermissionGroup(permissionGroupName))) {
            PermissionUtils permissionUtils = new PermissionUtils();
            PermissionCallback permissionCallback = new PermissionCallback() {
                @Override
                public void onSuccess() {
                    setResultCallBack(promise, true);
                }

                @Override
                public void onComeback() {
                    // Instead of assuming an outcome, this path checks the grant again and
                    // resolves with whatever the checker reports now.
                    StrictChecker strictChecker = new StrictChecker();
                    if (strictChecker.hasPermission(getCurrentActivity(), getPermissionGroup(permissionGroupName))) {
                        setResultCallBack(promise, true);
                    } else {
                        setResultCallBack(promise, false);
                    }
                }

                @Override
                public void onCancel() {
                    setResultCallBack(promise, false);
                }
            };
            String title = getPermissionTip(permissionGroupName);
            String[] permissionGroup = getPermissionGroup(permissionGroupName);
            // The prompt title and the permission group come from the same type string, so unknown
            // types get the storage tip with the storage group.
            permissionUtils.requestPermissionNoTip(getCurrentActivity(), title, permissionCallback, permissionGroup);
        } else {
            setResultCallBack(promise, true);
        }
    }

    /**
     * The promise is always resolved and never rejected; false is how a denial or cancel reaches
     * JavaScript.
     */
    private void setResultCallBack(Promise promise, boolean isSuccess) {
        promise.resolve(isSuccess);
    }

    /**
     * Matching is exact and case-sensitive. Empty or unknown types fall back to defaultGroup, so
     * "camera" in lower case or "MICROPHONE" both request the storage group.
     */
    private String[] getPermissionGroup(String type) {
        if (!TextUtils.isEmpty(type)) {
            if ("STORAGE".equals(type)) {
                return Permission.Group.STORAGE;
            } else if ("CAMERA".equals(type)) {
                return Permission.Group.CAMERA;
            } else if ("LOCATION".equals(type)) {
                return Permission.Group.LOCATION;
            } else if ("CONTACTS".equals(type)) {
                return Permission.Group.CONTACTS;
            }
        }
        return defaultGroup;
    }

    /**
     * Follows the same branches as getPermissionGroup, so a tip always matches the group it is
     * shown with.
     */
    private String getPermissionTip(String type) {
        if (!TextUtils.isEmpty(type)) {
            if ("STORAGE".equals(type)) {
                return STORAGE_PERMISSION_TIP;
            } else if ("CAMERA".equals(type)) {
                return CAMERA_PERMISSION_TIP;
            } else if ("LOCATION".equals(type)) {
                return LOCATION_PERMISSION_TIP;
            } else if ("CONTACTS".equals(type)) {
                return CONTACTS_PERMISSION_TIP;
            }
        }
        return defaultTip;
    }

    /**
     * Both fallbacks point at storage, which keeps the default group and the default tip
     * consistent.
     */
    private static final String[] defaultGroup = Permission.Group.STORAGE;
    private static final String STORAGE_PERMISSION_TIP = "请开启存储权限，否则无法正常使用该功能！";
    private static final String CAMERA_PERMISSION_TIP = "请开启拍照权限，否则无法正常使用该功能！";
    private static final String LOCATION_PERMISSION_TIP = "请开启定位权限，否则无法正常使用该功能！";
    private static final String CONTACTS_PERMISSION_TIP = "请开启通讯录权限，否则无法正常使用该功能！";
    private static final String defaultTip = STORAGE_PERMISSION_TIP;

    @ReactMethod
    public void shareCrashLog(String filePrefix) {
        if (getCurrentActivity() == null) {
            return;
        }
        final Activity activity = getCurrentActivity();
        final ShareLog shareLog = new ShareLog.Builder(activity)
                .setContentType("*/*")
                .setShareFileUri(getShareFileUri(filePrefix + "error.txt"))
                .setTitle("Share Log")
                .build();
        shareLog.shareBySystem();
    }

    @ReactMethod
    public void shareStorageLog(final ReadableArray array) {
        // The file is removed before the null-activity check, so an old storage.txt is cleared
        // even when nothing is shared.
        FileUtils.deleteFileSingle(FileUtils.getSaveFilePath(reactContext) + File.separator + "storage.txt");
        if (getCurrentActivity() == null) {
            return;
        }
        FileUtils.delete(FileUtils.getSaveFilePath(reactContext) + File.separator + "storage.txt");
        final Activity activity = getCurrentActivity();
        // 将storage中的内容写到文件
        for (int i = 0; i < array.size(); i++) {
            String content = YStorage.getString(reactContext, array.getString(i));
            if (!StringUtil.IsNull(content)) {
                FileUtils.writeTxtToFile(array.getString(i) + ":" + YStorage.getString(reactContext, array.getString(i)), FileUtils.getSaveFilePath(reactContext), "storage.txt");
            }
        }


        final ShareLog shareLog = new ShareLog.Builder(activity)
                .setContentType("*/*")
                .setShareFileUri(getShareFileUri("storage.txt"))
                .setTitle("Share Storage Log")
                .build();
        shareLog.shareBySystem();
    }

    /**
     * 获得需要分享出去的日志文件的 Uri
     */
    public Uri getShareFileUri(String filePrefix) {
        // Despite its name, the parameter is a whole file name, resolved inside
        // FileUtils.getSaveFilePath and turned into a shareable Uri by FileUtil.
        return FileUtil.getFileUri(reactContext, "*/*",
                new File(FileUtils.getSaveFilePath(reactContext) + File.separator +
                        filePrefix));
    }

    @ReactMethod
    public void cleanImgCache(final Promise promise) {
        // The outcome of the delete is wrapped as {result: boolean} rather than resolved as a bare
        // value.
        boolean cleanResult = FileUtils.deleteFileImg();
        WritableMap writableMap = Arguments.createMap();
        writableMap.putBoolean("result", cleanResult);
        promise.resolve(writableMap);
    }

    @ReactMethod
    public void getImgFileSize(final Promise promise) {
        // Wraps the size reported by FileUtils as {result: int}; this method does no conversion.
        int imgSize = FileUtils.getImgFileSize();
        WritableMap writableMap = Arguments.createMap();
        writableMap.putInt("result", imgSize);
        promise.resolve(writableMap);
    }


    @ReactMethod
    public void registerScreenReceive() {
        if (reactContext != null) {
            // Registration goes through the receiver's single shared instance, so a later
            // unregisterScreenReceive acts on the same object.
            ScreenBroadcastReceiver.getInstance().registerScreenReceive(reactContext);
        }
    }

    @ReactMethod
    public void unregisterScreenReceive() {
        if (reactContext != null) {
            ScreenBroadcastReceiver.getInstance().unregisterScreenReceive(reactContext);
        }
    }


    /**
     * Emits on the RCTDeviceEventEmitter module, which JavaScript listens to by event name; it can
     * be called from other classes without a YUtil instance.
     */
    public static void sendEventToRn(String eventName, WritableMap eventData) {
        reactContexts.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, eventData);
    }


    @ReactMethod
    public void setAESKey(String AESKey) {
        // Empty keys are ignored, so the key set earlier in AESTool stays in effect.
        if (!TextUtils.isEmpty(AESKey)) {
            AESTool.setKEY(AESKey);
        }
    }


    @ReactMethod
    public void encrypt(String message, String AESKey, final Promise promise) {
        WritableMap writableMap = Arguments.createMap();
        try {
            // The key passed with this call goes to AESTool; any exception rejects with code "0"
            // and its message, and success resolves {result: string}.
            writableMap.putString("result", AESTool.encrypt(message, AESKey));
            promise.resolve(writableMap);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("0", "加密失败:" + e.getMessage());
        }

    }


    @ReactMethod
    public void decrypt(String message, String AESKey, final Promise promise) {
        WritableMap writableMap = Arguments.createMap();
        try {
            // Same contract as encrypt: success resolves {result: string}, and any exception
            // rejects with code "0".
            writableMap.putString("result", AESTool.decrypt(message, AESKey));
            promise.resolve(writableMap);
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("0", "解密失败:" + e.getMessage());
        }

    }

    /**
     * 授权登录：已安装授权app时直接启动授权，否则提示扫码登录或去下载
     */
    @ReactMethod
    public void crmAuthLogin(final ReadableMap jsonInput, final Promise promise) {
        // The manager is rebuilt first so that startOAuth, showQRcode and both callbacks all use
        // the settings and promise of this call.
        setOAuth2Manager(jsonInput, promise);
        // 启动授权
        if (YjpUtils.checkPackInfo(reactContext, com.mirito.OAuth2.Constants.OAUTH2_APP_PACKAGE)) {
            mOAuth2Manager.startOAuth();
        } else {
            // The dialog cannot be cancelled, so the user must pick QR login or the download page
            // before it closes.
            AlertDialog alertDialog = new AlertDialog.Builder(getCurrentActivity())
                    .setCancelable(false)
                    .setTitle("温馨提示")
                    .setMessage("检测到当前设备未安装示例助手app，可以选择去下载示例助手或者使用示例助手app扫码登录")
                    .setPositiveButton("扫码登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getCurrentActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // showQRcode is posted to the UI thread of the activity
                                    // current when the button is clicked.
                                    mOAuth2Manager.showQRcode();
                                }
                            });
                        }
                    }).setNegativeButton("去下载", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An ACTION_VIEW intent with a web Uri is handed to whatever app
                            // handles links.
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse("https://app.example");
                            intent.setData(content_url);
                            getCurrentActivity().startActivity(intent);
                        }
                    }).show();
            // Button colors are set after show(), because AlertDialog returns null from getButton
            // until the dialog has been created.
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF4081"));
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#999999"));
        }
    }

    private void setOAuth2Manager(ReadableMap jsonInput, final Promise promise) {
        // 获取环境地址
        String authUrl = YStorage.getString(reactContext, "AuthUrl");
        // 如果拿不到环境地址，使用默认地址
        if (StringUtil.IsNull(authUrl)) {
            authUrl = "https://uagateway.example/himalaya-ApiService-UA2/";
        }
        String client_id = "";
        String appCode = "";
        String session = "";
        String appVersion = "";
        String appName = "";
        String deviceId = "";
        // Each key missing from the input stays an empty string rather than null, so the builder
        // always receives strings.
        if (jsonInput.hasKey("clientId")) {
            client_id = jsonInput.getString("clientId");
        }
        if (jsonInput.hasKey("appCode")) {
            appCode = jsonInput.getString("appCode");
        }
        if (jsonInput.hasKey("session")) {
            session = jsonInput.getString("session");
        }
        if (jsonInput.hasKey("appVersion")) {
            appVersion = jsonInput.getString("appVersion");
        }
        if (jsonInput.hasKey("appName")) {
            appName = jsonInput.getString("appName");
        }
        if (jsonInput.hasKey("deviceId")) {
            deviceId = jsonInput.getString("deviceId");
        }
        mOAuth2Manager = new OAuth2Manager.Builder(getCurrentActivity())
                .client_id(client_id)
                .appCode(appCode)
                .session(session)
                .appVersion(appVersion)
                .appName(appName)
                .deviceId(deviceId)
                .baseUrl(authUrl)
                .build(new OAuth2Callback() {
                    // A successful authorization and a QR scan both resolve the same promise, with
                    // the raw string from the library.
                    @Override
                    public void onAuthorizedResult(String jsonString) {
                        promise.resolve(jsonString);
                    }

                    @Override
                    public void onScanResult(String scanResult) {
                        promise.resolve(scanResult);
                    }
                });
    }


    /**
     * The component is built from the context's package plus the class name. A component in its
     * manifest default state counts as neither enabled nor disabled here, so it always gets an
     * explicit setting.
     */
    public void enableComponent(Context context, String activityClassName) {
        ComponentName componentName = new ComponentName(context, activityClassName);
        if (isComponentEnabled(context, componentName)) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
    }

    /**
     * Already-disabled components are left as they are; DONT_KILL_APP keeps the process alive so
     * setIconName can go on to enable the next entry.
     */
    public void disableComponent(Context context, String activityClassName) {
        ComponentName componentName = new ComponentName(context, activityClassName);
        if (isComponentDisabled(context, componentName)) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

    }

    public boolean isComponentEnabled(Context context, ComponentName componentName) {
        // Compares against the explicit state only, so COMPONENT_ENABLED_STATE_DEFAULT returns
        // false even when the manifest enables the component.
        return PackageManager.COMPONENT_ENABLED_STATE_ENABLED == context.getPackageManager().getComponentEnabledSetting(componentName);
    }

    public boolean isComponentDisabled(Context context, ComponentName componentName) {
        return PackageManager.COMPONENT_ENABLED_STATE_DISABLED == context.getPackageManager().getComponentEnabledSetting(componentName);
    }

    public String getLauncherActivityName(Context context) {
        // Queries launcher activities of this package only and returns the first match; when none
        // resolve, it returns null.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
        if (resolveInfoList != null && resolveInfoList.size() > 0) {
            return resolveInfoList.get(0).activityInfo.name;
        }
        return null;
    }

}
