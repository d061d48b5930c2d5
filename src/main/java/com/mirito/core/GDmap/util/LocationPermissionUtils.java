/*
 * Wraps a runtime permission request made through AndPermission and turns the outcomes into
 * PermissionCallback calls. A grant calls onSuccess, and a plain denial calls onCancel. A denial
 * marked never-ask-again opens a dialog that either leads to the settings page, reported back
 * through onComeback, or cancels through onCancel. The library's rationale hook shows a
 * non-cancelable dialog with the caller's message, and its buttons resume or cancel the pending
 * request. Dialogs are shown only when the context is an Activity that is not finishing; otherwise
 * that step returns without a callback.
 */
package com.mirito.core.GDmap.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Button;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.mirito.core.GDmap.call.Callback;

import java.util.List;

public class LocationPermissionUtils {
	/**
	 * Shared by every request made on this instance; it is only ever set to true, after which this
	 * object ignores denials.
	 */
	private boolean flag;// 开启权限回调

	/*************************************************
	 * 
	 * @Description:获取权限, 最好先执行
	 *
	 */
	public void requestPermission(final Context activity, final String content,
								  final PermissionCallback callback, String... permission) {
		// The permissions come from the caller's varargs; the rationale, granted and denied
		// handlers must be registered before start() issues the request.
		AndPermission.with(activity).runtime().permission(permission)
				.rationale(new Rationale<List<String>>() {
					@Override
					public void showRationale(Context context, List<String> data,
											  final RequestExecutor executor) {
						// 如果没有允许该权限，这里可以再次请求；
						// 这里在此Activity上进行封装；看个人需求
						if (!(activity instanceof Activity) || ((Activity) activity).isFinishing()) {
							// Without a live Activity no dialog can be shown, so the executor is
							// neither resumed nor cancelled here.
							return;
						}
						AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(false)
								.setTitle("\u6e29\u99a8\u63d0\u793a").setMessage(content)
								.setPositiveButton("\u7ee7\u7eed", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Continues the paused request so that the system prompt
										// is shown again.
										executor.execute();
									}
								}).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										executor.cancel();
									}
								}).show();
						// 设置按钮字体颜色
						Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
						// Colours are set after show(), because getButton returns the dialog's
						// buttons only once the dialog has been created.
						positiveButton.setTextColor(Color.parseColor("#FF4081"));
						Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
						negativeButton.setTextColor(Color.parseColor("#999999"));
					}
				}).onGranted(new Action<List<String>>() {
			@Override
			public void onAction(List<String> permissions) {
				// 权限获取成功的回调
				if (callback != null) {
					// Set only when a callback exists, so a grant with a null callback leaves flag
					// false.
					flag = true;
					callback.onSuccess();
				}
			}
		}).onDenied(new Action<List<String>>() {
			@Override
			public void onAction(List<String> permissions) {
				if (flag) {// 什么都不用做
					return;
				}
				// When further prompts have been blocked, requesting again shows nothing, so the
				// settings dialog is the remaining path; its outcome reaches the same callback.
				if (AndPermission.hasAlwaysDeniedPermission(activity, permissions)) {// 如果有权限被拒绝且被设置了不再提醒
					showSettingDialog(activity, content, callback);
				} else if (callback != null) {
					callback.onCancel();
				}
			}
		}).start();
	}

	/*************************************************
	 * 
	 * @Description:弹出授权提示框
	 *
	 */
	public void showSettingDialog(final Context activity, String defaultContent,
			final PermissionCallback callback) {
		// 如果没有权限，弹出提示
		// 这里在此acitvity上进行封装；可根据个人需求调整
		if (!(activity instanceof Activity) || ((Activity) activity).isFinishing()) {
			return;
		}
		AlertDialog dialog = new AlertDialog.Builder(activity).setCancelable(false).setTitle("\u6e29\u99a8\u63d0\u793a")
				.setMessage(defaultContent)
				.setPositiveButton("\u8bbe\u7f6e", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The settings page's result is forwarded as onComeback; this class does
						// not re-check the permission, so the callback must check whether it is
						// now held.
						new YJPSettingPage(activity).start(new Callback() {

							@Override
							public void onResult() {
								if (callback != null) {
									callback.onComeback();
								}
							}
						});
					}
				}).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Null-checked like the other callback calls, so declining with no
						// callback just closes the dialog.
						if (callback != null) {
							callback.onCancel();
						}
					}
				}).show();
		// 设置按钮字体颜色
		Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		positiveButton.setTextColor(Color.parseColor("#FF4081"));
		Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		negativeButton.setTextColor(Color.parseColor("#999999"));
	}

}
