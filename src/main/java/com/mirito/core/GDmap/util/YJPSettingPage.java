/*
 * Opens the system settings page for this app's own package and, when started from an Activity,
 * calls back once the user returns.
 */
package com.mirito.core.GDmap.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.mirito.core.GDmap.call.Callback;
import com.mirito.core.basic.AvoidOnResult.AvoidOnResult;

/**
 * 打开本应用的设置详情页, 返回时回调
 */
public class YJPSettingPage {
	private Context mContext;

	public YJPSettingPage(Context context) {
		mContext = context;
	}

	public void start(final Callback callback) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + mContext.getPackageName()));
		if (mContext instanceof Activity) {
			// The callback runs on any return, whatever resultCode, and a null callback is
			// skipped.
			new AvoidOnResult((Activity) mContext).startForResult(intent, new AvoidOnResult.Callback() {
				@Override
				public void onActivityResult(int resultCode, Intent data) {
					if (callback != null) {
						callback.onResult();
					}
				}
			});
		} else {
			// 非Activity无法获取返回结果
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// On this path the callback is never called.
			mContext.startActivity(intent);
		}
	}
}
