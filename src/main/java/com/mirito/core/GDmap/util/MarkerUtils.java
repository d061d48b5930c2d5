/*
 * Static helpers that move the AMap camera and drop a location marker. setCenter animates to a
 * point at a given zoom with a 30-degree tilt, and returns without acting if the map or point is
 * null. getAddMarker adds a non-draggable marker anchored at its centre, then animates the camera
 * over 1000 ms to that point with no tilt. The shorter overloads fill in zoom 19 for setCenter,
 * and the default marker drawable with zoom 15 for getAddMarker.
 */
package com.mirito.core.GDmap.util;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.mirito.core.GDmap.R;

public class MarkerUtils {
	/*************************************************
	 *
	 * @Description:设置地图中心点至某个点的经纬度
	 *
	 */
	public static void setCenter(LatLng latLng, AMap aMap, int zoom) {
		if (aMap == null || latLng == null) {
			return;
		}
		aMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(new CameraPosition(latLng, zoom, 30, 0.0f)));
	}

	public static void setCenter(LatLng latLng, AMap aMap) {
		setCenter(latLng, aMap, 19);
	}

	/*************************************************
	 *
	 * @Description:添加位置图标, 已经将移动地图中心点
	 *
	 */
	public static Marker getAddMarker(LatLng latLng, AMap aMap, int markerRes, int zoom) {
		// Expects a non-null map and point; an anchor of (0.5, 0.5) puts the icon's centre exactly
		// on the coordinate.
		Marker marker = aMap.addMarker(new MarkerOptions().position(latLng)
				.icon(BitmapDescriptorFactory.fromResource(markerRes)).anchor(0.5f, 0.5f)
				.draggable(false));

		// Animates over 1000 ms with no completion callback, and the marker is returned without
		// waiting for the animation to end.
		aMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(new CameraPosition(latLng, zoom, 0, 0)), 1000, null);
		// 更新中心点
		return marker;
	}

	public static Marker getAddMarker(LatLng latLng, AMap aMap, int zoom) {

		return getAddMarker(latLng, aMap, R.drawable.gd_map_location_marker, zoom);
	}

	public static Marker getAddMarker(LatLng latLng, AMap aMap) {

		return getAddMarker(latLng, aMap, R.drawable.gd_map_location_marker, 15);
	}
}
