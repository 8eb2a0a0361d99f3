/*
 * Stand-in for the Tencent SDK's session token (QQ sign-in, a sign-in service not rebuilt): the
 * app id, and the open id and access token of a signed-in user, if any.
 */
package com.tencent.connect.auth;

public class QQToken {
	final String appId;
	String openId;
	String accessToken;

	QQToken(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public String getOpenId() {
		return openId;
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}
}
