package com.zentaria.foxappstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartTest {

	@Before
	public void setUp() {
		AppDriver.device();
		Store.down();
	}

	private static void drag(View view, float fromX, float toX) {
		long down = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, toX, y, 0));
		AppDriver.idleFor(1000);
	}

	private static KeyEvent back() {
		return new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
	}

	@Test
	public void firstStartShowsTheIntroThenTheMainScreenLaterStartsGoStraightToIt() {
		Activity splash = AppDriver.show(StartActivity.class);
		assertEquals("V1.0", ((TextView) splash.findViewById(R.id.start_textview_versionname)).getText().toString());
		Intent next = AppDriver.nextStarted(splash);
		assertEquals(RecommendActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(AppDriver.waitFor(splash::isFinishing));

		Activity intro = AppDriver.start(next);
		ViewPager pager = (ViewPager) intro.findViewById(R.id.viewpager_main);
		assertEquals(3, pager.getAdapter().getCount());
		drag(pager, 300, 60);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(null, shadowOf(intro).peekNextStartedActivity());
		pager.setCurrentItem(2, false);
		drag(pager, 300, 60);
		assertEquals(ViewPageActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(intro.isFinishing());

		Activity introAgain = AppDriver.show(RecommendActivity.class);
		introAgain.onKeyDown(KeyEvent.KEYCODE_BACK, back());
		assertEquals(ViewPageActivity.class.getName(), shadowOf(introAgain).getNextStartedActivity().getComponent().getClassName());
		assertTrue(introAgain.isFinishing());

		Activity laterSplash = AppDriver.show(StartActivity.class);
		assertEquals(ViewPageActivity.class.getName(), AppDriver.nextStarted(laterSplash).getComponent().getClassName());
	}

	@Test
	public void mainScreenSwitchesTabsOpensSearchAndMenuAndLeavesOnTheSecondBack() {
		ViewPageActivity main = AppDriver.show(ViewPageActivity.class);
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager_row_line);
		LinearLayout indicator = (LinearLayout) main.findViewById(R.id.layout_trh);
		assertEquals(4, indicator.getChildCount());
		drag(pager, 300, 40);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(shadowOf(indicator.getChildAt(1).getBackground()).getCreatedFromResId(), R.drawable.class_type_line_focused);
		int[] buttons = { R.id.main_btu_competitive, R.id.main_btu_ranking, R.id.main_btu_category, R.id.main_btu_my };
		for (int tab = 3; tab >= 0; tab--) {
			main.findViewById(buttons[tab]).performClick();
			AppDriver.idleFor(1000);
			assertEquals(tab, pager.getCurrentItem());
			assertEquals(4, indicator.getChildCount());
			assertEquals(shadowOf(indicator.getChildAt(tab).getBackground()).getCreatedFromResId(), R.drawable.class_type_line_focused);
		}

		main.findViewById(R.id.pageview_search).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.btn_menu_popwindow_main).performClick();
		assertTrue(shadowOf(main.getApplication()).getLatestPopupWindow().isShowing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, back());
		assertEquals("再按一次，安全退出教育应用宝", ShadowToast.getTextOfLatestToast());
		AppDriver.idleFor(2100);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back());
		assertEquals(null, shadowOf(main).peekNextStartedActivity());
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back());
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void withoutTheServerEachTabShowsItsRetryPanel() {
		ViewPageActivity main = AppDriver.show(ViewPageActivity.class);
		assertTrue(AppDriver.waitFor(() -> main.findViewById(R.id.pageview_expandlayout_refush).getVisibility() == View.VISIBLE));
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager_row_line);
		for (int tab = 0; tab < 2; tab++) {
			View page = ((FragmentAdapter) pager.getAdapter()).getItem(tab).getView();
			assertTrue(AppDriver.waitFor(() -> page.findViewById(R.id.pageview_layout_refush).getVisibility() == View.VISIBLE));
			assertEquals(View.VISIBLE, page.findViewById(R.id.pageview_layout_progressbar).getVisibility());
			assertEquals(View.GONE, ((ListView) page.findViewById(R.id.pageview_listView)).getVisibility());
		}
		assertEquals(null, ((ExpandableListView) main.findViewById(R.id.classfity_expandablelistview_appstore)).getExpandableListAdapter());
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_software).getVisibility());
	}
}
