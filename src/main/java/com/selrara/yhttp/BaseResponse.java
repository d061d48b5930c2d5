/*
 * Carries the common fields of a server reply and decides success from the result string.
 */
package com.selrara.yhttp;

public class BaseResponse {

	public boolean success;
	public String code;
	public String message;

	public String desc;
	
	/**
	 * result为SUCCESS（不区分大小写）表示成功
	 */
	public String result;
	public String msg;
	public String serviceTime;

	/**
	 * True only when result equals "success" in any letter case; null or empty gives false.
	 */
	public boolean isResultSuccess() {
		if (result != null && result.length() > 0 && !result.toUpperCase().equals("NULL") && result.toUpperCase().equals("SUCCESS")) {
			return true;
		}
		return false;
	}
}
