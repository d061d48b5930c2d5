/*
 * Holds the deviceId string parsed from a server response, and prints it in toString.
 */
package com.mirito.deviceid2.lib.bean.base;

/**
 * 设备Id
 * <p/>
 */
public class DeviceBean   {
	/**
	 * deviceId : 7cb9eecb-52bd-4739-9cd1-55adff10e01d
	 */

	public String deviceId;

	@Override
	public String toString() {
		return "DeviceBean{" +
				"deviceId='" + deviceId + '\'' +
				'}';
	}
}
