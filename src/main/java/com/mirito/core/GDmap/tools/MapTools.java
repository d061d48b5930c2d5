/*
 * Carries the configuration for a map and location screen as a value that only has getters.
 * Callers chain setters on the nested Builder, whose field initialisers supply the defaults, and
 * then build() passes the builder to the constructor, which copies each field once. The outer
 * class's own initialisers are overwritten by that copy, so the defaults that take effect are the
 * Builder's. Nothing here checks that minZoom is at most maxZoom, that defaultZoom lies between
 * them, or that interval is positive, so consumers must keep those ranges themselves.
 */
package com.mirito.core.GDmap.tools;

import android.widget.ProgressBar;

import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.model.LatLng;
import com.mirito.core.GDmap.R;
import com.mirito.core.GDmap.call.LocationCallback;

public class MapTools {
	// 地图最小缩放级别
	private int minZoom = 13;
	// 地图最大缩放级别
	private int maxZoom = 19;

	/**
	 * The constructor always replaces this with the Builder's locationMode, which defaults to the
	 * same high-accuracy mode.
	 */
	private AMapLocationClientOption.AMapLocationMode locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy;
	// 定位间隔时间，单位为毫秒 1s = 1000毫秒
	private long interval = 2000;

	// 传输定位marker
	private int locationMarker = R.drawable.gd_map_location_marker;
	// 进度加载条
	private ProgressBar progressBar;
	// 地图移动操作 UiSettings
	private boolean scrollGesturesEnabled = true;

	private boolean zoomGesturesEnabled = true;

	private SearchPoiTools searchPoiTools;

	private GeocoderTools geocoderTools;

	/**
	 * Stays null unless latLng() is called on the Builder, so readers must handle a missing
	 * coordinate.
	 */
	private LatLng latLng;

	/**
	 * Has no initialiser here, but the Builder defaults it to CURRENT_LOCATION, so it is only null
	 * if locationType(null) was passed.
	 */
	private LocationType locationType;

	/**
	 * False unless continued(true) is called on the Builder.
	 */
	private boolean continued;

	private LocationCallback locationCallback;

	/**
	 * Is 0 when defaultZoom() is never called, which lies below the default minZoom of 13.
	 */
	private int defaultZoom;

	private boolean sensorEnable;

	public int getDefaultZoom() {
		return defaultZoom;
	}

	public LocationCallback getLocationCallback() {
		return locationCallback;
	}

	public boolean isContinued() {
		return continued;
	}

	public LocationType getLocationType() {
		return locationType;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public int getMinZoom() {
		return minZoom;
	}

	public int getMaxZoom() {
		return maxZoom;
	}

	public AMapLocationClientOption.AMapLocationMode getLocationMode() {
		return locationMode;
	}

	public long getInterval() {
		return interval;
	}

	public int getLocationMarker() {
		return locationMarker;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public boolean isScrollGesturesEnabled() {
		return scrollGesturesEnabled;
	}

	public boolean isZoomGesturesEnabled() {
		return zoomGesturesEnabled;
	}

	public SearchPoiTools getSearchPoiTools() {
		return searchPoiTools;
	}

	public GeocoderTools getGeocoderTools() {
		return geocoderTools;
	}

	public boolean isSensorEnable() {
		return sensorEnable;
	}

	/**
	 * Copies the fields one by one, so a field added to both classes must also be copied here, or
	 * the built object keeps its own initial value instead.
	 */
	public MapTools(Builder builder) {
		this.minZoom = builder.minZoom;
		this.maxZoom = builder.maxZoom;
		this.locationMode = builder.locationMode;
		this.interval = builder.interval;
		this.locationMarker = builder.locationMarker;
		this.progressBar = builder.progressBar;
		this.geocoderTools = builder.geocoderTools;
		this.searchPoiTools = builder.searchPoiTools;
		this.scrollGesturesEnabled = builder.scrollGesturesEnabled;
		this.latLng = builder.latLng;
		this.locationType = builder.locationType;
		this.continued = builder.continued;
		this.locationCallback = builder.locationCallback;
		this.zoomGesturesEnabled = builder.zoomGesturesEnabled;
		this.defaultZoom = builder.defaultZoom;
		this.sensorEnable = builder.sensorEnable;
	}

	/**
	 * Holds the working values between the chained calls and build(); each setter returns this so
	 * calls can be chained in any order.
	 */
	public static final class Builder {
		// 默认最小缩放级别
		private int minZoom = 13;
		// 默认最大缩放级别
		private int maxZoom = 19;

		private int defaultZoom;

		private AMapLocationClientOption.AMapLocationMode locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy;
		// 定位间隔时间，单位为毫秒 1s = 1000毫秒
		private long interval = 2000;

		private int locationMarker = R.drawable.gd_map_location_marker;

		private ProgressBar progressBar;

		private boolean scrollGesturesEnabled = true;

		private boolean zoomGesturesEnabled = true;

		private SearchPoiTools searchPoiTools;

		private GeocoderTools geocoderTools;

		/**
		 * Defaults to CURRENT_LOCATION, so a caller that never calls locationType() gets that
		 * type.
		 */
		private LocationType locationType = LocationType.CURRENT_LOCATION;

		private LatLng latLng;

		private boolean continued;

		private LocationCallback locationCallback;

		private boolean sensorEnable;

		public Builder() {
		}

		public Builder defaultZoom(int zoom) {
			this.defaultZoom = zoom;
			return this;
		}

		public Builder locationCallback(LocationCallback callback) {
			this.locationCallback = callback;
			return this;
		}

		public Builder continued(boolean continued) {
			this.continued = continued;
			return this;
		}

		public Builder locationType(LocationType locationType) {
			this.locationType = locationType;
			return this;
		}

		public Builder latLng(LatLng latLng) {
			this.latLng = latLng;
			return this;
		}

		/**
		 * 地址创建地址信息相关类
		 */
		public Builder geocoderTools(GeocoderTools geocoderTools) {
			this.geocoderTools = geocoderTools;
			return this;
		}

		// 地图最小缩放级别
		public Builder minZoom(int minZoom) {
			this.minZoom = minZoom;
			return this;
		}

		// 地图最大缩放级别
		public Builder maxZoom(int maxZoom) {
			this.maxZoom = maxZoom;
			return this;
		}

		public Builder locationMode(AMapLocationClientOption.AMapLocationMode locationMode) {
			this.locationMode = locationMode;
			return this;
		}

		/**
		 * Accepts an int but stores it in the long field. For example, interval(5000) makes
		 * getInterval() return 5000 milliseconds.
		 */
		public Builder interval(int interval) {
			this.interval = interval;
			return this;
		}

		// 传输定位marker
		public Builder locationMarker(int marker) {
			this.locationMarker = marker;
			return this;
		}

		// 进度加载条
		public Builder progressBar(ProgressBar progressBar) {
			this.progressBar = progressBar;
			return this;
		}

		// 地图移动操作 UiSettings
		public Builder scrollGesturesEnabled(boolean enabled) {
			this.scrollGesturesEnabled = enabled;
			return this;
		}

		// 地图放大缩小操作 UiSettings
		public Builder zoomGesturesEnabled(boolean enabled) {
			this.zoomGesturesEnabled = enabled;
			return this;
		}

		/**
		 * 地址创建搜索 POI 对象 SearchPoiTools
		 */
		public Builder searchPoiTools(SearchPoiTools searchPoiTools) {
			this.searchPoiTools = searchPoiTools;
			return this;
		}

		public Builder sensorEnable(boolean sensorEnable) {
			this.sensorEnable = sensorEnable;
			return this;
		}

		/**
		 * Can be called more than once; each call creates a new MapTools from the builder's
		 * current values.
		 */
		public MapTools build() {
			return new MapTools(this);
		}
	}
}
