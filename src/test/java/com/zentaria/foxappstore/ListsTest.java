/*
 * Exercises the main pager's featured, ranking and category tabs, the topic screens and search
 * under Robolectric. Each test starts a screen through AppDriver, polls until rows arrive from the
 * Store server, then acts on views and reads the Intent the activity started. Store.down and
 * Store.up switch the server between failing and answering. That lets the tests watch the saved
 * first page, the refresh strip and paging recover. The static helpers reduce a ListView or the
 * pager to the data rows, map entries and fragment views the assertions need.
 */
package com.zentaria.foxappstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentaria.foxappstore.softdetail.JinXiangJiangActivity;
import com.zentaria.foxappstore.softdetail.SoftdetailActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ListsTest extends StoreScreens {

	/**
	 * Counts data rows only: the adapter count includes header and footer views, so a list holding
	 * 10 items with one gallery header and one loading footer reports 12 - 1 - 1 = 10. It returns
	 * 0 while no adapter is set, so waitFor can poll before the first page lands.
	 */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * The row counts from the first data row, so it is shifted past the header views before
	 * getItem. Each item is a Map, and its "name" entry is the label shown on the row.
	 */
	static String name(ListView list, int row) {
		return (String) ((Map<?, ?>) list.getAdapter().getItem(row + list.getHeaderViewsCount())).get("name");
	}

	/** Scrolls to the end and lets the list stop there, as a finger would. */
	static void scrollToEnd(ListView list) {
		// The last adapter position includes footers, so selecting it brings the list's very end
		// on screen; the short idle lets layout run before the scroll listener is called.
		list.setSelection(list.getAdapter().getCount() - 1);
		AppDriver.idleFor(100);
		// Robolectric does no flinging, so the idle scroll state is delivered by hand to the
		// listener the list has registered, which is what makes the screen ask for the next page.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppDriver.idleFor(2000);
	}

	/**
	 * The pager's adapter is a FragmentAdapter, and getItem(tab) returns the fragment at that
	 * index. Its root view exists only after the activity has been shown, so call this only after
	 * AppDriver.show or shown.
	 */
	static View tab(ViewPageActivity main, int tab) {
		return ((FragmentAdapter) ((ViewPager) main.findViewById(R.id.viewpager_row_line)).getAdapter()).getItem(tab).getView();
	}

	@Test
	public void featuredTabShowsPostersTopicsAndPagesTheList() {
		ViewPageActivity main = AppDriver.show(ViewPageActivity.class);
		View page = tab(main, 0);
		ListView list = (ListView) page.findViewById(R.id.pageview_listView);
		// The first page holds 10 rows; the progress bar is checked only after they arrive.
		assertTrue(AppDriver.waitFor(() -> rows(list) == 10));
		assertEquals(View.GONE, page.findViewById(R.id.pageview_layout_progressbar).getVisibility());
		assertEquals("识字乐园", name(list, 0));
		// getChildAt takes a visible child index and the headers occupy the first children, so
		// adding the header count picks the first data row's view.
		View firstRow = list.getChildAt(list.getHeaderViewsCount());
		assertEquals("识字乐园", ((TextView) firstRow.findViewById(R.id.temp_textView_appName)).getText().toString());
		// Icons load after the rows, so the drawable is polled until it becomes a BitmapDrawable.
		assertTrue(AppDriver.waitFor(() -> ((ImageView) firstRow.findViewById(R.id.temp_imageView_icon)).getDrawable() instanceof BitmapDrawable));

		// The poster gallery sits inside a list header, so it is found by walking the list's view
		// tree rather than by id.
		GuideGallery_New gallery = (GuideGallery_New) AppDriver.find(list, GuideGallery_New.class);
		assertTrue(AppDriver.waitFor(() -> gallery.getChildCount() > 0 && ((ImageView) gallery.getChildAt(0)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) gallery.getChildAt(0)).getDrawable()).getBitmap().getWidth() == 300));
		GridView topics = (GridView) list.findViewById(R.id.extract_gridview_picture);
		assertEquals(6, topics.getAdapter().getCount());
		// getNextStartedActivity pops Robolectric's queue of started Intents, so each later read
		// sees only starts made after the previous read.
		topics.performItemClick(topics.getChildAt(1), 1, 1);
		Intent topic = shadowOf(main).getNextStartedActivity();
		assertEquals(JinXiangJiangActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(2, topic.getIntExtra("id", 0));

		// Paging with 25 items in all: the first scroll adds 10 (rows 20), the second adds the
		// last 5 (rows 25), and the third fetches nothing but shows the "over" marker while the
		// count stays 25.
		scrollToEnd(list);
		assertTrue(AppDriver.waitFor(() -> rows(list) == 20));
		scrollToEnd(list);
		assertTrue(AppDriver.waitFor(() -> rows(list) == 25));
		scrollToEnd(list);
		assertEquals(View.VISIBLE, list.findViewById(R.id.over).getVisibility());
		assertEquals(25, rows(list));

		// The position passed counts header views too; the Intent is expected to carry the id of
		// the row at that adapter position and the row's state label.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(SoftdetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("id", 0));
		assertEquals("下载", detail.getStringExtra("appState"));
	}

	@Test
	public void rankingTabListsByDownloadCountAndPages() {
		ViewPageActivity main = AppDriver.show(ViewPageActivity.class);
		ListView list = (ListView) tab(main, 1).findViewById(R.id.pageview_listView);
		assertTrue(AppDriver.waitFor(() -> rows(list) == 10));
		// The first ten adapter positions are read without a header offset, and each
		// downloadCount, stored as a String, must not exceed the one before. Starting from
		// Integer.MAX_VALUE lets the first row pass; for example 900, 900, 850 passes because
		// equal counts are allowed.
		int previous = Integer.MAX_VALUE;
		for (int row = 0; row < 10; row++) {
			int count = Integer.parseInt((String) ((Map<?, ?>) list.getAdapter().getItem(row)).get("downloadCount"));
			assertTrue(count <= previous);
			previous = count;
		}
		scrollToEnd(list);
		assertTrue(AppDriver.waitFor(() -> rows(list) == 20));
		scrollToEnd(list);
		assertTrue(AppDriver.waitFor(() -> rows(list) == 25));
		scrollToEnd(list);
		// The ranking list marks its end with list_over, not the over view the featured tab uses.
		assertEquals(View.VISIBLE, list.findViewById(R.id.list_over).getVisibility());
	}

	@Test
	public void afterAFailedRequestTheSavedFirstPageShowsAndRetryReloads() throws Exception {
		// A first screen loads both tabs fully while the server answers. It is then stopped but
		// not destroyed, before the server goes down.
		org.robolectric.android.controller.ActivityController<ViewPageActivity> first = AppDriver.shown(Robolectric.buildActivity(ViewPageActivity.class));
		for (int tab = 0; tab < 2; tab++) {
			ListView list = (ListView) tab(first.get(), tab).findViewById(R.id.pageview_listView);
			assertTrue(AppDriver.waitFor(() -> rows(list) == 10));
		}
		first.pause().stop();
		Store.down();
		// A failure answered after the screen is gone, before any page came.
		org.robolectric.android.controller.ActivityController<ViewPageActivity> left = AppDriver.shown(Robolectric.buildActivity(ViewPageActivity.class));
		FragmentAdapter pages = (FragmentAdapter) ((ViewPager) left.get().findViewById(R.id.viewpager_row_line)).getAdapter();
		// The second screen is destroyed before its fragments are reached. Their private fields
		// are reached by reflection: each dataList is emptied and a message is sent to its
		// handler.
		left.pause().stop().destroy();
		for (int tab = 0; tab < 2; tab++) {
			org.robolectric.util.ReflectionHelpers.setField(pages.getItem(tab), "dataList", new java.util.ArrayList<Map<String, Object>>());
			((android.os.Handler) org.robolectric.util.ReflectionHelpers.getField(pages.getItem(tab), "handler")).sendEmptyMessage(520);
		}
		// Idling runs the queued handler messages before the next screen is shown.
		AppDriver.idleFor(100);

		ViewPageActivity main = AppDriver.show(ViewPageActivity.class);
		for (int tab = 0; tab < 2; tab++) {
			View page = tab(main, tab);
			ListView list = (ListView) page.findViewById(R.id.pageview_listView);
			// With the server down, each tab shows the refresh strip yet still lists the 10 saved
			// rows. It has no footer, because there is no paging to continue.
			assertTrue(AppDriver.waitFor(() -> page.findViewById(R.id.pageview_layout_refush).getVisibility() == View.VISIBLE));
			assertEquals(10, rows(list));
			assertEquals(0, list.getFooterViewsCount());
		}
		Store.up();
		for (int tab = 0; tab < 2; tab++) {
			View page = tab(main, tab);
			// The click hides the strip at once, synchronously; the reload then brings back the
			// loading footer alongside 10 rows.
			page.findViewById(R.id.pageview_layout_refush).performClick();
			assertEquals(View.GONE, page.findViewById(R.id.pageview_layout_refush).getVisibility());
			ListView list = (ListView) page.findViewById(R.id.pageview_listView);
			assertTrue(AppDriver.waitFor(() -> list.getFooterViewsCount() == 1 && rows(list) == 10));
		}
	}

	/**
	 * Unlike name, the position here is a raw adapter position, headers included.
	 */
	@SuppressWarnings("unchecked")
	static String packageAt(ListView list, int position) {
		return (String) ((Map<String, Object>) list.getAdapter().getItem(position)).get("packageName");
	}

	/**
	 * Writes a one-entry state map to info.state under the store path, then sets the
	 * AppInstallReceiver static flags. The screen reads these when it resumes, which is why each
	 * call below is followed by pause().resume().
	 */
	static void uninstalled(String packageName, String state) {
		java.util.Map<String, Object> states = new java.util.HashMap<String, Object>();
		states.put(packageName, state);
		com.zentaria.foxappstoreHelper.DownLoadManager.saveData(states, com.zentaria.foxappstoreHelper.DownLoadManager.getEduAppStorePath() + "/info.state");
		com.zentaria.foxappstoreHelper.AppInstallReceiver.isUninstall = true;
		com.zentaria.foxappstoreHelper.AppInstallReceiver.uninstallPackageName = packageName;
	}

	@Test
	public void featuredAndRankingRowsFollowAnUninstallWhereverTheListStands() {
		org.robolectric.android.controller.ActivityController<ViewPageActivity> shown = AppDriver.shown(Robolectric.buildActivity(ViewPageActivity.class));
		ViewPageActivity main = shown.get();
		ListView featured = (ListView) tab(main, 0).findViewById(R.id.pageview_listView);
		assertTrue(AppDriver.waitFor(() -> rows(featured) == 10));
		// The first row below the screen has no view to relabel.
		uninstalled(packageAt(featured, featured.getLastVisiblePosition() + 1), "false");
		shown.pause().resume();
		// Scrolled past the header, the top row is the first one checked.
		featured.setSelection(3);
		AppDriver.idleFor(100);
		// After setSelection(3), position 3 is the first visible child, so getChildAt(0) below is
		// that row's view and its install button must show the install label.
		uninstalled(packageAt(featured, 3), "false");
		shown.pause().resume();
		assertEquals("安装", ((android.widget.Button) featured.getChildAt(0).findViewById(R.id.temp_button_install)).getText().toString());

		((ViewPager) main.findViewById(R.id.viewpager_row_line)).setCurrentItem(1, false);
		ListView ranking = (ListView) tab(main, 1).findViewById(R.id.pageview_listView);
		assertTrue(AppDriver.waitFor(() -> rows(ranking) == 10));
		ranking.setSelection(ranking.getAdapter().getCount() - 1);
		AppDriver.idleFor(100);
		// The package is not in either list, and position 20 lies past the 10 loaded rows.
		// Resuming must leave the ranking list unchanged at 10 rows.
		uninstalled("com.example.none", "false");
		// A download button pressed on a longer list elsewhere.
		com.zentaria.foxappstoreHelper.ListViewAdapter.chosePackageName = "com.example.none";
		com.zentaria.foxappstoreHelper.ListViewAdapter.buttonInstallPosition = 20;
		shown.pause().resume();
		assertEquals(10, rows(ranking));
	}

	@Test
	public void categoryTabOpensASubCategorysPagedList() throws Exception {
		ViewPageActivity main = AppDriver.show(ViewPageActivity.class);
		ExpandableListView groups = (ExpandableListView) tab(main, 2).findViewById(R.id.classfity_expandablelistview_appstore);
		assertTrue(AppDriver.waitFor(() -> groups.getExpandableListAdapter() != null));
		assertEquals(4, groups.getExpandableListAdapter().getGroupCount());
		// getGroupView and getChildView build views straight from the adapter with no convertView,
		// so labels and counts can be read without expanding the group. Group 1 is expected to
		// read 16, and its child 0 to read 12.
		View second = groups.getExpandableListAdapter().getGroupView(1, false, null, groups);
		assertEquals("小学", ((TextView) second.findViewById(R.id.classfity_expandlistview_text_appclassfity)).getText().toString());
		assertEquals("16", ((TextView) second.findViewById(R.id.classfity_expandlistview_text_appclassfitycount)).getText().toString());
		View child = groups.getExpandableListAdapter().getChildView(1, 0, false, null, groups);
		assertEquals("语文", ((TextView) child.findViewById(R.id.classfity_listview_text_appclassfity_particulars)).getText().toString());
		assertEquals("12", ((TextView) child.findViewById(R.id.classfity_listview_text_appclassfitycount_particulars)).getText().toString());
		groups.expandGroup(1);
		AppDriver.idleFor(100);
		// The click needs the flat list position of child 0 of group 1, which exists only once the
		// group is expanded. The Intent carries gridId and childId as Strings.
		assertTrue(groups.performItemClick(child, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0));
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(AppClassfityActivtiy.class.getName(), open.getComponent().getClassName());
		assertEquals("2", open.getStringExtra("gridId"));
		assertEquals("21", open.getStringExtra("childId"));

		AppClassfityActivtiy apps = (AppClassfityActivtiy) AppDriver.start(open);
		assertEquals("小学", ((TextView) apps.findViewById(R.id.textview_classfity_stair)).getText().toString());
		assertEquals("语文", ((TextView) apps.findViewById(R.id.textview_classfity_secondary)).getText().toString());
		ListView list = (ListView) apps.findViewById(R.id.listview_classfity_show);
		assertTrue(AppDriver.waitFor(() -> rows(list) == 10));
		// A failed page 2, then the refresh: page 1 again, and the next page is page 2.
		Store.down();
		scrollToEnd(list);
		assertTrue(AppDriver.waitFor(() -> apps.findViewById(R.id.pageview_layout_refush_classfity).getVisibility() == View.VISIBLE));
		Store.up();
		// The old adapter is kept, so the wait below can tell that the refresh installed a new one
		// rather than counting the old rows.
		Object failed = list.getAdapter();
		apps.findViewById(R.id.pageview_layout_refush_classfity).performClick();
		assertTrue(AppDriver.waitFor(() -> list.getAdapter() != failed && rows(list) == 10));
		scrollToEnd(list);
		// This sub-category holds 12 items: one page of 10, then 2, then the end marker.
		assertTrue(AppDriver.waitFor(() -> rows(list) == 12));
		scrollToEnd(list);
		assertEquals(View.VISIBLE, list.findViewById(R.id.over).getVisibility());

		// A fresh start with the server down fails on its first load and shows the refresh strip.
		Store.down();
		AppClassfityActivtiy offline = (AppClassfityActivtiy) AppDriver.start(open);
		assertTrue(AppDriver.waitFor(() -> offline.findViewById(R.id.pageview_layout_refush_classfity).getVisibility() == View.VISIBLE));
	}

	@Test
	public void hotTopicsAndATopicsPage() {
		HotSubjectActivty hot = AppDriver.show(HotSubjectActivty.class);
		GridView grid = (GridView) hot.findViewById(R.id.gridview_subject);
		assertTrue(AppDriver.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 7));
		// Tile position 2 is expected to open the topic with id 3, which lists 4 apps.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		Intent open = shadowOf(hot).getNextStartedActivity();
		assertEquals(3, open.getIntExtra("id", 0));

		JinXiangJiangActivity topic = (JinXiangJiangActivity) AppDriver.start(open);
		ListView list = (ListView) topic.findViewById(R.id.listview_bbc);
		assertTrue(AppDriver.waitFor(() -> rows(list) == 4));
		assertEquals("专题3", ((TextView) topic.findViewById(R.id.jinxiangjiang_text_name)).getText().toString());
		assertTrue(((TextView) topic.findViewById(R.id.jinxiangjiang_textview_text)).getText().toString().startsWith("专题3："));
		assertEquals("英语单词王", name(list, 0));
		topic.findViewById(R.id.jinxiangjin_btn_more).performClick();
		assertEquals(HotSubjectActivty.class.getName(), shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchListsMatchesKeepsHistoryAndClearsIt() {
		SearchActivity search = AppDriver.show(SearchActivity.class);
		ListView found = (ListView) search.findViewById(R.id.lv);
		search.onQueryTextSubmit("词典");
		// The query matches 2 apps; a tap on the first opens the detail screen.
		assertTrue(AppDriver.waitFor(() -> rows(found) == 2));
		assertEquals("汉英词典", name(found, 0));
		found.performItemClick(found.getChildAt(0), 0, 0);
		assertEquals(SoftdetailActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

		search.onQueryTextSubmit("没有这个");
		assertTrue(AppDriver.waitFor(() -> search.findViewById(R.id.tv_prompt).getVisibility() == View.VISIBLE));
		// Three submissions leave two history entries: the repeated query is not stored twice, and
		// 没有这个 is expected first.
		search.onQueryTextSubmit("词典");
		AppDriver.waitFor(() -> rows(found) == 2);

		// An empty query text brings up the history list in place of results.
		search.onQueryTextChange("");
		ListView history = (ListView) search.findViewById(R.id.lv_history);
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("没有这个", ((Map<?, ?>) history.getAdapter().getItem(0)).get("SearchHistory"));
		assertEquals("词典", ((Map<?, ?>) history.getAdapter().getItem(1)).get("SearchHistory"));
		// Tapping a history entry reruns that query, which shows the no-match prompt again.
		history.performItemClick(history.getChildAt(0), 0, 0);
		assertTrue(AppDriver.waitFor(() -> search.findViewById(R.id.tv_prompt).getVisibility() == View.VISIBLE));
		search.onQueryTextChange("");
		// The clear control is taken from a freshly built row view. Clicking it removes only that
		// entry and leaves the other.
		history.getAdapter().getView(0, null, history).findViewById(R.id.layout_clear).performClick();
		assertEquals(1, history.getAdapter().getCount());
		assertEquals("词典", ((Map<?, ?>) history.getAdapter().getItem(0)).get("SearchHistory"));

		TextView clearAll = (TextView) search.findViewById(R.id.tv_clear);
		assertEquals("清除全部历史记录", clearAll.getText().toString());
		clearAll.performClick();
		// Clearing everything asks first; only the positive button of the latest dialog clears,
		// and the label then reads 没有历史记录.
		android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idleFor(100);
		search.onQueryTextChange("");
		assertEquals("没有历史记录", clearAll.getText().toString());
	}
}
