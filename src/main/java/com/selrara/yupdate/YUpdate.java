/*
 * Exposes a React Native module named YUpdate whose updateVersion call checks for a newer app
 * version and drives UpdateDialog. It first makes sure storage permission is granted. toNext then
 * copies display options from param into UpdateDialog's static fields, turns info into an
 * UpdateVersion and compares its version with the installed one. The promise resolves with start
 * true when a download begins, with result false when an optional update is cancelled, and with
 * result true when no update is needed; an exception during the comparison or dialog setup rejects
 * it. Cancelling a forced update finishes the activity and exits the process instead.
 */
package com.selrara.yupdate;

import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.permission.checker.StrictChecker;
import com.yanzhenjie.permission.runtime.Permission;
import com.selrara.permission.PermissionCallback;
import com.selrara.permission.PermissionUtils;
import com.selrara.ystorage.YStorage;

public class YUpdate extends ReactContextBaseJavaModule {


    public YUpdate(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "YUpdate";
    }


    @ReactMethod
    private void updateVersion(final ReadableMap info, final ReadableMap param, final Promise promise) {
        if (getCurrentActivity() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !(new StrictChecker().hasPermission(getCurrentActivity(), Permission.Group.STORAGE))) {
                new PermissionUtils().requestPermissionNoTip(
                        getCurrentActivity(),
                        "请开启存储权限，否则无法正常使用该功能！",
                        new PermissionCallback() {
                            @Override
                            public void onSuccess() {
                                toNext(info, param, promise);
                            }
                            @Override
                            public void onComeback() {
                                if (new StrictChecker().hasPermission(getCurrentActivity(), Permission.Group.STORAGE)) {
                                    toNext(info, param, promise);
                                } else {
                                    Toast.makeText(getCurrentActivity(), "您未开启存储权限，无法正常使用该功能！", Toast.LENGTH_SHORT).show();
                                    getCurrentActivity().finish();
                                }
                            }
                            @Override
                            public void onCancel() {
                                Toast.makeText(getCurrentActivity(), "您拒绝了开启存储权限，无法正常使用该功能！", Toast.LENGTH_SHORT).show();
                                getCurrentActivity().finish();
                            }

                        },
                        Permission.Group.STORAGE
                );
            } else
                toNext(info, param, promise);
        }
    }

    /**
     * showType defaults to the 启动 value; each optional param key overwrites the matching static in
     * UpdateDialog, and those values stay set for later dialogs because they are static.
     */
    private void toNext(final ReadableMap info, ReadableMap param, final Promise promise) {
        int showType = UpdateType.启动.type;
        if (param.hasKey("showType")) {
            showType = param.getInt("showType");
        }
        if (param.hasKey("appName")) {
            UpdateDialog.saveAppName = param.getString("appName");
        }
        if (param.hasKey("failMessage")) {
            UpdateDialog.UpdatedFailMsg = param.getString("failMessage");
        }
        if (param.hasKey("failUrl")) {
            UpdateDialog.failUrl = param.getString("failUrl");
        }
        if (param.hasKey("uploadImage")) {
            UpdateDialog.imageName = param.getString("uploadImage");
        }
        if (param.hasKey("buttonColor")) {
            UpdateDialog.buttonColor = param.getString("buttonColor");
        }

        // Round-trips the map through JSON so Gson can bind it to the UpdateVersion fields by
        // name.
        Gson gson = new Gson();
        String json = gson.toJson(info.toHashMap());
        UpdateVersion update = gson.fromJson(json, new TypeToken<UpdateVersion>() {
        }.getType());
        final int curVersion = YStorage.getLocalVersion(getCurrentActivity());
        int newVersion;
        // Parsing through double accepts text such as "12.0" and truncates, e.g. "3.7" gives 3;
        // null or unparseable text gives 1, which beats the installed version only when that
        // version is below 1.
        try {
            newVersion = (int) Double.parseDouble(update.maxVersion);
        } catch (Exception e) {
            newVersion = 1;
        }
        try {
            String downUrl = update.downloadUrl;
            String message = update.upgradePrompt;
            if (newVersion > curVersion) {
                // isForced must be set before construction, because the constructor's initViews
                // reads it to hide the cancel icon.
                UpdateDialog.isForced = update.mustUpgrade;
                final UpdateDialog updateDialog = new UpdateDialog(getCurrentActivity(), downUrl, message, newVersion, new UpdateDialog.OnUpdateListener() {
                    @Override
                    public void startDownLoad() {
                        WritableMap writable = Arguments.createMap();
                        writable.putBoolean("start", true);
                        try {
                            promise.resolve(writable);
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onCancleUpdate(boolean isForced) {
                        if (isForced) {
                            getCurrentActivity().finish();
                            System.exit(0);
                        } else {
                            // Deletes the APK stored under the installed version's number before
                            // reporting the decline.
                            UpdateDialog.removeOldApk(curVersion);
                            WritableMap writable = Arguments.createMap();
                            writable.putBoolean("result", false);
                            try {
                                promise.resolve(writable);
                            } catch (Exception e) {

                            }
                        }
                    }

                    @Override
                    public void onDownLoadOver() {
                        // Records the installed version as the old one just before the installer
                        // is opened.
                        YStorage.setOldVersion(getCurrentActivity(), YStorage.getLocalVersion(getCurrentActivity()));
                    }
                });
                // showType is copied into a final local so the back-key callback can read it: 启动
                // finishes the activity, and any other type only dismisses the dialog.
                final int finalType = showType;
                updateDialog.setOnBackKeyClickListener(new UpdateDialog.OnBackKeyClickListener() {
                    @Override
                    public void onBackKeyCLick() {
                        if (finalType == UpdateType.启动.type) {
                            getCurrentActivity().finish();
                        } else {
                            updateDialog.dismiss();
                        }
                    }
                });
                updateDialog.show();
            } else {
                // Already current: the old APK is removed, the promise resolves with result true,
                // and a toast appears only when showType is the 设置 value.
                UpdateDialog.removeOldApk(curVersion);
                WritableMap writable = Arguments.createMap();
                writable.putBoolean("result", true);
                try {
                    promise.resolve(writable);
                } catch (Exception e) {

                }
                if (showType == UpdateType.设置.type) {
                    Toast.makeText(getCurrentActivity(), "当前已是最新版本！", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            promise.reject("0", e.getMessage());
            Log.d("@@", e.getMessage());
        }
    }


    /**
     * Values passed as showType from JavaScript are 0, 1 and 2; toNext compares against 启动 and 设置,
     * so 登录 is handled like any type other than those two.
     */
    public enum UpdateType {
        启动(0), 登录(1),设置(2);

        public int type;

        UpdateType(int type) {
            this.type = type;
        }
    }


}
