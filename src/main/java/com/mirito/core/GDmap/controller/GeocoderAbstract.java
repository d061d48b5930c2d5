/*
 * Wraps AMap's GeocodeSearch to turn coordinates into addresses and addresses into coordinates
 * asynchronously. initialization must run first: it creates the search object and registers this
 * instance as its listener, and until then both start methods return silently. Each request shows
 * one reused spinner. The matching SDK callback hides it, shows a toast on failure, and forwards
 * the result with a success flag to the listener held by GeocoderTools.
 */
package com.mirito.core.GDmap.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.mirito.core.GDmap.tools.GeocoderTools;

public abstract class GeocoderAbstract implements GeocodeSearch.OnGeocodeSearchListener {
	protected GeocodeSearch mGeocodeSearch;
	protected Context mContext;
	protected GeocoderTools mGeocoderTools;

	public void initialization(Context mContext, GeocoderTools mGeocoderTools) {
		this.mContext = mContext;
		this.mGeocoderTools = mGeocoderTools;
		mGeocodeSearch = new GeocodeSearch(mContext);
		mGeocodeSearch.setOnGeocodeSearchListener(this);
	}

	/**
	 * The listener is read when each callback arrives, so swapping tools redirects results of
	 * requests already in flight.
	 */
	public void setGeocoderTools(GeocoderTools mGeocoderTools) {
		this.mGeocoderTools = mGeocoderTools;
	}

	protected ProgressDialog mProgressDialog = null;// 解析地址时的进度条

	/**
	 * 响应逆地理编码
	 */
	public void startAddressRegeocodeQuery(LatLonPoint mLatLonPoint) {
		if (mGeocodeSearch == null) {
			return;
		}
		showDialog();
		RegeocodeQuery query = new RegeocodeQuery(mLatLonPoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		mGeocodeSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	/**
	 * 响应地理编码
	 */
	public void startAddressQuery(GeocodeQuery query) {
		if (mGeocodeSearch == null) {
			return;
		}
		showDialog();
		mGeocodeSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
	}

	/**
	 * 显示进度条
	 */
	protected void showDialog() {
		// The dialog is built once and then reused, so it keeps the context from its first call.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setIndeterminate(false);
			// The user can dismiss the spinner, but the request keeps running and its callback
			// still arrives.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setMessage("正在获取地址");
		}
		mProgressDialog.show();
	}

	/**
	 * 隐藏进度条
	 */
	protected void dismissDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 逆地理编码回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		dismissDialog();
		// A failure shows a toast and still reaches the listener with isSuccess false, so
		// listeners see every outcome.
		if (rCode != AMapException.CODE_AMAP_SUCCESS) {
			Toast.makeText(mContext, "逆编码获取失败",
                    Toast.LENGTH_SHORT).show();
		}
		// Requires mGeocoderTools to have been set through initialization or setGeocoderTools
		// before any reply arrives.
		if (mGeocoderTools.getRegeocodeListener() != null) {
			mGeocoderTools.getRegeocodeListener().onRegeocodeSearched(result,
					rCode == AMapException.CODE_AMAP_SUCCESS);
		}
	}

	/**
	 * 地理编码回调
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		dismissDialog();
		if (rCode != AMapException.CODE_AMAP_SUCCESS) {
			Toast.makeText(mContext, "地理编码获取失败",
                    Toast.LENGTH_SHORT).show();
		}
		// Forward geocoding results go to the same listener as reverse geocoding results.
		if (mGeocoderTools.getRegeocodeListener() != null) {
			mGeocoderTools.getRegeocodeListener().onGeocodeSearched(result,
					rCode == AMapException.CODE_AMAP_SUCCESS);
		}
	}

}
