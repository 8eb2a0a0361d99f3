/*
 * Stand-in for the Tencent SDK's error (QQ sign-in, a sign-in service not rebuilt).
 */
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;

	public UiError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
