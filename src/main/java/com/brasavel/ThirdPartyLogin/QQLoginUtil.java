/*
 * Keeps one shared login-progress dialog in a static field, so any code can close it.
 */
package com.brasavel.ThirdPartyLogin;

import android.app.Dialog;

/**
 * QQ登录辅助:登录中的对话框
 */
public class QQLoginUtil {
	/** 登录中的对话框,没有时为null */
	public static Dialog dialog;

	/** 取消登录中的dialog */
	public static void dismissDialog() {
		// This works when no dialog is set or it is already hidden; the field is cleared either
		// way.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
