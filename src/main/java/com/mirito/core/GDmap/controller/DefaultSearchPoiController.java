/*
 * Runs an asynchronous AMap POI search around a centre point and reports the outcome.
 * startSearchPoi builds a query from the SearchPoiTools settings and the base class's city code,
 * shows a spinner and starts the search. The SDK then calls onPoiSearched, which hides the
 * spinner, drops replies for an older query, optionally redraws markers, and forwards the items or
 * an error message to the optional callback. The base class's initialization and setPoiLocation
 * must run first, or no request is made.
 */
package com.mirito.core.GDmap.controller;

import android.widget.Toast;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.mirito.core.GDmap.call.SearchPoiCallback;
import com.mirito.core.GDmap.tools.PoiOverlay;
import com.mirito.core.GDmap.tools.SearchPoiTools;

import java.util.List;

/**
 * 默认搜索类
 */
public class DefaultSearchPoiController extends SearchPoiAbstract implements
		PoiSearch.OnPoiSearchListener {

	public SearchPoiCallback mSearchPoiCallback;

	public DefaultSearchPoiController() {
		super();
	}

	public DefaultSearchPoiController(SearchPoiCallback mSearchPoiCallback) {
		super();
		this.mSearchPoiCallback = mSearchPoiCallback;
	}

	public void setSearchPoiTools(SearchPoiTools mPoiTools) {
		this.mPoiTools = mPoiTools;
	}

	public void setSearchPoiTools(SearchPoiTools mPoiTools,
			SearchPoiCallback mSearchPoiCallback) {
		this.mPoiTools = mPoiTools;
		this.mSearchPoiCallback = mSearchPoiCallback;
	}

	/**
	 * 开始进行poi搜索
	 */
	@Override
	public void startSearchPoi() {
		super.startSearchPoi();
		// Without tools or a context set through initialization or setSearchPoiTools, the search
		// is skipped silently, with no toast or callback.
		if (mPoiTools == null || mContext == null) {
			return;
		}
		mQuery = new PoiSearch.Query(mPoiTools.getKeyword(),
				mPoiTools.getPoiType(), mCityCode);
		mQuery.setPageSize(mPoiTools.getPageSize());// 设置每页最多返回多少条poiitem
		mQuery.setPageNum(mPoiTools.getPageNum());// 设置查询页码
		// The search bound needs a centre from setPoiLocation; without one the user sees a toast,
		// and no spinner or request is started.
		if (mCurrentLcation != null) {
			showDialog();
			mPoiSearch = new PoiSearch(mContext, mQuery);
			mPoiSearch.setOnPoiSearchListener(this);
			mPoiSearch
					.setBound(new PoiSearch.SearchBound(mCurrentLcation, mPoiTools
							.getRange(), true));// 设置搜索区域(点坐标,范围)
			mPoiSearch.searchPOIAsyn();// 异步搜索
		} else {
			Toast.makeText(mContext, "当前位置经纬度为空，无法获取数据",
                    Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * poi搜索的返回结果
	 */
	@Override
	public void onPoiSearched(PoiResult mPoiResult, int rcode) {
		dismissDialog();
		if (rcode == AMapException.CODE_AMAP_SUCCESS) {
			if (mPoiResult != null && mPoiResult.getQuery() != null) { // 搜索poi的结果
				// A reply whose query differs from the latest mQuery gets no callback or toast, so
				// a slow earlier search cannot overwrite a newer one.
				if (mPoiResult.getQuery().equals(mQuery)) { // 是否是同一条
					this.mPoiResult = mPoiResult;
					List<PoiItem> poiItems = this.mPoiResult.getPois();// 取得poiitem数据
					if (poiItems != null && poiItems.size() > 0) {
						if (mPoiTools.isShowPoiMarker()) {
							// clear removes every marker and overlay on the map, not only earlier
							// POI markers.
							mMap.clear();// 清理之前的图标
							PoiOverlay poiOverlay = new PoiOverlay(mMap,
									poiItems);
							poiOverlay.removeFromMap();
							poiOverlay.addToMap();
							poiOverlay.zoomToSpan();
						}
						if (mSearchPoiCallback != null) {
							mSearchPoiCallback.onPoiSearchedSuccess(
									mPoiResult, rcode, poiItems);
						}
					} else {
						// An empty item list is reported as an error, and the toast appears
						// whether or not a callback is set.
						if (mSearchPoiCallback != null) {
							mSearchPoiCallback.onError(mPoiResult, rcode,
									"对不起，没有搜索到相关数据！");
						}
						Toast.makeText(mContext, "对不起，没有搜索到相关数据！",
                                Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				if (mSearchPoiCallback != null) {
					mSearchPoiCallback.onError(mPoiResult, rcode, "对不起，没有搜索到相关数据！");
				}
				Toast.makeText(mContext, "对不起，没有搜索到相关数据！",
                        Toast.LENGTH_SHORT).show();
			}
		} else {
			// Any non-success SDK code reaches the callback with the raw code inside the message
			// text.
			if (mSearchPoiCallback != null) {
				mSearchPoiCallback.onError(mPoiResult, rcode, "poi搜索异常码" + rcode);
			}
			Toast.makeText(mContext, "poi搜索异常码" + rcode,
                    Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPoiItemSearched(PoiItem item, int rcode) {

	}
}
