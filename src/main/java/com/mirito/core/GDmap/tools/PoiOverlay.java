/*
 * Draws POI search results as markers on an AMap and moves the camera to show them all; addToMap
 * creates and remembers one marker per POI, removeFromMap removes exactly those, and zoomToSpan
 * works from the POI list alone.
 */
package com.mirito.core.GDmap.tools;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.mirito.core.GDmap.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 在地图上显示poi搜索结果
 */
public class PoiOverlay {
	// 最大缩放级别, 与MapTools默认一致
	private static final int MAX_ZOOM = 19;

	private AMap mAMap;
	private List<PoiItem> mPois;
	private List<Marker> mPoiMarks = new ArrayList<>();

	public PoiOverlay(AMap amap, List<PoiItem> pois) {
		mAMap = amap;
		mPois = pois;
	}

	/**
	 * 添加Marker到地图中
	 */
	public void addToMap() {
		for (PoiItem item : mPois) {
			LatLonPoint point = item.getLatLonPoint();
			// Each marker is kept so removeFromMap can take it off; calling addToMap twice adds a
			// second set, and both are tracked.
			mPoiMarks.add(mAMap.addMarker(new MarkerOptions()
					.position(new LatLng(point.getLatitude(), point.getLongitude()))
					.title(item.getTitle()).snippet(item.getSnippet())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.gd_map_location_marker))));
		}
	}

	/**
	 * 去掉PoiOverlay上所有的Marker
	 */
	public void removeFromMap() {
		for (Marker marker : mPoiMarks) {
			marker.remove();
		}
		// Clearing the list lets a later addToMap start fresh.
		mPoiMarks.clear();
	}

	/**
	 * 移动镜头到所有poi的范围中心, 缩放到能显示全部poi
	 */
	public void zoomToSpan() {
		if (mPois == null || mPois.isEmpty()) {
			return;
		}
		// Bounds start at the opposite extremes so the first POI sets all four.
		double south = 90, north = -90, west = 180, east = -180;
		for (PoiItem item : mPois) {
			south = Math.min(south, item.getLatLonPoint().getLatitude());
			north = Math.max(north, item.getLatLonPoint().getLatitude());
			west = Math.min(west, item.getLatLonPoint().getLongitude());
			east = Math.max(east, item.getLatLonPoint().getLongitude());
		}
		// 缩放级别z时一张256像素的瓦片覆盖 360/2^z 度
		double span = Math.max(north - south, east - west);
		// A zero span, from one POI or all at one spot, takes MAX_ZOOM and avoids dividing by
		// zero; e.g. span 0.5 gives log2(720), about 9.49, floored to 9.
		float zoom = span == 0 ? MAX_ZOOM : (float) Math.min(MAX_ZOOM, Math.floor(Math.log(360 / span) / Math.log(2)));
		// The camera centres on the midpoint of the box with no tilt or bearing.
		mAMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
				new LatLng((south + north) / 2, (west + east) / 2), zoom, 0, 0)));
	}
}
