/*
 * Stand-in for the Weibo SDK's exception (a sign-in service, not rebuilt).
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}
}
