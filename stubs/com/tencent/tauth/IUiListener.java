/*
 * Stand-in for the Tencent SDK's callback (QQ sign-in, a sign-in service not rebuilt).
 */
package com.tencent.tauth;

public interface IUiListener {
	/** @param response a JSONObject */
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
