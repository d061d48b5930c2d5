/*
 * Both public request methods build one AndPermission runtime request for all given permissions,
 * and tip is the text of every dialog shown. A grant goes straight to onSuccess. A denial is
 * split: when AndPermission reports a permission refused for good, a dialog offers the settings
 * page, and returning from it calls onComeback while its cancel button calls onCancel; any other
 * denial calls onCancel directly. Dialogs are built on the passed activity, and when it is
 * finishing they are skipped.
 */
package com.selrara.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.selrara.avoidOnResult.AvoidOnResult;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.PermissionRequest;

import java.util.List;

/**
 * Asks for runtime permissions through AndPermission. Refused for good, a dialog offers the app's
 * settings page; onComeback is called when it returns.
 */
public class PermissionUtils {

    /**
     * Checks the current state without asking the user; static, unlike the request methods.
     */
    public static boolean hasSelfPermission(Context context, String permission) {
        return AndPermission.hasPermissions(context, permission);
    }

    /**
     * 获取权限，需要时先弹出说明
     */
    public void requestPermission(final Activity activity, final String tip,
                                  final PermissionCallback callback, String... permission) {
        // true adds a rationale dialog that AndPermission can show before asking again.
        request(activity, tip, callback, true, permission);
    }

    /**
     * 获取权限，不弹出说明
     */
    public void requestPermissionNoTip(final Activity activity, final String tip,
                                       final PermissionCallback callback, String... permission) {
        // tip is still used by the settings dialog after a permanent refusal.
        request(activity, tip, callback, false, permission);
    }

    private void request(final Activity activity, final String tip, final PermissionCallback callback,
                         boolean rationale, String... permission) {
        PermissionRequest request = AndPermission.with(activity).runtime().permission(permission);
        if (rationale) {
            request.rationale(new Rationale<List<String>>() {
                @Override
                public void showRationale(Context context, List<String> data, final RequestExecutor executor) {
                    // On a finishing activity neither execute nor cancel is called, and no dialog
                    // appears.
                    if (activity.isFinishing()) {
                        return;
                    }
                    // Not cancelable, so the user must choose: the positive button resumes the
                    // request through executor.execute, the negative one ends it through
                    // executor.cancel.
                    new AlertDialog.Builder(activity).setCancelable(false).setTitle("温馨提示").setMessage(tip)
                            .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    executor.execute();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    executor.cancel();
                                }
                            }).show();
                }
            });
        }
        request.onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                callback.onSuccess();
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                // A permanent refusal can only be lifted in system settings, hence the settings
                // dialog; other refusals end with onCancel.
                if (AndPermission.hasAlwaysDeniedPermission(activity, permissions)) {
                    showSettingDialog(activity, tip, callback);
                } else {
                    callback.onCancel();
                }
            }
        }).start();
    }

    /**
     * 弹出授权提示框，"设置"打开本应用的设置页
     */
    private void showSettingDialog(final Activity activity, String tip, final PermissionCallback callback) {
        // Returns without a dialog or any callback when the activity is finishing.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity).setCancelable(false).setTitle("温馨提示").setMessage(tip)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Targets this app's own details page, built from its package name.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        // AvoidOnResult catches the return from settings without the activity
                        // overriding onActivityResult; onComeback runs for any result code, and
                        // permissions are not rechecked here.
                        new AvoidOnResult(activity).startForResult(intent, new AvoidOnResult.Callback() {
                            @Override
                            public void onActivityResult(int resultCode, Intent data) {
                                callback.onComeback();
                            }
                        });
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reported the same way as a plain denial.
                        callback.onCancel();
                    }
                }).show();
    }
}
