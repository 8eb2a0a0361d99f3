package com.zentaria.foxappstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentaria.foxappstore.softdetail.SoftdetailActivity;
import com.zentaria.foxappstoreHelper.DatabaseUtil;
import com.zentaria.foxappstoreHelper.DownLoadManager;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class DownloadTest {

	@Before
	public void setUp() throws Exception {
		AppDriver.device();
		Store.up();
	}

	@After
	public void tearDown() {
		Store.down();
	}

	static ListView featured(ViewPageActivity main) {
		ListView list = (ListView) ListsTest.tab(main, 0).findViewById(R.id.pageview_listView);
		assertTrue(AppDriver.waitFor(() -> list.getChildCount() > 3));
		return list;
	}

	/** The install button of a featured row. */
	static Button button(ListView list, int row) {
		return (Button) list.getChildAt(row + 1).findViewById(R.id.temp_button_install);
	}

	static String label(Button button) {
		return button.getText().toString();
	}

	@Test
	public void downloadingFromARowShowsItsProgressThereAndOnTheDetail() {
		ViewPageActivity main = AppDriver.show(ViewPageActivity.class);
		ListView list = featured(main);
		Button download = button(list, 0);
		View bar = list.getChildAt(1).findViewById(R.id.temp_progressBar_rate);
		assertEquals("下载", label(download));
		download.performClick();
		assertTrue(AppDriver.waitFor(() -> "暂停".equals(label(download)) && bar.getVisibility() == View.VISIBLE
				&& (Integer) ReflectionHelpers.getField(bar, "progress") > 0));

		list.performItemClick(list.getChildAt(1), 1, 1);
		SoftdetailActivity detail = DetailTest.loaded((SoftdetailActivity) AppDriver.start(AppDriver.nextStarted(main)));
		Button install = (Button) detail.findViewById(R.id.softdetail_app_btn_install);
		assertTrue(AppDriver.waitFor(() -> label(install).endsWith("%")));
		assertTrue(AppDriver.waitFor(() -> "安装".equals(label(download)) && "安装".equals(label(install))));
		assertEquals(View.GONE, bar.getVisibility());
		assertTrue(DetailTest.downloaded("app1.apk"));
		assertEquals("false", DetailTest.state("com.example.edu.app1"));
	}

	@Test
	public void aPausedDownloadContinuesFromItsSavedOffset() {
		ViewPageActivity main = AppDriver.show(ViewPageActivity.class);
		Button download = button(featured(main), 1);
		download.performClick();
		assertTrue(AppDriver.waitFor(() -> "暂停".equals(label(download))));
		download.performClick();
		assertTrue(AppDriver.waitFor(() -> "继续".equals(label(download))));
		AppDriver.sleep(500);
		int saved = new DatabaseUtil(main).query(2).getDownloadLength();
		assertTrue(saved > 0 && saved < new File("target/store-files/app2.apk").length());
		AppDriver.sleep(500);
		assertEquals(saved, new DatabaseUtil(main).query(2).getDownloadLength());
		download.performClick();
		assertTrue(AppDriver.waitFor(() -> "安装".equals(label(download))));
		assertTrue(DetailTest.downloaded("app2.apk"));
	}

	static void setIcon(String packageName) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(packageName,
				new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void downloadManagerPausesAndStartsAllListsFinishedPackagesAndDeletesOne() {
		ViewPageActivity main = AppDriver.show(ViewPageActivity.class);
		ListView list = featured(main);
		button(list, 0).performClick();
		button(list, 1).performClick();
		assertTrue(AppDriver.waitFor(() -> "暂停".equals(label(button(list, 0))) && "暂停".equals(label(button(list, 1)))));
		ListsTest.tab(main, 3).findViewById(R.id.layout_dowload).performClick();
		DowloadActivtiy manager = (DowloadActivtiy) AppDriver.start(AppDriver.nextStarted(main));
		assertEquals("2", DetailTest.text(manager, R.id.tv_softnumber));
		ListView downloading = (ListView) manager.findViewById(R.id.pageview_listView1);
		assertEquals(2, downloading.getChildCount());
		assertEquals("识字乐园", ((TextView) downloading.getChildAt(0).findViewById(R.id.temp_textView_download_appName)).getText().toString());

		Button all = (Button) manager.findViewById(R.id.btn_start);
		all.performClick();
		assertEquals("全部开始", label(all));
		assertTrue(AppDriver.waitFor(() -> "继续".equals(label(button(list, 0))) && "继续".equals(label(button(list, 1)))));
		all.performClick();
		assertEquals("全部暂停", label(all));
		assertTrue(AppDriver.waitFor(() -> "安装".equals(label(button(list, 0))) && "安装".equals(label(button(list, 1)))));
		assertTrue(DetailTest.downloaded("app1.apk") && DetailTest.downloaded("app2.apk"));

		setIcon("com.example.edu.app1");
		setIcon("com.example.edu.app2");
		((ViewPager) manager.findViewById(R.id.viewpager_download_main)).setCurrentItem(1);
		AppDriver.idleFor(100);
		assertEquals("2", DetailTest.text(manager, R.id.tv_finishnumber));
		ListView finished = (ListView) manager.findViewById(R.id.pageview_listView2);
		assertEquals(2, finished.getChildCount());
		int first = "识字乐园".equals(((TextView) finished.getChildAt(0).findViewById(R.id.temp_textView_finish_appName)).getText().toString()) ? 0 : 1;
		View row = finished.getChildAt(first);
		assertEquals("0.00M", ((TextView) row.findViewById(R.id.temp_textView_finish_length)).getText().toString());
		assertTrue(((ImageView) row.findViewById(R.id.temp_imageView_finish_icon)).getDrawable() instanceof BitmapDrawable);
		assertEquals("安装", ((Button) row.findViewById(R.id.button_down_isinstall)).getText().toString());

		finished.getOnItemLongClickListener().onItemLongClick(finished, row, first, first);
		android.app.Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否删除: 识字乐园的安装包？", ((TextView) ask.findViewById(R.id.text_userset_netcheck_info)).getText().toString());
		ask.findViewById(R.id.button_network_netcheck_sure).performClick();
		AppDriver.idleFor(100);
		assertFalse(new File(DownLoadManager.getEduDownPath(), "app1.apk").exists());
		assertEquals("1", DetailTest.text(manager, R.id.tv_finishnumber));
		assertEquals(1, finished.getChildCount());
		assertEquals(null, DetailTest.state("com.example.edu.app1"));
		assertEquals("false", DetailTest.state("com.example.edu.app2"));
	}
}
