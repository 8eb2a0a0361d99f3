/*
 * Wraps the Tencent QQ SDK so a caller can log in and then read the user's profile. The
 * constructor creates the QQAuth and Tencent instances for one app ID. Login either starts the
 * QQAuth login, when no valid session exists, or logs out, when one does. A successful login
 * copies the response JSON into a QQLoginInfo and hands it to the OnLoginListener, then
 * getUserInfo uses the same QQAuth token to fetch a QQUserInfo. Call setOnLoginListener before
 * Login, because the callbacks dereference onLoginListener without a null check.
 */
package com.brasavel.ThirdPartyLogin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ第三方登录
 * 
 * @category QQ第三方登录 QQ Third Party Login
 */
public class QQThirdPartyLogin {
	/** 程序应用ID APP_ID */
	public static String mAppid;
	/** QQ登录接口QQAuth */
	public static QQAuth mQQAuth;
	/** 用户信息辅助类UserInfo */
	private UserInfo mInfo;
	/** 腾讯mTencent */
	private Tencent mTencent;

	/**
	 * Used to create QQAuth, to log out, and to build the UserInfo request.
	 */
	private Context context;
	/** 当前activity */
	private Activity mActivity;
	/** 用户信息接口回调 */
	private OnLoginListener onLoginListener;

	/**
	 * mAppid and mQQAuth are static, so constructing a second instance replaces them for every
	 * existing instance as well.
	 */
	public QQThirdPartyLogin(Context mContext, Activity activity, String appId) {
		context = mContext;
		mActivity = activity;
		mAppid = appId;

		// 开启QQAuth
		mQQAuth = QQAuth.createInstance(mAppid, context);
		// 开启Tencent
		mTencent = Tencent.createInstance(mAppid, activity);

	}

	/**
	 * QQ登录BaseUiListener内部类
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			// The SDK response is cast straight to JSONObject, so any other response type throws
			// ClassCastException here.
			doComplete((JSONObject) response);
		}

		/**
		 * Empty hook that the anonymous listener in Login overrides to parse the login result.
		 */
		protected void doComplete(JSONObject values) {

		}

		/**
		 * Error and cancel dismiss the dialog; the login listener below also tells the caller.
		 */
		@Override
		public void onError(UiError e) {
			// 取消登录中的dialog
			QQLoginUtil.dismissDialog();
		}

		@Override
		public void onCancel() {
			// 取消登录中的dialog
			QQLoginUtil.dismissDialog();
		}
	}

	/**
	 * Login 方法
	 */
	public void Login() {

		// Login acts as a toggle. With no valid session it starts a login; with one it logs out,
		// so two calls in a row log in and then out.
		if (!mQQAuth.isSessionValid()) {

			IUiListener listener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {

					// 初始化QQlogininfo对象
					QQLoginInfo qqLoginInfo = new QQLoginInfo();

					// Each key is read in its own try, so a missing key leaves just that field
					// unset; a missing ret is set to null.
					try {
						// 如果ret有值就获取，如果没有就设置默认值
						qqLoginInfo.setRet(values.getString("ret"));
					} catch (JSONException e) {
						qqLoginInfo.setRet(null);
						e.printStackTrace();
					}

					try {
						qqLoginInfo.setPay_token(values.getString("pay_token"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						qqLoginInfo.setPf(values.getString("pf"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						qqLoginInfo.setQuery_authority_cost(values
								.getString("query_authority_cost"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						qqLoginInfo.setAuthority_cost(values
								.getString("authority_cost"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						qqLoginInfo.setOpenid(values.getString("openid"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						qqLoginInfo.setExpires_in(values.getString("expires_in"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						qqLoginInfo.setPfkey(values.getString("pfkey"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						qqLoginInfo.setMsg(values.getString("msg"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						qqLoginInfo.setAccess_token(values
								.getString("access_token"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						qqLoginInfo.setLogin_cost(values.getString("login_cost"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 调用接口回调
					onLoginListener.onLoginComplete(qqLoginInfo);
					
					// Passes a fixed string to the test hook after the real login callback.
					onLoginListener.onLoginTestComplete("123456789");
					
					Log.i("msg", "登陆成功");
					// 获取QQ用户信息
					getUserInfo(qqLoginInfo);
				}

				@Override
				public void onCancel() {
					// super.onCancel dismisses the progress dialog before the caller is told.
					super.onCancel();
					onLoginListener.onLoginCancel();
				}

				@Override
				public void onError(UiError e) {
					super.onError(e);
					onLoginListener.onLoginError();
				}
			};

			// One login flow, scope "all": getUserInfo reads this QQAuth's session.
			mQQAuth.login(mActivity, "all", listener);
			
		} else {
			
			// Logout sends no callback to onLoginListener.
			mQQAuth.logout(context);
			
		}
	}

	/**
	 * 
	 * 获取用户信息
	 * 
	 * @param qqLoginInfo
	 */
	public void getUserInfo(final QQLoginInfo qqLoginInfo) {
		// Without a valid session this method does nothing and no listener callback fires.
		if (null != mQQAuth && mQQAuth.isSessionValid()) {

			IUiListener listener = new IUiListener() {

				/**
				 * @param response
				 *            获取用户信息的json对象
				 */
				@Override
				public void onComplete(Object response) {

					JSONObject json = (JSONObject) response;
					
					// 初始化QQUserInfo对象
					QQUserInfo qqUserInfo = new QQUserInfo();

					// All reads share one try, so the first missing key stops the rest. For
					// example, if "city" is absent, vip, level, province, gender and the figureurl
					// fields stay unset, but openid is still set and the callback still fires.
					try {
						qqUserInfo.setIs_yellow_year_vip(json.getString(
								"is_yellow_year_vip"));
						qqUserInfo.setRet(json.getString("ret"));
						qqUserInfo.setQQIcon1(json.getString("figureurl_qq_1"));
						qqUserInfo.setQQIcon2(json.getString("figureurl_qq_2"));
						qqUserInfo
								.setNickname(json.getString("nickname"));
						qqUserInfo.setYellow_vip_level(json.getString(
								"yellow_vip_level"));
						qqUserInfo
								.setIs_lost(json.getString("is_lost"));
						qqUserInfo.setMsg(json.getString("msg"));
						qqUserInfo.setCity(json.getString("city"));
						qqUserInfo.setVip(json.getString("vip"));
						qqUserInfo.setLevel(json.getString("level"));
						qqUserInfo.setProvince(json.getString("province"));
						qqUserInfo.setIs_yellow_year_vip(json.getString(
								"is_yellow_year_vip"));
						qqUserInfo
								.setGender(json.getString("gender"));

						qqUserInfo.setQQZoneIcon1(json.getString("figureurl"));
						qqUserInfo.setQQZoneIcon1_1(json.getString("figureurl_1"));
						qqUserInfo.setQQZoneIcon1_2(json.getString("figureurl_2"));

					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 为用户信息类添加openid属性，与login接口返回的openid相等
					qqUserInfo.setOpenId(qqLoginInfo.getOpenid());
					//调用用户信息回调
					onLoginListener.onGetUserInfoComplete(qqUserInfo);
					
					// Passes a fixed string to the test hook after the real profile callback.
					onLoginListener.onGetUserInfoTestComplete("987654321");
					
					Log.i("msg", "获取用户信息成功");
				}

				@Override
				public void onError(UiError e) {
					// Unlike the login listener, errors and cancels here do not dismiss the
					// dialog. They only notify the caller.
					onLoginListener.onGetUserInfoError();
				}

				@Override
				public void onCancel() {
					onLoginListener.onGetUserInfoCancel();
				}
			};

			// Each call builds a new UserInfo from the current session token and replaces mInfo.
			mInfo = new UserInfo(context, mQQAuth.getQQToken());
			mInfo.getUserInfo(listener);

		}
	}

	/**
	 * 用户信息接口，监听登录
	 * 
	 * @param onLoginListener
	 */
	public void setOnLoginListener(OnLoginListener onLoginListener) {
		// Must be set before Login or getUserInfo, because their callbacks call this listener
		// unconditionally.
		this.onLoginListener = onLoginListener;
	}

	/**
	 * 登录与获取用户信息的结果回调
	 */
	public interface OnLoginListener {

		/**
		 * 登录回调
		 * 
		 * @param loginInfo
		 */
		void onLoginComplete(QQLoginInfo loginInfo);

		/**
		 * 用户信息回调
		 * 
		 * @param loginedUserInfo
		 */
		void onGetUserInfoComplete(QQUserInfo loginedUserInfo);

		/**
		 * 获取用户信息取消
		 */
		void onGetUserInfoCancel();

		/**
		 * 登录取消
		 */
		void onLoginCancel();

		/**
		 * 获取用户信息错误
		 */
		void onGetUserInfoError();

		/**
		 * 登录错误
		 */
		void onLoginError();
		
		//用户测试并单元测试用的回调
		
		void onLoginTestComplete(String string);
		
		/**
		 * The two test hooks receive fixed strings right after the matching real callbacks.
		 */
		void onGetUserInfoTestComplete(String string);

	}
}
