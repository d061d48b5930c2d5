/*
 * Drives AMap location requests. Construction, through the Builder or the deprecated two-argument
 * constructor, creates the AMapLocationClient, registers this object as its listener and applies
 * the options. startLocation then starts the client only when GPS is enabled and the location
 * permission group is held. If GPS is off, a dialog sends the user to the system location
 * settings. For an Activity it re-checks on return until GPS is on or the user cancels. Missing
 * permission is requested through LocationPermissionUtils. Each result arrives in
 * onLocationChanged, which sends it to the callback's onSuccess or onError according to its error
 * code. After destroyLocation the client is null, so startLocation and stopLocation must not be
 * called again.
 */
package com.mirito.core.GDmap.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.yanzhenjie.permission.checker.StrictChecker;
import com.yanzhenjie.permission.runtime.Permission;
import com.mirito.core.GDmap.call.LocationCallback;
import com.mirito.core.basic.AvoidOnResult.AvoidOnResult;

/**
 * 功能：定位服务类
 * 
 */
public class LocationService implements AMapLocationListener {

	/**
	 * Sent with the settings intent and matched in the result callback to recognise the return
	 * from the location settings screen.
	 */
	public static final int REQUEST_LOCATION = 7777;

	private AMapLocationClient mLocationClient = null;
	private AMapLocationClientOption mLocationOption = null;

	private Context mContext;
	private LocationCallback mCallback;
	/**
	 * These initial values matter only for the deprecated constructor; the Builder constructor
	 * overwrites every one of them.
	 */
	private boolean isOnceLocation = true;
	private boolean isMockEnable = true;
	// 默认时间间隔为2000ms
	private int mInterval = 2000;

	private boolean isOnceLocationLatest;

	private boolean isSensorEnable;

	@Deprecated
	public LocationService(Context context, LocationCallback callback) {
		mContext = context;
		mCallback = callback;
		// Uses the field defaults: a single fix, mock locations allowed, a 2000 ms interval, and
		// latest-fix and sensor both off.
		initLocation();
	}

	private LocationService(Builder builder) {
		this.mContext = builder.context;
		this.mCallback = builder.callback;
		this.isMockEnable = builder.mockEnable;
		this.isOnceLocation = builder.onceLocation;
		this.mInterval = builder.interval;
		this.isOnceLocationLatest = builder.onceLocationLatest;
		this.isSensorEnable = builder.sensorEnable;
		// Must run after the fields are copied, because initLocation reads them into the option
		// object.
		this.initLocation();
	}

	/**
	 * 初始化定位
	 */
	private void initLocation() {
		// 初始化client
		mLocationClient = new AMapLocationClient(mContext);

		// 设置定位回调监听
		mLocationClient.setLocationListener(this);

		// 初始化AMapLocationClientOption对象
		mLocationOption = new AMapLocationClientOption();

		// Always high accuracy; neither constructor offers a way to choose another mode.
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置是否只定位一次
		mLocationOption.setOnceLocation(isOnceLocation);
		// 设置是否返回地址信息
		mLocationOption.setNeedAddress(true);
		// 设置是否允许模拟位置,默认为true，允许模拟位置
		mLocationOption.setMockEnable(isMockEnable);
		// 单位是毫秒
		mLocationOption.setHttpTimeOut(20000);
		// 设置定位间隔,单位毫秒,默认为2000ms
		mLocationOption.setInterval(mInterval);
		mLocationOption.setOnceLocationLatest(isOnceLocationLatest);
		mLocationOption.setSensorEnable(isSensorEnable);
		// The option object is kept in mLocationOption so that startLocation can apply it again
		// before starting.
		mLocationClient.setLocationOption(mLocationOption);
	}

	/**
	 * 开始定位，添加权限申请
	 */
	public void startLocation() {
		// GPS is checked first, so with GPS off no permission request is made until the GPS dialog
		// succeeds and startLocation runs again.
		if (isGPS()) {
			// 判断是否含有"定位"权限
			if (!new StrictChecker().hasPermission(mContext, Permission.Group.LOCATION)) {// 没有权限
				// 获取权限
				LocationPermissionUtils mLocationPermissionUtils = new LocationPermissionUtils();
				mLocationPermissionUtils.requestPermission(mContext,
						"\u8bf7\u5f00\u542f\u5b9a\u4f4d\u6743\u9650\uff0c\u5426\u5219\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528\u8be5\u529f\u80fd\uff01", new PermissionCallback() {

							@Override
							public void onSuccess() {
								mLocationClient.startLocation();
							}

							@Override
							public void onComeback() {
								// Returning from the settings page does not imply a grant, so the
								// permission is checked again before starting.
								if (new StrictChecker().hasPermission(mContext,
										Permission.Group.LOCATION)) {
									/**
									 * 返回后用户同意了开启定位
									 */
									// 开始定位
									mLocationClient.startLocation();
								} else {
									/**
									 * 返回后用户拒绝了开启定位
									 */
									Toast.makeText(mContext, "\u60a8\u672a\u5f00\u542f\u5b9a\u4f4d\u6743\u9650\uff0c\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528\u8be5\u529f\u80fd\uff01",
											Toast.LENGTH_SHORT).show();
									// Each path the user abandons, whether a denied permission or
									// a cancelled GPS dialog, ends in the callback's onCancel.
									if (mCallback != null) {
										mCallback.onCancel();
									}
								}
							}

							@Override
							public void onCancel() {
								if (mCallback != null) {
									mCallback.onCancel();
								}
								Toast.makeText(mContext, "\u60a8\u62d2\u7edd\u4e86\u5f00\u542f\u5b9a\u4f4d\u6743\u9650\uff0c\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528\u8be5\u529f\u80fd\uff01",
										Toast.LENGTH_SHORT).show();
							}
						}, Permission.Group.LOCATION);
			} else {// 权限申请成功
				// 根据控件的选择，重新设置定位参数
				mLocationClient.setLocationOption(mLocationOption);
				// 开始定位
				mLocationClient.startLocation();
			}
		} else {// 先提醒打开gps，后开启定位
			onOpenGPS();
		}
	}

	// 判断GPS是否打开
	private boolean isGPS() {
		LocationManager locationManager = ((LocationManager) mContext
				.getSystemService(mContext.LOCATION_SERVICE));
		// Only the GPS provider is checked, so network-based location being enabled does not
		// count.
		return locationManager.isProviderEnabled(locationManager.GPS_PROVIDER);
	}

	/**
	 * 开启gps 是一个系统服务 使用定位功能前，务必打开GPS，否则定位无法使用
	 */
	private void onOpenGPS() {
		AlertDialog dialog = new AlertDialog.Builder(mContext).setCancelable(false).setTitle("\u6e29\u99a8\u63d0\u793a")
				.setMessage("\u8be5\u529f\u80fd\u9700\u8981\u6253\u5f00GPS\u624d\u80fd\u6b63\u5e38\u4f7f\u7528\uff0c\u8bf7\u70b9\u51fb\u6253\u5f00GPS")
				.setPositiveButton("\u8bbe\u7f6e", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						// Only an Activity can receive a result, so only then does the dialog
						// re-check on return; any other context just opens the settings screen,
						// and the caller must call startLocation again.
						if (mContext instanceof Activity) {
							new AvoidOnResult((Activity) mContext).startForResult(intent,
									REQUEST_LOCATION, new AvoidOnResult.Callback() {
										@Override
										public void onActivityResult(int requestCode, int resultCode,
												Intent data) {
											super.onActivityResult(requestCode, resultCode, data);
											if (requestCode == REQUEST_LOCATION) {
												// If GPS is still off the dialog reappears;
												// otherwise startLocation runs the whole check
												// again, including the permission step.
												if (!isGPS()) {
													// 继续弹提示框
													onOpenGPS();
												} else {
													// 开启定位,开始获取位置
													startLocation();
												}
											}
										}
									});
						} else {
							mContext.startActivity(intent);
						}
					}
				}).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Toast.makeText(mContext, "\u60a8\u62d2\u7edd\u4e86GPS\u529f\u80fd\u5f00\u542f\uff0c\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528\u8be5\u529f\u80fd\uff01", Toast.LENGTH_SHORT)
								.show();
						if (mCallback != null) {
							mCallback.onCancel();
						}
					}
				}).show();
		// 设置按钮字体颜色
		Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		positiveButton.setTextColor(Color.parseColor("#FF4081"));
		Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		negativeButton.setTextColor(Color.parseColor("#999999"));
	}

	/**
	 * 停止定位
	 */
	public void stopLocation() {
		// 停止定位
		mLocationClient.stopLocation();
	}

	/**
	 * 销毁定位
	 */
	public void destroyLocation() {
		// The null check lets destroyLocation run more than once; clearing the field afterwards
		// stops the destroyed client from being reused.
		if (null != mLocationClient) {
			/**
			 * 如果AMapLocationClient是在当前Activity实例化的，
			 * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
			 */
			mLocationClient.stopLocation();
			mLocationClient.onDestroy();
		}
		mLocationClient = null;
	}

	/**
	 * 定位监听
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {

		// A null location is dropped without any callback.
		if (null != location) {
			// 错误码
			if (location.getErrorCode() == 0) {
				/**
				 * 定位成功
				 */
				if (mCallback != null) {
					// Reached only for error code 0; any nonzero code sends the same location
					// object to onError, where the caller can read the code.
					mCallback.onSuccess(location);
				}
			} else {
				/**
				 * 定位失败
				 */
				if (mCallback != null) {
					mCallback.onError(location);
				}

			}
		}
	}

	/**
	 * Context and callback are required by the constructor; the other options default to a single
	 * fix, mock allowed, 2000 ms, and latest-fix and sensor off, the same as the deprecated
	 * constructor.
	 */
	public static final class Builder {
		private Context context;

		private LocationCallback callback;

		private boolean onceLocation = true;

		private boolean mockEnable = true;

		private int interval = 2000;

		private boolean onceLocationLatest;

		private boolean sensorEnable;

		public Builder(Context context, LocationCallback callback) {
			this.context = context;
			this.callback = callback;
		}

		public Builder onceLocationLatest(boolean onceLocationLatest) {
			this.onceLocationLatest = onceLocationLatest;
			return this;
		}

		public Builder onceLocation(boolean onceLocation) {
			this.onceLocation = onceLocation;
			return this;
		}

		public Builder mockEnable(boolean mockEnable) {
			this.mockEnable = mockEnable;
			return this;
		}

		/**
		 * Interval in milliseconds between fixes, which matters when onceLocation(false) requests
		 * repeated locations.
		 */
		public Builder interval(int interval) {
			this.interval = interval;
			return this;
		}

		public Builder sensorEnable(boolean sensorEnable) {
			this.sensorEnable = sensorEnable;
			return this;
		}

		/**
		 * Building creates the client and applies the options at once, but no location is
		 * requested until startLocation is called.
		 */
		public LocationService build() {
			return new LocationService(this);
		}
	}
}
