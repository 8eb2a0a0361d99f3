package com.zentaria.foxappstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentaria.foxappstore.softdetail.JinXiangJiangActivity;
import com.zentaria.foxappstore.softdetail.SoftdetailActivity;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ListsTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.mountStorage();
		Store.up();
	}

	@After
	public void tearDown() {
		Store.down();
	}

	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static String name(ListView list, int row) {
		return (String) ((Map<?, ?>) list.getAdapter().getItem(row + list.getHeaderViewsCount())).get("name");
	}

	/** Scrolls to the end and lets the list stop there, as a finger would. */
	static void scrollToEnd(ListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
		AppDriver.idleFor(100);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppDriver.idleFor(2000);
	}

	static View tab(ViewPageActivity main, int tab) {
		return ((FragmentAdapter) ((ViewPager) main.findViewById(R.id.viewpager_row_line)).getAdapter()).getItem(tab).getView();
	}

	@Test
	public void featuredTabShowsPostersTopicsAndPagesTheList() {
		ViewPageActivity main = Robolectric.buildActivity(ViewPageActivity.class).setup().get();
		View page = tab(main, 0);
		ListView list = (ListView) page.findViewById(R.id.pageview_listView);
		assertTrue(AppDriver.waitFor(() -> rows(list) == 10));
		assertEquals(View.GONE, page.findViewById(R.id.pageview_layout_progressbar).getVisibility());
		assertEquals("识字乐园", name(list, 0));
		View firstRow = list.getChildAt(list.getHeaderViewsCount());
		assertEquals("识字乐园", ((TextView) firstRow.findViewById(R.id.temp_textView_appName)).getText().toString());
		assertTrue(AppDriver.waitFor(() -> ((ImageView) firstRow.findViewById(R.id.temp_imageView_icon)).getDrawable() instanceof BitmapDrawable));

		GuideGallery_New gallery = (GuideGallery_New) AppDriver.find(list, GuideGallery_New.class);
		assertTrue(AppDriver.waitFor(() -> gallery.getChildCount() > 0 && ((ImageView) gallery.getChildAt(0)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) gallery.getChildAt(0)).getDrawable()).getBitmap().getWidth() == 300));
		GridView topics = (GridView) list.findViewById(R.id.extract_gridview_picture);
		assertEquals(6, topics.getAdapter().getCount());
		topics.performItemClick(topics.getChildAt(1), 1, 1);
		Intent topic = shadowOf(main).getNextStartedActivity();
		assertEquals(JinXiangJiangActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(2, topic.getIntExtra("id", 0));

		scrollToEnd(list);
		assertTrue(AppDriver.waitFor(() -> rows(list) == 20));
		scrollToEnd(list);
		assertTrue(AppDriver.waitFor(() -> rows(list) == 25));
		scrollToEnd(list);
		assertEquals(View.VISIBLE, list.findViewById(R.id.over).getVisibility());
		assertEquals(25, rows(list));

		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(SoftdetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("id", 0));
		assertEquals("下载", detail.getStringExtra("appState"));
	}
}
