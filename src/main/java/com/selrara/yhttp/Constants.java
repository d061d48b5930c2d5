/*
 * Shared constants: one request code, three network-state values and two configuration name
 * strings.
 */
package com.selrara.yhttp;

public class Constants {

	public static final int SCANNIN_GREQUEST_CODE = 1;
	public static final int WIFI = 1;
	public static final int MOBILE = 0;
	public static final int NOTCONNECTED = -1;
	
	public static String CONFIG_SPNAME = "yjp_config_sp";
	public static String CONNECTTIMEOUT = "Connect_Timeout";
}
