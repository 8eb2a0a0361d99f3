/*
 * Stand-in for the Weibo SDK's request runner (a sign-in service, not rebuilt). It reaches no
 * network: on a worker thread it answers a token revoke by the token it carries (a token revokes,
 * none is refused) and refuses every other request.
 */
package com.sina.weibo.sdk.net;

import android.content.Context;

import com.sina.weibo.sdk.exception.WeiboException;

public class AsyncWeiboRunner {

	public AsyncWeiboRunner(Context context) {
	}

	public void requestAsync(final String url, final WeiboParameters params, final String httpMethod, final RequestListener listener) {
		new Thread() {
			public void run() {
				String token = params.get("access_token");
				if (url.endsWith("/revokeoauth2") && "POST".equals(httpMethod) && token != null && token.length() > 0) {
					listener.onComplete("{\"result\":\"true\"}");
				} else if (url.endsWith("/revokeoauth2")) {
					listener.onWeiboException(new WeiboException("{\"error\":\"invalid_access_token\"}"));
				} else {
					listener.onWeiboException(new WeiboException("the stand-in reaches no network: " + url));
				}
			}
		}.start();
	}
}
