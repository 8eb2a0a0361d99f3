/*
 * Makes each of the library's calls once, in order, and prints what it gives: a SQLite save and
 * query, a QQ login that hands its listener the login and then the user, a Weibo logout whose
 * answer comes later, and an XMPP login watched by a reconnecting listener and then closed
 * normally. It reuses LibraryTest's Note, titles and LoginAnswers, so their shapes must stay as
 * those tests use them.
 */
package com.brasavel;

import android.app.Activity;

import com.brasavel.ThirdPartyLogin.QQLoginInfo;
import com.brasavel.ThirdPartyLogin.QQThirdPartyLogin;
import com.brasavel.ThirdPartyLogin.QQUserInfo;
import com.brasavel.ThirdPartyLogin.sina.openapi.LogoutAPI;
import com.brasavel.asmack.Const;
import com.brasavel.asmack.IConnectionListener;
import com.brasavel.asmack.XmppUtils;
import com.brasavel.sqlite.SqliteHelper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** README's example of the library's own calls (`bash example.sh`); not one of the tests. */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		SqliteHelper db = new SqliteHelper(activity);
		db.creatDB("example.db");
		db.saveData(new LibraryTest.Note("O'Brien's list", 3));
		System.out.println("SQLite: " + LibraryTest.titles(db.queryAllData(LibraryTest.Note.class)));

		QQThirdPartyLogin qq = new QQThirdPartyLogin(activity, activity, "100424468");
		LibraryTest.LoginAnswers answers = new LibraryTest.LoginAnswers();
		qq.setOnLoginListener(answers);
		qq.Login();
		// LoginAnswers records in arrival order: index 0 is the login and index 1 the user.
		System.out.println("QQ login: openid " + ((QQLoginInfo) answers.got.get(0)).getOpenid());
		System.out.println("QQ user: " + ((QQUserInfo) answers.got.get(1)).getNickname());

		new LogoutAPI(activity, "2045436852", new Oauth2AccessToken("2.00ABCDEF", "157679999")).logout(new RequestListener() {
			public void onComplete(String response) {
				System.out.println("Weibo logout: " + response);
			}

			public void onWeiboException(WeiboException e) {
				System.out.println("Weibo logout failed: " + e.getMessage());
			}
		});
		// The logout answer arrives asynchronously; the pause lets it print before the XMPP part
		// starts.
		Thread.sleep(500);

		// Points the XMPP client at the local server before the first connection is made.
		Const.ip = "127.0.0.1";
		boolean in = XmppUtils.getInstance().loginUser("tester", "secret");
		IConnectionListener reconnect = new IConnectionListener(XmppUtils.getInstance().getConnection());
		reconnect.setName("tester");
		reconnect.setPassword("secret");
		XmppUtils.getInstance().getConnection().addConnectionListener(reconnect);
		System.out.println("XMPP login: " + in);
		// With the normal-close flag set the listener does not reconnect, and the connection is
		// cleared, so the last line prints true.
		reconnect.setNormalClose(true);
		XmppUtils.getInstance().getConnection().disconnect();
		System.out.println("XMPP closed: " + (XmppUtils.getInstance().getConnection() == null));
	}
}
