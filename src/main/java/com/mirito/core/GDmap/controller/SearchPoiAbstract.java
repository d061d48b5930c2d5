/*
 * Holds shared state for a POI search over an AMap map: the search settings, map, context, city
 * code, centre point, last query and result, and a spinner that is built on first use. Subclasses
 * override startSearchPoi, which does nothing here, and call showDialog and dismissDialog around
 * their asynchronous requests. Callers choose the initialization overload that matches their map
 * view type. They then set the centre point, and optionally the city code, before searching.
 */
package com.mirito.core.GDmap.controller;

import android.app.ProgressDialog;
import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.TextureMapView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.mirito.core.GDmap.tools.SearchPoiTools;

import java.io.Serializable;

@SuppressWarnings("serial")
public abstract class SearchPoiAbstract implements Serializable {
    protected SearchPoiTools mPoiTools;
    private MapView mMapView;
    private TextureMapView mTextureMapView;
    // 缓存数据的变量
    protected PoiResult mPoiResult; // poi返回的结果
    protected PoiSearch.Query mQuery;// Poi查询条件类
    protected PoiSearch mPoiSearch;// POI搜索
    protected Context mContext;// 上下文
    protected String mCityCode;// 城市编码
    protected AMap mMap;// 地图实例
    protected LatLonPoint mCurrentLcation;// 当前位置
    protected ProgressDialog mProgressDialog;// 解析地址时的进度条

    public SearchPoiAbstract() {
        super();
    }

    public void initialization(Context context, SearchPoiTools poiTools, AMap mMap, TextureMapView mMapView) {
        this.mContext = context;
        // Each initialization resets the city code to empty, so setCityCode must be called after
        // it, not before.
        mCityCode = "";
        this.mMap = mMap;
        this.mPoiTools = poiTools;
        this.mTextureMapView = mMapView;
    }

    /**
     * Only the plain view is stored here; a texture view set by an earlier call stays in place.
     */
    public void initialization(Context context, SearchPoiTools poiTools, AMap mMap, MapView mMapView) {
        this.mContext = context;
        mCityCode = "";
        this.mMap = mMap;
        this.mPoiTools = poiTools;
        this.mMapView = mMapView;
    }

    public void setPoiLocation(double lat, double lon) {
        // Latitude comes first, matching LatLonPoint's argument order.
        mCurrentLcation = new LatLonPoint(lat, lon);
    }

    public void setCityCode(String cityCode) {
        this.mCityCode = cityCode;
    }

    /**
     * 开始进行poi搜索
     */
    public void startSearchPoi() {

    }

    /**
     * 显示进度条
     */
    protected void showDialog() {
        // The spinner is created once and reused by later searches, keeping the context that was
        // current when it was first shown.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMessage("正在搜索...");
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
}
