/*
 * Stand-in for the Tencent SDK's user info request (QQ sign-in, a sign-in service not rebuilt).
 * It reaches no network: with a signed-in session it answers the user's profile fields, made from
 * the session's open id; without one, an error.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		if (!token.isSessionValid()) {
			listener.onError(new UiError(100030, "no signed-in session"));
			return;
		}
		String openId = token.getOpenId();
		String picture = "qzapp/" + token.getAppId() + "/" + openId + "/";
		try {
			JSONObject answer = new JSONObject();
			answer.put("ret", "0");
			answer.put("msg", "");
			answer.put("is_lost", "0");
			answer.put("nickname", "QQ用户" + openId.substring(openId.length() - 4));
			answer.put("gender", "男");
			answer.put("province", "");
			answer.put("city", "");
			answer.put("level", "0");
			answer.put("vip", "0");
			answer.put("is_yellow_year_vip", "0");
			answer.put("yellow_vip_level", "0");
			answer.put("figureurl", picture + "30");
			answer.put("figureurl_1", picture + "50");
			answer.put("figureurl_2", picture + "100");
			answer.put("figureurl_qq_1", picture + "qq40");
			answer.put("figureurl_qq_2", picture + "qq100");
			listener.onComplete(answer);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
