/*
 * Carries the parameters of a POI search, together with the controller that will run it, as a
 * value with getters only. The nested Builder defaults to 20 results per page, page 1, a range of
 * 200 and markers shown, and build() copies every field into a new instance. The controller comes
 * from the one-argument Builder constructor or stays null with the no-argument one. The keyword
 * and type default to null, and poiMarker defaults to 0.
 */
package com.mirito.core.GDmap.tools;

import com.mirito.core.GDmap.controller.SearchPoiAbstract;

public class SearchPoiTools {

	/**
	 * The constructor overwrites these initial values with the Builder's, so only the Builder
	 * defaults take effect.
	 */
	private int pageSize = 20;
	/**
	 * Paging starts at 1 by default; nothing here enforces a lower bound on page number or size.
	 */
	private int pageNum = 1;
	private String keyword;

	private int range = 200;

	private String poiType;

	/**
	 * Stays 0 when poiMarker() is not called; nothing in this class substitutes a drawable.
	 */
	private int poiMarker;

	private boolean showPoiMarker = true;

	private SearchPoiAbstract searchPoiController;

	public int getPageSize() {
		return pageSize;
	}

	public int getPageNum() {
		return pageNum;
	}

	public String getKeyword() {
		return keyword;
	}

	public int getRange() {
		return range;
	}

	public String getPoiType() {
		return poiType;
	}

	public int getPoiMarker() {
		return poiMarker;
	}

	public boolean isShowPoiMarker() {
		return showPoiMarker;
	}

	public SearchPoiAbstract getSearchPoiController() {
		return searchPoiController;
	}

	/**
	 * Each field is copied by hand, so a new Builder field must also be added here to reach the
	 * built object.
	 */
	public SearchPoiTools(Builder builder) {
		this.pageSize = builder.pageSize;
		this.pageNum = builder.pageNum;
		this.keyword = builder.keyword;
		this.range = builder.range;
		this.poiType = builder.poiType;
		this.poiMarker = builder.poiMarker;
		this.showPoiMarker = builder.showPoiMarker;
		this.searchPoiController = builder.searchPoiController;
	}

	public static final class Builder {
		private int pageSize = 20;
		private int pageNum = 1;
		private String keyword;

		private int range = 200;

		private String poiType;

		private int poiMarker;

		private boolean showPoiMarker = true;

		private SearchPoiAbstract searchPoiController;

		/**
		 * Leaves the controller null, so getSearchPoiController() on the built instance returns
		 * null.
		 */
		public Builder() {
		}

		public Builder(SearchPoiAbstract searchPoiController) {
			this.searchPoiController = searchPoiController;
		}

		public Builder poiMarker(int poiMarker) {
			this.poiMarker = poiMarker;
			return this;
		}

		public Builder poiType(String poiType) {
			this.poiType = poiType;
			return this;
		}

		public Builder range(int range) {
			this.range = range;
			return this;
		}

		public Builder pageSize(int pageSize) {
			this.pageSize = pageSize;
			return this;
		}

		public Builder pageNum(int pageNum) {
			this.pageNum = pageNum;
			return this;
		}

		public Builder keyword(String keyword) {
			this.keyword = keyword;
			return this;
		}

		public Builder showPoiMarker(boolean showPoiMarker) {
			this.showPoiMarker = showPoiMarker;
			return this;
		}

		public SearchPoiTools build() {
			return new SearchPoiTools(this);
		}
	}
}
