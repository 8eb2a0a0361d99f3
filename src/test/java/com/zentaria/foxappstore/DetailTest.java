/*
 * Exercises the app-detail screen end to end by driving real views. Tests click a featured row on
 * the main screen to open a SoftdetailActivity, then wait for it to load before asserting. From
 * there they reach its tabs, the comment writer, the report screen and version history. Shared
 * helpers (open, launch, loaded, text, downloaded, state) are static because ListsTest-style
 * callers such as DownloadTest reuse them. Download checks compare saved files byte for byte with
 * the copies under target/store-files, and install state is read from the app's info.state file.
 */
package com.zentaria.foxappstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;


import com.zentaria.foxappstore.softdetail.SoftdetailActivity;
import com.zentaria.foxappstore.softdetail.SoftdetailWrite;
import com.zentaria.foxappstore.softdetail.SoftdetailHistory;
import com.zentaria.foxappstoreHelper.CollectManager;
import com.zentaria.foxappstoreHelper.DownLoadManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class DetailTest extends StoreScreens {

	/** Opens the detail of a featured row as a tap on that row does. */
	static SoftdetailActivity open(int row) {
		return loaded((SoftdetailActivity) launch(row).get());
	}

	/**
	 * Featured row n sits at list child and position n + 1. For example, launch(0) clicks child 1
	 * at position 1. Waiting for more than row + 1 children guarantees that child exists before
	 * the click. The controller is returned, not only the activity, so callers can pause and
	 * resume the detail later.
	 */
	static ActivityController<? extends Activity> launch(int row) {
		ViewPageActivity main = AppDriver.show(ViewPageActivity.class);
		ListView list = (ListView) ListsTest.tab(main, 0).findViewById(R.id.pageview_listView);
		assertTrue(AppDriver.waitFor(() -> list.getChildCount() > row + 1));
		list.performItemClick(list.getChildAt(row + 1), row + 1, row + 1);
		return AppDriver.launch(AppDriver.nextStarted(main));
	}

	/**
	 * The content layout becoming VISIBLE marks a finished data load. It stays GONE after a failed
	 * load, as the failed-load test checks. The waitFor result is asserted, so a false result
	 * fails the test.
	 */
	static SoftdetailActivity loaded(SoftdetailActivity detail) {
		assertTrue(AppDriver.waitFor(() -> detail.findViewById(R.id.softdetail_content_layout).getVisibility() == View.VISIBLE));
		return detail;
	}

	/**
	 * The id must name a TextView (or a subclass such as Button) in this activity. Otherwise the
	 * cast or the getText call throws.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void summaryShowsTheAppAndOpensASameDeveloperApp() {
		SoftdetailActivity detail = open(0);
		// Every expected value here is what the detail shows for featured row 0. This includes the
		// history count "2", which matches the two rows in
		// versionHistoryListsVersionsAndDownloadsOne.
		assertEquals("识字乐园", text(detail, R.id.softdetail_temp_textView_appName));
		assertEquals("2.1M", text(detail, R.id.softdetail_temp_textView_appLength));
		assertEquals("开发者101", text(detail, R.id.softdetail_temp_textView_appDeveloper));
		assertEquals(3.5f, ((RatingBar) detail.findViewById(R.id.ratingBar_score)).getRating(), 0.01f);
		assertEquals("免费", text(detail, R.id.text_free));
		assertEquals("安全扫描通过", text(detail, R.id.softdetail_info_ui_test_safe));
		assertEquals("无广告", text(detail, R.id.softdetail_info_ui_test_ad));
		assertEquals("2", text(detail, R.id.softdetail_history_count));
		// Images load asynchronously, so the icon is polled until a BitmapDrawable replaces the
		// layout's initial drawable.
		assertTrue(AppDriver.waitFor(() -> ((ImageView) detail.findViewById(R.id.softdetail_temp_imageView_icon)).getDrawable() instanceof BitmapDrawable));
		Gallery gallery = (Gallery) detail.findViewById(R.id.app_gallery_image);
		assertEquals(4, gallery.getAdapter().getCount());
		// Besides being a bitmap, the first gallery image must be exactly 60 pixels wide.
		assertTrue(AppDriver.waitFor(() -> ((ImageView) gallery.getChildAt(0)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) gallery.getChildAt(0)).getDrawable()).getBitmap().getWidth() == 60));

		TextView shortText = (TextView) detail.findViewById(R.id.app_description1);
		TextView longText = (TextView) detail.findViewById(R.id.app_description2);
		Button more = (Button) detail.findViewById(R.id.btn_more);
		// The description starts collapsed, with the short text shown and the long text gone. Each
		// click of the button toggles both texts and swaps the button label between "收起" and "更多".
		assertEquals(View.VISIBLE, more.getVisibility());
		assertEquals(View.VISIBLE, shortText.getVisibility());
		assertEquals(View.GONE, longText.getVisibility());
		assertTrue(longText.getText().toString().endsWith("课本同步的字表。"));
		more.performClick();
		assertEquals(View.VISIBLE, longText.getVisibility());
		assertEquals("收起", more.getText().toString());
		more.performClick();
		assertEquals(View.GONE, longText.getVisibility());
		assertEquals("更多", more.getText().toString());

		GridView same = (GridView) detail.findViewById(R.id.gridview_samedeveloper);
		// The grid holds six apps by the same developer. Tapping the first opens its own detail,
		// started from this detail, so nextStarted is read from detail and not from the main
		// screen.
		assertEquals(6, same.getAdapter().getCount());
		assertTrue(AppDriver.waitFor(() -> ((ImageView) same.getChildAt(0).findViewById(R.id.softdetail_imageView_photo)).getDrawable() instanceof BitmapDrawable));
		assertEquals("小学语文同步", ((TextView) same.getChildAt(0).findViewById(R.id.softdetail_textView_name)).getText().toString());
		same.performItemClick(same.getChildAt(0), 0, 0);
		SoftdetailActivity other = loaded((SoftdetailActivity) AppDriver.start(AppDriver.nextStarted(detail)));
		assertEquals("小学语文同步", text(other, R.id.softdetail_temp_textView_appName));
	}

	/**
	 * Counts receivers registered on the application whose filter matches the action. It is used
	 * to show that the detail registers its listener exactly once and drops it when paused.
	 */
	static long receivers(String action) {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().filter(r -> r.intentFilter.matchAction(action)).count();
	}

	@Test
	public void aDetailThatFailedToLoadLoadsFromTheSummaryTabAndListensOnce() throws Exception {
		ViewPageActivity main = AppDriver.show(ViewPageActivity.class);
		ListView list = (ListView) ListsTest.tab(main, 0).findViewById(R.id.pageview_listView);
		// Click and launch are done by hand, not through launch(), so that Store.down() falls
		// between the list having loaded and the detail requesting its data.
		assertTrue(AppDriver.waitFor(() -> list.getChildCount() > 2));
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent open = AppDriver.nextStarted(main);
		Store.down();
		ActivityController<? extends Activity> shown = AppDriver.launch(open);
		SoftdetailActivity detail = (SoftdetailActivity) shown.get();
		// The sleep plus idle gives the failed request time to finish before checking that the
		// content stayed hidden.
		AppDriver.sleep(300);
		AppDriver.idleFor(100);
		assertEquals(View.GONE, detail.findViewById(R.id.softdetail_content_layout).getVisibility());
		Store.up();
		// With Store.up() in effect, tapping the summary tab retries the load on the same
		// activity.
		detail.findViewById(R.id.softdetail_textView_summary).performClick();
		loaded(detail);
		assertEquals("识字乐园", text(detail, R.id.softdetail_temp_textView_appName));
		// A count of exactly one after the retry shows the retry did not register a second
		// receiver. Pausing must bring the count to zero.
		assertEquals(1, receivers("EduDownApkState"));
		shown.pause();
		assertEquals(0, receivers("EduDownApkState"));
	}

	static int rows(ListView list) {
		return ListsTest.rows(list);
	}

	@Test
	public void commentsTabShowsStarsFiltersAndLoadsMore() {
		SoftdetailActivity detail = open(0);
		detail.findViewById(R.id.softdetail_textView_comment).performClick();
		ListView list = (ListView) detail.findViewById(R.id.softdetail_score_comment_list);
		// The first page holds ten comments out of the twelve reported by the count.
		assertTrue(AppDriver.waitFor(() -> rows(list) == 10));
		// The summary figures are fractions of the 12 ratings. Four-star progress 25 is 3 of 12,
		// "8%" is 1 of 12, and "33%" is 4 of 12.
		assertEquals("3.6", text(detail, R.id.softdetail_score_summaryscore_number));
		assertEquals("12", text(detail, R.id.softdetail_score_summaryscore_count));
		assertEquals("33%", text(detail, R.id.softdetail_score_summaryscore_star_rate));
		assertEquals(25, ((ProgressBar) detail.findViewById(R.id.softdetail_score_summaryscore_star_four)).getProgress());
		assertEquals("8%", text(detail, R.id.softdetail_score_summaryscore_star_onerate));
		// Adapter position 1 holds the first comment, so position 0 is not a comment row.
		assertEquals("评论1：很好用", ((Map<?, ?>) list.getAdapter().getItem(1)).get("userComment"));
		// Scrolling to the end loads the remaining two comments, taking the list from 10 to 12
		// rows.
		ListsTest.scrollToEnd(list);
		assertTrue(AppDriver.waitFor(() -> rows(list) == 12));

		// The bad and good filters give 3 and 9 rows, adding up to the 12 in total. Switching back
		// to all restarts from the first page of 10.
		detail.findViewById(R.id.softdetail_score_linearlayout_bad).performClick();
		assertTrue(AppDriver.waitFor(() -> rows(list) == 3));
		detail.findViewById(R.id.softdetail_score_linearlayout_good).performClick();
		assertTrue(AppDriver.waitFor(() -> rows(list) == 9));
		detail.findViewById(R.id.softdetail_score_linearlayout_all).performClick();
		assertTrue(AppDriver.waitFor(() -> rows(list) == 10));
		ListsTest.scrollToEnd(list);
		assertTrue(AppDriver.waitFor(() -> rows(list) == 12));
		// A second scroll once all 12 are shown loads nothing more, and a single footer remains.
		ListsTest.scrollToEnd(list);
		assertEquals(12, rows(list));
		assertEquals(1, list.getFooterViewsCount());

		// Without the app installed, the write button only toasts and starts no activity.
		detail.findViewById(R.id.tmp_softdetail_score_write_btn).performClick();
		assertEquals("亲，请先安装后再评论哦", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void writingACommentOnAnInstalledApp() {
		// The package is installed first, which is what makes the install button read "打开" and
		// lets the write screen open.
		AppDriver.install("com.example.edu.app1");
		SoftdetailActivity detail = open(0);
		assertEquals("打开", text(detail, R.id.softdetail_app_btn_install));
		detail.findViewById(R.id.softdetail_textView_comment).performClick();
		detail.findViewById(R.id.tmp_softdetail_score_write_btn).performClick();
		SoftdetailWrite write = (SoftdetailWrite) AppDriver.start(shadowOf(detail).getNextStartedActivity());
		assertEquals("评论:识字乐园", text(write, R.id.softdetail_score_wrtie_softname));

		RatingBar summary = (RatingBar) write.findViewById(R.id.softdetail_score_write_summary);
		// Setting the summary to 4 and opening the detailed bars starts them at 4. The summary is
		// then recomputed from them: after two bars go to 5, it reads 4.5.
		summary.setRating(4);
		write.findViewById(R.id.softdetail_score_write_radar).performClick();
		assertEquals(View.VISIBLE, write.findViewById(R.id.softdetail_score_write_linear).getVisibility());
		assertEquals(4f, ((RatingBar) write.findViewById(R.id.softdetail_score_write_joy)).getRating(), 0f);
		((RatingBar) write.findViewById(R.id.softdetail_score_write_joy)).setRating(5);
		((RatingBar) write.findViewById(R.id.softdetail_score_write_useful)).setRating(5);
		assertEquals(4.5f, summary.getRating(), 0f);
		((EditText) write.findViewById(R.id.softdetail_score_wrtie_txt)).setText("孩子很喜欢");
		// The second click right after the first must be refused with the duplicate-submit toast.
		// The success toast follows once the screen finishes.
		write.findViewById(R.id.softdetail_score_write_ok).performClick();
		write.findViewById(R.id.softdetail_score_write_ok).performClick();
		assertEquals("请勿重复提交", ShadowToast.getTextOfLatestToast());
		assertTrue(AppDriver.waitFor(() -> write.isFinishing()));
		assertEquals("提交评论成功，待系统确认数据后您的评论方可显示。", ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.softdetail_textView_comment).performClick();
		ListView list = (ListView) detail.findViewById(R.id.softdetail_score_comment_list);
		// Back on the detail, the count rises to 13 while the first page still shows 10 rows.
		assertTrue(AppDriver.waitFor(() -> "13".equals(text(detail, R.id.softdetail_score_summaryscore_count)) && rows(list) == 10));
		// The current adapter is kept so the next wait can tell when the all filter has replaced
		// it. Otherwise the stale ten rows would satisfy the wait at once.
		Object shown = list.getAdapter();
		detail.findViewById(R.id.softdetail_score_linearlayout_all).performClick();
		assertTrue(AppDriver.waitFor(() -> list.getAdapter() != shown && rows(list) == 10));
		ListsTest.scrollToEnd(list);
		assertTrue(AppDriver.waitFor(() -> rows(list) == 13));
		// With 13 comments loaded and the first comment at position 1, position 13 is the last
		// one, which is the new comment.
		assertEquals("孩子很喜欢", ((Map<?, ?>) list.getAdapter().getItem(13)).get("userComment"));
	}

	@Test
	public void developersOtherAppsOpenTheirDetailAndAnUnauthorizedAppIsNotDownloaded() {
		AppDriver.install("com.example.edu.app1");
		SoftdetailActivity detail = open(0);
		detail.findViewById(R.id.softdetail_textView_sameapp).performClick();
		// This tab hides the install button area.
		assertEquals(View.GONE, detail.findViewById(R.id.softdetail_layout_installbtn).getVisibility());
		ListView list = (ListView) detail.findViewById(R.id.listview_bbc);
		assertTrue(AppDriver.waitFor(() -> rows(list) == 7));
		assertEquals("书法练习", ListsTest.name(list, 6));
		// The row is scrolled into view first because getChildAt counts from the first visible
		// position. If position 2 were first visible, row 6 would be child 4.
		list.setSelection(6);
		AppDriver.idleFor(100);
		list.performItemClick(list.getChildAt(6 - list.getFirstVisiblePosition()), 6, 6);
		SoftdetailActivity other = loaded((SoftdetailActivity) AppDriver.start(shadowOf(detail).getNextStartedActivity()));
		assertEquals("书法练习", text(other, R.id.soft_text_name));
		assertEquals("下载", text(other, R.id.softdetail_app_btn_install));
		// The other developer app is not downloadable. The click only toasts, and its label stays
		// "下载".
		other.findViewById(R.id.softdetail_app_btn_install).performClick();
		assertEquals("该软件正与开发者联系，\n暂不支持下载", ShadowToast.getTextOfLatestToast());
		assertEquals("下载", text(other, R.id.softdetail_app_btn_install));
	}

	@Test
	public void collectingIsKeptAcrossVisits() {
		SoftdetailActivity detail = open(1);
		ImageButton star = (ImageButton) detail.findViewById(R.id.softdetail_imagebtn_collect);
		// The collect state is read back through the resource each drawable was created from:
		// normal for not collected, hover for collected.
		assertEquals(R.drawable.edu_softdetail_collect_normal, shadowOf(star.getDrawable()).getCreatedFromResId());
		star.performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.edu_softdetail_collect_hover, shadowOf(star.getDrawable()).getCreatedFromResId());
		// Collecting row 1's app leaves row 0's app uncollected.
		ImageButton otherStar = (ImageButton) open(0).findViewById(R.id.softdetail_imagebtn_collect);
		assertEquals(R.drawable.edu_softdetail_collect_normal, shadowOf(otherStar.getDrawable()).getCreatedFromResId());

		// Reopening row 1 shows hover again, so the collection outlives the activity that made it.
		SoftdetailActivity again = open(1);
		ImageButton kept = (ImageButton) again.findViewById(R.id.softdetail_imagebtn_collect);
		assertEquals(R.drawable.edu_softdetail_collect_hover, shadowOf(kept.getDrawable()).getCreatedFromResId());
		kept.performClick();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.edu_softdetail_collect_normal, shadowOf(kept.getDrawable()).getCreatedFromResId());
		// After the only collected app is removed, the collect list reads back as null rather than
		// as an empty list.
		assertEquals(null, CollectManager.getListData(again));
	}

	@Test
	public void reportNeedsContentAndPostsTheFlagsAndText() throws Exception {
		SoftdetailActivity detail = open(0);
		detail.findViewById(R.id.softdetail_temp_button_jubao).performClick();
		ComplaintActivity report = (ComplaintActivity) AppDriver.start(shadowOf(detail).getNextStartedActivity());
		assertEquals("识字乐园", text(report, R.id.appname_jubao));
		Button send = (Button) report.findViewById(R.id.up_button);
		// Sending needs both a ticked reason and text. With neither it toasts the empty-content
		// message, and with only the checkbox it asks for a description.
		send.performClick();
		assertEquals("举报内容不能为空！", ShadowToast.getTextOfLatestToast());
		((CheckBox) report.findViewById(R.id.checkBox_eyikoufei)).setChecked(true);
		send.performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请您描述你所举报的具体内容"));
		// Nothing reaches the complaints list until text is entered as well.
		List<Map<String, String>> complaints = Store.up().complaints;
		assertEquals(0, complaints.size());

		((EditText) report.findViewById(R.id.other_edittext)).setText("偷偷收费，电话123");
		send.performClick();
		// The post is asynchronous, so the wait covers both the screen finishing and the complaint
		// arriving.
		assertTrue(AppDriver.waitFor(() -> report.isFinishing() && complaints.size() == 1));
		assertTrue(AppDriver.waitFor(() -> "提交成功！感谢您的反馈，我们将核实后作出处理！".equals(ShadowToast.getTextOfLatestToast())));
		// The posted fields carry the app id "1", the entered text, and each checkbox as "true" or
		// "false"; only the ticked one is "true".
		Map<String, String> sent = complaints.get(0);
		assertEquals("1", sent.get("id"));
		assertEquals("偷偷收费，电话123", sent.get("details"));
		assertEquals("true", sent.get("ct_Viciousness"));
		assertEquals("false", sent.get("ct_RightCopyright"));
		assertEquals("false", sent.get("ct_PornographicOrViolence"));
	}

	/**
	 * True only once the saved file exists and matches the reference copy byte for byte, so it can
	 * be polled inside waitFor. IOException is rethrown unchecked because lambdas passed to
	 * waitFor cannot throw checked exceptions.
	 */
	static boolean downloaded(String file) {
		try {
			File got = new File(DownLoadManager.getEduDownPath(), file);
			return got.isFile() && Arrays.equals(Files.readAllBytes(new File("target/store-files", file).toPath()), Files.readAllBytes(got.toPath()));
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The install state the app keeps for a package: "false" downloaded, "true" installed. */
	static Object state(String packageName) {
		// The map is read from info.state under the app store path. A missing or unreadable file
		// gives null for every package.
		Map<?, ?> states = (Map<?, ?>) DownLoadManager.getData(RuntimeEnvironment.getApplication(), DownLoadManager.getEduAppStorePath() + "/info.state");
		return states == null ? null : states.get(packageName);
	}

	@Test
	public void versionHistoryListsVersionsAndDownloadsOne() {
		SoftdetailActivity detail = open(0);
		detail.findViewById(R.id.softdetail_layout_history).performClick();
		SoftdetailHistory history = (SoftdetailHistory) AppDriver.start(shadowOf(detail).getNextStartedActivity());
		assertEquals("识字乐园", text(history, R.id.softdetail_history_APP_name));
		ListView list = (ListView) history.findViewById(R.id.softdetail_listView_history);
		// Two rows must be both in the adapter and attached as children before child views are
		// read.
		assertTrue(AppDriver.waitFor(() -> rows(list) == 2 && list.getChildCount() == 2));
		assertEquals("识字乐园 0.1", ListsTest.name(list, 0));
		assertEquals("2014-02-01", ((TextView) list.getChildAt(1).findViewById(R.id.temp_history_info_time)).getText().toString());
		// The first row's button starts a download. It ends with app1_v2.apk saved and the package
		// marked "false" (downloaded, not installed).
		list.getChildAt(0).findViewById(R.id.temp_history_info_button).performClick();
		assertEquals("正在加速下载中...", ShadowToast.getTextOfLatestToast());
		assertTrue(AppDriver.waitFor(() -> downloaded("app1_v2.apk") && "false".equals(state("com.example.edu.app1"))));
	}

	@Test
	public void installButtonFollowsTheDownloadAndInstall() {
		// launch() is used so the controller stays available for the pause and resume below.
		ActivityController<? extends Activity> shown = launch(0);
		SoftdetailActivity detail = loaded((SoftdetailActivity) shown.get());
		Button install = (Button) detail.findViewById(R.id.softdetail_app_btn_install);
		install.performClick();
		// The label moves from "下载中" to a percentage and then to "安装" once the whole file is
		// saved.
		assertEquals("下载中", install.getText().toString());
		assertTrue(AppDriver.waitFor(() -> install.getText().toString().endsWith("%")));
		assertTrue(AppDriver.waitFor(() -> "安装".equals(install.getText().toString())));
		assertTrue(downloaded("app1.apk"));

		// Clicking "安装" starts an ACTION_VIEW intent whose data path is the downloaded APK.
		install.performClick();
		Intent installer = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(new File(DownLoadManager.getEduDownPath(), "app1.apk").getPath(), installer.getData().getPath());
		AppDriver.install("com.example.edu.app1");
		// The label is refreshed on resume, so after the package is installed a pause and resume
		// turns it to "打开". Clicking it then launches that package.
		shown.pause().resume();
		assertEquals("打开", install.getText().toString());
		install.performClick();
		assertEquals("com.example.edu.app1", shadowOf(detail).getNextStartedActivity().getComponent().getPackageName());
	}
}
