/*
 * Holds a geocoder controller and an optional reverse-geocode listener, with no setters. The
 * nested Builder requires the controller in its constructor, takes the listener through a chained
 * call, and then build() copies both into a new instance. The listener stays null if it is never
 * set.
 */
package com.mirito.core.GDmap.tools;

import com.mirito.core.GDmap.call.RegeocodeListener;
import com.mirito.core.GDmap.controller.GeocoderAbstract;

public class GeocoderTools {

	private RegeocodeListener regeocodeListener;
	
	private GeocoderAbstract geocoderAbstract;

	public GeocoderAbstract getGeocoderAbstract() {
		return geocoderAbstract;
	}

	public RegeocodeListener getRegeocodeListener() {
		return regeocodeListener;
	}

	/**
	 * The public constructor reads the builder's fields once, so changing the builder later does
	 * not affect instances already built.
	 */
	public GeocoderTools(Builder builder) {
		this.regeocodeListener = builder.regeocodeListener;
		this.geocoderAbstract = builder.geocoderAbstract;
	}

	public static final class Builder {
		
		private RegeocodeListener regeocodeListener;
		
		private GeocoderAbstract geocoderAbstract;

		public Builder(GeocoderAbstract geocoderAbstract) {
			this.geocoderAbstract = geocoderAbstract;
		}

		/**
		 * 在view中创建 RegeocodeListener 实例,根据逆地理编码结果更新 view中的显示状态
		 */
		public Builder regeocodeListener(RegeocodeListener regeocodeListener) {
			this.regeocodeListener = regeocodeListener;
			return this;
		}

		public GeocoderTools build() {
			return new GeocoderTools(this);
		}
	}
}
