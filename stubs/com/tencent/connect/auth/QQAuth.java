/*
 * Stand-in for the Tencent SDK's QQAuth (QQ sign-in, a sign-in service not rebuilt). It reaches
 * no network: a login without a session makes one for the app id (a new open id and access token)
 * and answers with the login fields; a login with a session valid does nothing; logout ends the
 * session. Every instance for one app id shares its session.
 */
package com.tencent.connect.auth;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class QQAuth {
	private static final Map<String, QQToken> SESSIONS = new HashMap<String, QQToken>();
	private final QQToken token;

	private QQAuth(QQToken token) {
		this.token = token;
	}

	public static synchronized QQAuth createInstance(String appId, Context context) {
		if (!SESSIONS.containsKey(appId)) {
			SESSIONS.put(appId, new QQToken(appId));
		}
		return new QQAuth(SESSIONS.get(appId));
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public QQToken getQQToken() {
		return token;
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		if (token.isSessionValid()) {
			return;
		}
		token.openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		token.accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		try {
			JSONObject answer = new JSONObject();
			answer.put("ret", "0");
			answer.put("msg", "");
			answer.put("openid", token.openId);
			answer.put("access_token", token.accessToken);
			answer.put("expires_in", "7776000");
			answer.put("pay_token", Integer.toHexString(token.accessToken.hashCode()).toUpperCase());
			answer.put("pf", "openmobile_android");
			answer.put("pfkey", Integer.toHexString(token.openId.hashCode()));
			answer.put("query_authority_cost", "0");
			answer.put("authority_cost", "0");
			answer.put("login_cost", "0");
			listener.onComplete(answer);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public void logout(Context context) {
		token.openId = null;
		token.accessToken = null;
	}
}
