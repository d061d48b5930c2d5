package com.mirito.core.GDmap.tools;

/**
 * 定位类型 用户是否被允许改变位置
 * 
 */
public enum LocationType {

	CURRENT_LOCATION(0), // 获取当前位置,不允许用户通过拖动地图 改变正在定位的地点
	CUSTOM_LOCATION(1); // 允许用户通过拖动地图来修改，定位结果
	/**
	 * Public and mutable, so code can change the type value of a shared enum constant at runtime.
	 */
	public int type = 0;

	private LocationType(int type) {
		this.type = type;
	}
}
