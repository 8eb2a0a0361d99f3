/*
 * Stand-in for the Weibo SDK's access token (a sign-in service, not rebuilt): the token text.
 */
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
	private final String token;

	/** @param expiresIn the token's lifetime in seconds, as the server gave it */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
