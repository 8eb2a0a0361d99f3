/*
 * Drives the helper library from an app's side. It covers SqliteHelper's save, query, update and
 * delete on a plain class, the QQ login callback sequence, Weibo logout answers, the XMPP
 * reconnect rules against a local server, and the sample list binders and small model parsers.
 * where builds the condition lists the SQLite calls take. titles turns query results into
 * "title:score" strings so whole result lists compare in one assert, and LoginAnswers keeps login
 * callbacks in arrival order. LibraryExample reuses these three helpers.
 */
package com.brasavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavel.ThirdPartyLogin.QQLoginInfo;
import com.brasavel.ThirdPartyLogin.QQThirdPartyLogin;
import com.brasavel.ThirdPartyLogin.QQUserInfo;
import com.brasavel.ThirdPartyLogin.sina.openapi.LogoutAPI;
import com.brasavel.ThirdPartyLogin.sina.openapi.models.AbsDataObject;
import com.brasavel.ThirdPartyLogin.sina.openapi.models.GroupTag;
import com.brasavel.asmack.Const;
import com.brasavel.asmack.IConnectionListener;
import com.brasavel.asmack.MsgType;
import com.brasavel.asmack.XmppUtils;
import com.brasavel.sqlite.SqliteHelper;
import com.brasavel.sqlite.SqliteHelper.ConditionType;
import com.brasavel.sqlite.SqliteHelper.SQLiteCondition;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.zentaria.foxappstore.R;
import com.zentaria.foxappstoreclassify.AddHaveDate;
import com.zentaria.foxappstoreclassify.AddUpDate;
import com.zentaria.foxappstoreclassify.AddsoftFinish;
import com.zentaria.foxappstoreclassify.BindData;
import com.zentaria.foxappstoreclassify.ClassfityDataTemp;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.XMPPConnection;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The helper library's own calls, as an app that uses it makes them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	/**
	 * The row model the SQLite tests save and query by class. id is never set here, yet the query
	 * for id 2 returns the second note saved, so saved rows are numbered in insert order.
	 */
	public static class Note {
		private int id;
		private String title;
		private int score;

		public Note() {
		}

		Note(String title, int score) {
			this.title = title;
			this.score = score;
		}
	}

	/**
	 * One condition from field, type and value. When several conditions are passed, all of them
	 * must hold, as the GT/LT query shows.
	 */
	static SQLiteCondition where(String field, ConditionType type, Object value) {
		SQLiteCondition condition = new SQLiteCondition();
		condition.Field = field;
		condition.Type = type;
		condition.Value = value;
		return condition;
	}

	@SuppressWarnings("unchecked")
	static List<String> titles(List<?> notes) {
		List<String> titles = new ArrayList<String>();
		// Unchecked: callers pass only results queried for Note.class.
		for (Note note : (List<Note>) notes) {
			titles.add(note.title + ":" + note.score);
		}
		return titles;
	}

	@Test
	public void sqliteHelperSavesQueriesModifiesAndDeletes() {
		SqliteHelper helper = new SqliteHelper(Robolectric.buildActivity(Activity.class).setup().get());
		helper.CreateDB("notes", "notes.db");
		// A title with apostrophes is saved and later matched by both EQ and Like, so string
		// values survive quoting in the statements.
		helper.saveData(new Note("O'Brien's list", 3));
		helper.saveData(new Note("math", 8));
		helper.saveData(new Note("english", 5));
		assertEquals(Arrays.asList("O'Brien's list:3", "math:8", "english:5"), titles(helper.queryAllData(Note.class)));
		assertEquals(Arrays.asList("math:8"), titles(helper.queryData(Note.class, Arrays.asList(where("id", ConditionType.EQ, 2)))));
		assertEquals(Arrays.asList("O'Brien's list:3"), titles(helper.queryData(Note.class, Arrays.asList(where("title", ConditionType.EQ, "O'Brien's list")))));
		// GT 3 and LT 8 are both strict: 3 and 8 drop out, and only english:5 is left.
		assertEquals(Arrays.asList("english:5"), titles(helper.queryData(Note.class, Arrays.asList(where("score", ConditionType.GT, 3), where("score", ConditionType.LT, 8)))));
		// Like matches a part of the value: "'s list" finds the whole title.
		assertEquals(Arrays.asList("O'Brien's list:3"), titles(helper.queryData(Note.class, Arrays.asList(where("title", ConditionType.Like, "'s list")))));
		// The row where title is math is rewritten with score 9, so it is the only one above 8
		// afterwards.
		helper.modifyData(new Note("math", 9), Arrays.asList(where("title", ConditionType.EQ, "math")));
		assertEquals(Arrays.asList("math:9"), titles(helper.queryData(Note.class, Arrays.asList(where("score", ConditionType.GT, 8)))));
		// The same Like condition removes the first note. The rest come back in insert order, then
		// deleteAllData empties the table.
		helper.deleteData(Note.class, Arrays.asList(where("title", ConditionType.Like, "'s list")));
		assertEquals(Arrays.asList("math:9", "english:5"), titles(helper.queryAllData(Note.class)));
		helper.deleteAllData(Note.class);
		assertTrue(helper.queryAllData(Note.class).isEmpty());
	}

	/** Keeps what a QQ login hands its listener: the login, then the user. */
	static class LoginAnswers implements QQThirdPartyLogin.OnLoginListener {
		/**
		 * Only the two completion callbacks are recorded; cancels, errors and test completions are
		 * ignored.
		 */
		final List<Object> got = new ArrayList<Object>();

		public void onLoginComplete(QQLoginInfo info) {
			got.add(info);
		}

		public void onGetUserInfoComplete(QQUserInfo user) {
			got.add(user);
		}

		public void onGetUserInfoCancel() {
		}

		public void onLoginCancel() {
		}

		public void onGetUserInfoError() {
		}

		public void onLoginError() {
		}

		public void onLoginTestComplete(String string) {
		}

		public void onGetUserInfoTestComplete(String string) {
		}
	}

	@Test
	public void qqLoginGivesTheLoginThenTheUserWithTheSameOpenIdAndASecondLoginLogsOut() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		QQThirdPartyLogin login = new QQThirdPartyLogin(activity, activity, "100424468");
		LoginAnswers answers = new LoginAnswers();
		login.setOnLoginListener(answers);
		List<Object> got = answers.got;
		login.Login();
		// Login delivers both callbacks before it returns, so no wait is needed.
		assertEquals(2, got.size());
		String openId = ((QQLoginInfo) got.get(0)).getOpenid();
		// The openid is 32 characters long and is the same one the user info carries.
		assertEquals(32, openId.length());
		assertEquals(openId, ((QQUserInfo) got.get(1)).getOpenId());
		assertTrue(((QQUserInfo) got.get(1)).getNickname().startsWith("QQ用户"));
		// The session lives in a static, so it outlasts this login object.
		assertTrue(QQThirdPartyLogin.mQQAuth.isSessionValid());
		// A second Login while the session is valid logs out: no new callbacks arrive, and the
		// session is no longer valid.
		login.Login();
		assertEquals(2, got.size());
		assertFalse(QQThirdPartyLogin.mQQAuth.isSessionValid());
	}

	@Test
	public void weiboLogoutAnswersTheListener() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The answers come on another thread, so each is taken with a timed poll. Capacity 2 fits
		// one answer per logout.
		final BlockingQueue<String> answers = new ArrayBlockingQueue<String>(2);
		RequestListener listener = new RequestListener() {
			public void onComplete(String response) {
				answers.add(response);
			}

			public void onWeiboException(WeiboException e) {
				answers.add(e.getMessage());
			}
		};
		new LogoutAPI(activity, "2045436852", new Oauth2AccessToken("2.00ABCDEF", "157679999")).logout(listener);
		assertEquals("true", new JSONObject(answers.poll(5, TimeUnit.SECONDS)).getString("result"));
		// An empty token is rejected with invalid_access_token in the answer's error field.
		new LogoutAPI(activity, "2045436852", new Oauth2AccessToken("", "0")).logout(listener);
		assertEquals("invalid_access_token", new JSONObject(answers.poll(5, TimeUnit.SECONDS)).getString("error"));
	}

	/** Against the XMPP server .ci/xmpp runs (prosody on 127.0.0.1:5222, user tester). */
	@Test
	public void xmppReconnectsAfterAnErrorCloseButNotAfterAConflictAndANormalCloseCloses() throws Exception {
		Const.ip = "127.0.0.1";
		XmppUtils xmpp = XmppUtils.getInstance();
		// A wrong password returns false rather than throwing; the right one then authenticates.
		assertFalse(xmpp.loginUser("tester", "wrong"));
		assertTrue(xmpp.loginUser("tester", "secret"));
		assertTrue(xmpp.getConnection().isAuthenticated());
		IConnectionListener listener = new IConnectionListener(xmpp.getConnection());
		// The listener keeps the name and password so that it can log back in after a drop.
		xmpp.getConnection().addConnectionListener(listener);
		listener.setName("tester");
		listener.setPassword("secret");

		xmpp.getConnection().disconnect();
		// An error whose message names a conflict is not retried: after 3 s the connection is
		// still closed.
		listener.connectionClosedOnError(new Exception("stream:error (conflict)"));
		Thread.sleep(3000);
		assertFalse(xmpp.getConnection().isConnected());

		// Any other error starts a reconnect, waited for up to 100 steps of 100 ms.
		listener.connectionClosedOnError(new Exception("Connection reset"));
		for (int wait = 0; wait < 100 && !xmpp.getConnection().isAuthenticated(); wait++) {
			Thread.sleep(100);
		}
		assertTrue(xmpp.getConnection().isAuthenticated());

		// The connection that replaced the first one drops too, and is replaced again.
		XMPPConnection dropped = xmpp.getConnection();
		((Socket) ReflectionHelpers.getField(dropped, "socket")).close();
		for (int wait = 0; wait < 100 && (xmpp.getConnection() == dropped || !xmpp.getConnection().isAuthenticated()); wait++) {
			Thread.sleep(100);
		}
		assertTrue(xmpp.getConnection() != dropped && xmpp.getConnection().isAuthenticated());

		// A close without the normal-close flag leaves the connection up. With the flag set, the
		// connection is cleared to null.
		listener.connectionClosed();
		assertTrue(xmpp.getConnection().isConnected());
		listener.setNormalClose(true);
		listener.connectionClosed();
		assertNull(xmpp.getConnection());
	}

	static TextView text(ListView list, int row, int id) {
		// Builds the row's view fresh, with no recycled view, and finds the text by its id.
		return (TextView) list.getAdapter().getView(row, null, list).findViewById(id);
	}

	@Test
	public void sampleBindersFillTheirListsAndTheSmallModelsParse() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(activity);
		new BindData().bindListViewData(activity, list);
		// BindData fills 20 rows; the last row's ranking text is checked.
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("2519", text(list, 19, R.id.temp_textView_ranking).getText().toString());
		new AddHaveDate().bindListViewData(activity, list);
		assertEquals("软件名称0", text(list, 0, R.id.temp_textView_download_appName).getText().toString());
		assertEquals("6.0M", text(list, 0, R.id.temp_textView_download_length).getText().toString());
		new AddUpDate().bindListViewData(activity, list);
		assertEquals("2.3.1", text(list, 0, R.id.temp_temp_textview_update_versions).getText().toString());
		new AddsoftFinish().bindListViewData(activity, list);
		assertEquals("软件名称0", text(list, 0, R.id.temp_textView_finish_appName).getText().toString());

		ExpandableListView groups = new ExpandableListView(activity);
		activity.setContentView(groups);
		new ClassfityDataTemp().bindData(activity, groups);
		// Lets the expandable list lay out its rows so that getChildAt finds the first group.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("学前", ((TextView) groups.getChildAt(0).findViewById(R.id.classfity_expandlistview_text_appclassfity)).getText().toString());
		// A click on group 0 expands it and sets its arrow background to item_down; the second
		// click collapses it.
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		assertTrue(groups.isGroupExpanded(0));
		assertEquals(R.drawable.item_down, shadowOf(groups.getChildAt(0).findViewById(R.id.image_classfity_expansion).getBackground()).getCreatedFromResId());
		// Runs the work the first click posted before the second click, so the clicks don't
		// overlap.
		shadowOf(Looper.getMainLooper()).idle();
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		assertFalse(groups.isGroupExpanded(0));

		// Unknown codes and bad input give null: 9 is no message type, GroupTag.parse(null) is
		// null, and text that is not JSON parses to null.
		assertEquals(MsgType.DIRBS, MsgType.analyzeIntToMsgType(3));
		assertNull(MsgType.analyzeIntToMsgType(9));
		assertEquals("教育", GroupTag.parse(new JSONObject("{\"tag\":\"教育\"}")).tag);
		assertNull(GroupTag.parse(null));
		assertNull(new AbsDataObject().parse("not json"));
	}
}
