package com.mirito.core.GDmap.util;

/**
 * onComeback only follows the settings-dialog path; a normal denial calls onCancel.
 */
public interface PermissionCallback {
	// 成功
	void onSuccess();

	// 拒绝
	void onCancel();
	
	//设置界面返回
	void onComeback();
}
