/*
 * Stand-in for the Weibo SDK's request parameters (a sign-in service, not rebuilt): the app key
 * and named values.
 */
package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {
	private final String appKey;
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public WeiboParameters(String appKey) {
		this.appKey = appKey;
	}

	public String getAppKey() {
		return appKey;
	}

	public void put(String key, String value) {
		values.put(key, value);
	}

	public String get(String key) {
		return values.get(key);
	}
}
