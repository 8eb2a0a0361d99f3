/*
 * Covers downloading and installing store apps from the featured list, the detail screen, the
 * download manager and my-software screen. It also runs the download helpers and adapters
 * directly. Featured rows are reached through featured and button, which account for the list's
 * offset of one. Progress is observed only through button labels, progress bars, saved files, the
 * DatabaseUtil offset and the info.state and edu.info files. Tests that pause and resume keep the
 * ActivityController, because label and state refreshes happen on resume.
 */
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
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class DownloadTest extends StoreScreens {

	/**
	 * Waiting for more than three children ensures featured rows 0 and 1 (children 1 and 2) are
	 * attached before any test reads their buttons.
	 */
	static ListView featured(ViewPageActivity main) {
		ListView list = (ListView) ListsTest.tab(main, 0).findViewById(R.id.pageview_listView);
		assertTrue(AppDriver.waitFor(() -> list.getChildCount() > 3));
		return list;
	}

	/** The install button of a featured row. */
	static Button button(ListView list, int row) {
		// Row n is list child n + 1, so button(list, 0) reads child 1.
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
		// The first click queues the download, showing "等待". A second click while waiting changes
		// nothing and leaves exactly one entry in downData.
		download.performClick();
		assertEquals("等待", label(download));
		download.performClick();
		assertEquals("等待", label(download));
		assertEquals(1, com.zentaria.foxappstoreHelper.DownloadStartWork.downData.size());
		// The bar's progress is read from its private field by reflection. It must be above zero
		// together with the "暂停" label.
		assertTrue(AppDriver.waitFor(() -> "暂停".equals(label(download)) && bar.getVisibility() == View.VISIBLE
				&& (Integer) ReflectionHelpers.getField(bar, "progress") > 0));

		// The detail opened mid-download shows the same download's progress as a percentage. Both
		// buttons then reach "安装", and the row's bar is hidden again.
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
		// Row 1 is app2, whose saved offset is read from DatabaseUtil under id 2.
		Button download = button(featured(main), 1);
		download.performClick();
		assertTrue(AppDriver.waitFor(() -> "暂停".equals(label(download))));
		download.performClick();
		assertTrue(AppDriver.waitFor(() -> "继续".equals(label(download))));
		// The first sleep lets the pause settle before the offset is read. The offset must be
		// partial, and it must be unchanged after a second sleep, proving no bytes are written
		// while paused.
		AppDriver.sleep(500);
		int saved = new DatabaseUtil(main).query(2).getDownloadLength();
		assertTrue(saved > 0 && saved < new File("target/store-files/app2.apk").length());
		AppDriver.sleep(500);
		assertEquals(saved, new DatabaseUtil(main).query(2).getDownloadLength());
		// Continuing must finish with a file identical to the reference, so the resumed bytes line
		// up with the saved offset.
		download.performClick();
		assertTrue(AppDriver.waitFor(() -> "安装".equals(label(download))));
		assertTrue(DetailTest.downloaded("app2.apk"));
	}

	@Test
	public void aDownloadBrokenByTheNetworkPausesAndContinues() throws Exception {
		ViewPageActivity main = AppDriver.show(ViewPageActivity.class);
		Button download = button(featured(main), 1);
		download.performClick();
		assertTrue(AppDriver.waitFor(() -> "暂停".equals(label(download))));
		// Store.down() mid-download turns the label to "继续" with no click. After Store.up(), one
		// click finishes the file.
		Store.down();
		assertTrue(AppDriver.waitFor(() -> "继续".equals(label(download))));
		Store.up();
		download.performClick();
		assertTrue(AppDriver.waitFor(() -> "安装".equals(label(download))));
		assertTrue(DetailTest.downloaded("app2.apk"));
	}

	/**
	 * Gives the package a 48 by 48 bitmap icon on the device's package manager.
	 */
	static void setIcon(String packageName) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(packageName,
				new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void downloadManagerPausesAndStartsAllListsFinishedPackagesAndDeletesOne() {
		// AppDriver.shown keeps the controller so the main screen can be paused and resumed at the
		// end.
		org.robolectric.android.controller.ActivityController<ViewPageActivity> shown = AppDriver.shown(org.robolectric.Robolectric.buildActivity(ViewPageActivity.class));
		ViewPageActivity main = shown.get();
		ListView list = featured(main);
		button(list, 0).performClick();
		button(list, 1).performClick();
		assertTrue(AppDriver.waitFor(() -> "暂停".equals(label(button(list, 0))) && "暂停".equals(label(button(list, 1)))));
		// Tab 3's download entry opens the manager, which counts and lists both running downloads,
		// with app1 first.
		ListsTest.tab(main, 3).findViewById(R.id.layout_dowload).performClick();
		DowloadActivtiy manager = (DowloadActivtiy) AppDriver.start(AppDriver.nextStarted(main));
		assertEquals("2", DetailTest.text(manager, R.id.tv_softnumber));
		ListView downloading = (ListView) manager.findViewById(R.id.pageview_listView1);
		assertEquals(2, downloading.getChildCount());
		assertEquals("识字乐园", ((TextView) downloading.getChildAt(0).findViewById(R.id.temp_textView_download_appName)).getText().toString());

		Button edit = (Button) manager.findViewById(R.id.btn_edit);
		edit.performClick();
		assertEquals("删除", label(edit));
		// The all button toggles. Its first click pauses everything and shows "全部开始", and both
		// featured rows then read "继续".
		Button all = (Button) manager.findViewById(R.id.btn_start);
		all.performClick();
		assertEquals("全部开始", label(all));
		assertTrue(AppDriver.waitFor(() -> "继续".equals(label(button(list, 0))) && "继续".equals(label(button(list, 1)))));
		// A paused row's own button continues it.
		Button row0 = (Button) downloading.getChildAt(0).findViewById(R.id.temp_button_download_install);
		assertTrue(AppDriver.waitFor(() -> "继续".equals(label(row0))));
		// The row's own button resumes just that download. The next all click starts the rest and
		// shows "全部暂停", after which both finish.
		row0.performClick();
		assertEquals("暂停", label(row0));
		all.performClick();
		assertEquals("全部暂停", label(all));
		assertTrue(AppDriver.waitFor(() -> "安装".equals(label(button(list, 0))) && "安装".equals(label(button(list, 1)))));
		assertTrue(DetailTest.downloaded("app1.apk") && DetailTest.downloaded("app2.apk"));

		// Before the test gives the device's bitmap icons: an APK's icon of another kind is listed too.
		assertEquals(2, DownLoadManager.getDownLoadPackage(manager).size());
		setIcon("com.example.edu.app1");
		setIcon("com.example.edu.app2");
		((ViewPager) manager.findViewById(R.id.viewpager_download_main)).setCurrentItem(1);
		ListView finished = (ListView) manager.findViewById(R.id.pageview_listView2);
		assertTrue(AppDriver.waitFor(() -> finished.getChildCount() == 2));
		assertEquals("2", DetailTest.text(manager, R.id.tv_finishnumber));
		// The order of finished rows is not fixed, so app1's row is found by its name, falling
		// back to row 1.
		int first = "识字乐园".equals(((TextView) finished.getChildAt(0).findViewById(R.id.temp_textView_finish_appName)).getText().toString()) ? 0 : 1;
		View row = finished.getChildAt(first);
		// The length is shown in M with two decimals.
		assertEquals("0.00M", ((TextView) row.findViewById(R.id.temp_textView_finish_length)).getText().toString());
		assertTrue(((ImageView) row.findViewById(R.id.temp_imageView_finish_icon)).getDrawable() instanceof BitmapDrawable);
		assertEquals("安装", ((Button) row.findViewById(R.id.button_down_isinstall)).getText().toString());

		// The long-click listener is called directly. Confirming the dialog deletes app1's APK and
		// removes its state, while app2 keeps "false".
		finished.getOnItemLongClickListener().onItemLongClick(finished, row, first, first);
		android.app.Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否删除: 识字乐园的安装包？", ((TextView) ask.findViewById(R.id.text_userset_netcheck_info)).getText().toString());
		ask.findViewById(R.id.button_network_netcheck_sure).performClick();
		assertTrue(AppDriver.waitFor(() -> finished.getChildCount() == 1));
		assertFalse(new File(DownLoadManager.getEduDownPath(), "app1.apk").exists());
		assertEquals("1", DetailTest.text(manager, R.id.tv_finishnumber));
		assertEquals(null, DetailTest.state("com.example.edu.app1"));
		assertEquals("false", DetailTest.state("com.example.edu.app2"));
		// After resume, row 0 is back to "下载" since its file is gone. Row 1 still reads "安装", and
		// isAppDownOrInstall is false.
		shown.pause().resume();
		assertEquals("下载", label(button(list, 0)));
		assertEquals("安装", label(button(list, 1)));
		assertFalse(ViewPageActivity.isAppDownOrInstall);
	}

	@SuppressWarnings("unchecked")
	static boolean recorded(String packageName) {
		java.util.List<java.util.Map<String, Object>> apps = DownLoadManager.getListData(DownLoadManager.getEduAppStorePath() + "/edu.info");
		return apps != null && apps.stream().anyMatch(app -> packageName.equals(app.get("packageName")));
	}

	@Test
	public void installingOpensAndUninstallingResetsTheState() {
		org.robolectric.android.controller.ActivityController<ViewPageActivity> shown = AppDriver.shown(org.robolectric.Robolectric.buildActivity(ViewPageActivity.class));
		ViewPageActivity main = shown.get();
		ListView list = featured(main);
		button(list, 0).performClick();
		button(list, 1).performClick();
		assertTrue(AppDriver.waitFor(() -> "安装".equals(label(button(list, 0))) && "安装".equals(label(button(list, 1)))));

		// With appPakegeDel true, installing app1 and resuming must delete its APK while keeping
		// its state "true" and its edu.info record.
		main.getSharedPreferences("UserSetInfo", 0).edit().putBoolean("appPakegeDel", true).commit();
		button(list, 0).performClick();
		Intent installer = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(new File(DownLoadManager.getEduDownPath(), "app1.apk").getPath(), installer.getData().getPath());
		AppDriver.install("com.example.edu.app1");
		shown.pause().resume();
		assertEquals("打开", label(button(list, 0)));
		assertEquals("true", DetailTest.state("com.example.edu.app1"));
		assertTrue(recorded("com.example.edu.app1"));
		assertFalse(new File(DownLoadManager.getEduDownPath(), "app1.apk").exists());
		button(list, 0).performClick();
		assertEquals("com.example.edu.app1", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
		// An update's PACKAGE_REMOVED (EXTRA_REPLACING) leaves the installed app's records.
		AppDriver.deliver(new Intent(Intent.ACTION_PACKAGE_REMOVED, android.net.Uri.parse("package:com.example.edu.app1")).putExtra(Intent.EXTRA_REPLACING, true));
		assertTrue(recorded("com.example.edu.app1"));
		assertEquals("true", DetailTest.state("com.example.edu.app1"));

		// With appPakegeDel false, app2's APK is kept. After app2 is uninstalled, its row falls
		// back to "安装" and its state to "false", because the file is still there.
		main.getSharedPreferences("UserSetInfo", 0).edit().putBoolean("appPakegeDel", false).commit();
		button(list, 1).performClick();
		AppDriver.install("com.example.edu.app2");
		shown.pause().resume();
		assertEquals("打开", label(button(list, 1)));
		AppDriver.uninstall("com.example.edu.app2");
		shown.pause().resume();
		assertEquals("安装", label(button(list, 1)));
		assertEquals("false", DetailTest.state("com.example.edu.app2"));

		// app1's APK was deleted earlier, so uninstalling it leaves nothing. The row reads "下载",
		// the state is null, the record is gone, and the detail agrees.
		AppDriver.uninstall("com.example.edu.app1");
		shown.pause().resume();
		assertEquals("下载", label(button(list, 0)));
		assertEquals(null, DetailTest.state("com.example.edu.app1"));
		assertFalse(recorded("com.example.edu.app1"));
		list.performItemClick(list.getChildAt(1), 1, 1);
		SoftdetailActivity detail = DetailTest.loaded((SoftdetailActivity) AppDriver.start(AppDriver.nextStarted(main)));
		assertEquals("下载", DetailTest.text(detail, R.id.softdetail_app_btn_install));
	}

	@Test
	public void mySoftwareListsTheInstalledAndCollectedStoreApps() {
		// After this setup, my-software lists one installed store app (app1, whose detail is
		// opened) and one collected app (row 1's).
		AppDriver.install("com.example.edu.app1");
		DetailTest.open(0);
		DetailTest.open(1).findViewById(R.id.softdetail_imagebtn_collect).performClick();

		ViewPageActivity main = AppDriver.show(ViewPageActivity.class);
		ListsTest.tab(main, 3).findViewById(R.id.layout_software).performClick();
		MineSoftActivity mine = (MineSoftActivity) AppDriver.start(AppDriver.nextStarted(main));
		ListView installed = (ListView) mine.findViewById(R.id.listView_ecoAppStore_myapp);
		assertEquals(1, installed.getAdapter().getCount());
		installed.performItemClick(installed.getChildAt(0), 0, 0);
		SoftdetailActivity first = DetailTest.loaded((SoftdetailActivity) AppDriver.start(shadowOf(mine).getNextStartedActivity()));
		assertEquals("识字乐园", DetailTest.text(first, R.id.softdetail_temp_textView_appName));
		assertEquals("打开", DetailTest.text(first, R.id.softdetail_app_btn_install));

		android.widget.GridView collected = (android.widget.GridView) mine.findViewById(R.id.gridview_collect);
		assertEquals(1, collected.getAdapter().getCount());
		assertEquals("拼音小火车", ((java.util.Map<?, ?>) collected.getAdapter().getItem(0)).get("name"));
		// The grid's click handler is given no view and still opens the collected app's detail.
		collected.performItemClick(null, 0, 0);
		SoftdetailActivity second = DetailTest.loaded((SoftdetailActivity) AppDriver.start(shadowOf(mine).getNextStartedActivity()));
		assertEquals("拼音小火车", DetailTest.text(second, R.id.softdetail_temp_textView_appName));
	}

	@Test
	public void installedAppsAreSizedOnceAndStoredFilesGiveOnlyTheStoresTypes() throws Exception {
		// A package is registered whose source points at app3.apk. Its reported size must equal
		// that file's length.
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = "com.example.edu.app3";
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = new File("target/store-files/app3.apk").getAbsolutePath();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		java.util.Map<String, Object> app = DownLoadManager.getInstallApkInfo(RuntimeEnvironment.getApplication()).stream()
				.filter(m -> info.packageName.equals(m.get("packageName"))).findFirst().get();
		assertEquals(new File("target/store-files/app3.apk").length(), app.get("size"));

		// A file on the shared SD card rewritten with other types is not taken as the store's data.
		for (String name : new String[] { "edu.info", "collect.dat" }) {
			try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(new java.io.FileOutputStream(DownLoadManager.getEduAppStorePath() + "/" + name))) {
				out.writeObject(new java.util.ArrayList<Object>(java.util.Collections.singletonList(new java.util.Date())));
			}
		}
		// Both readers return null, not the foreign list, when the file holds objects of other
		// types.
		assertEquals(null, DownLoadManager.getListData(DownLoadManager.getEduAppStorePath() + "/edu.info"));
		assertEquals(null, com.zentaria.foxappstoreHelper.CollectManager.getListData(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void theLibrarysRangedDownloaderAndSimulatedDownloadList() throws Exception {
		// The helper's callbacks run on another thread, so their last values are kept in array
		// slots for the asserts. The thread id is reported in slot 2 on success and -1 on failure.
		final int[] got = new int[3];
		// A download that a record says is 100 bytes on: the rest comes from there.
		String url = "http://127.0.0.1:18089/files/app3.apk";
		File apk = new File(DownLoadManager.getEduDownPath(), "app3.apk");
		// The first 100 bytes of app3.apk are written ahead, and a record for thread id 7 marks
		// them as done.
		Files.write(apk.toPath(), Arrays.copyOf(Files.readAllBytes(new File("target/store-files/app3.apk").toPath()), 100));
		new DatabaseUtil(RuntimeEnvironment.getApplication()).insert(url, 7, 100, 0);
		Thread thread = new Thread(() -> new com.zentaria.foxappstoreHelper.FileDownHelper("http://127.0.0.1:18089/files/app3.apk", RuntimeEnvironment.getApplication(), 7)
				.down(new com.zentaria.foxappstoreHelper.FileDownHelper.DownProgressListener() {
					public void fileLength(int threadId, int fileLength) {
						got[0] = fileLength;
					}

					public void downLength(int threadId, int downLength, boolean isPause, boolean isFinished) {
						got[1] = downLength;
					}

					public void isDownSucc(int threadId, boolean isDownSucc, String url) {
						got[2] = isDownSucc ? threadId : -1;
					}
				}));
		thread.start();
		// After at most 20 seconds, the full length must have been reported, the last progress
		// must equal it, and the saved file must match byte for byte.
		thread.join(20000);
		assertEquals(new File("target/store-files/app3.apk").length(), got[0]);
		assertEquals(got[0], got[1]);
		assertEquals(7, got[2]);
		assertTrue(DetailTest.downloaded("app3.apk"));
		// A pause stops the ranged download where it is.
		final int[] paused = new int[1];
		com.zentaria.foxappstoreHelper.FileDownHelper helper = new com.zentaria.foxappstoreHelper.FileDownHelper("http://127.0.0.1:18089/files/app1.apk", RuntimeEnvironment.getApplication(), 8);
		Thread pausing = new Thread(() -> helper.down(new com.zentaria.foxappstoreHelper.FileDownHelper.DownProgressListener() {
			public void fileLength(int threadId, int fileLength) {
			}

			public void downLength(int threadId, int downLength, boolean isPause, boolean isFinished) {
				paused[0] = downLength;
			}

			public void isDownSucc(int threadId, boolean isDownSucc, String url) {
			}
		}));
		pausing.start();
		// Pausing once the first bytes arrive must end the thread within 1.5 seconds, short of the
		// whole file.
		AppDriver.waitFor(() -> paused[0] > 0);
		helper.setPause();
		pausing.join(1500);
		assertFalse(pausing.isAlive());
		assertTrue(paused[0] < new File("target/store-files/app1.apk").length());

		// A plain Activity hosts bare ListViews for the adapters.
		Activity screen = AppDriver.show(Activity.class);
		// A download list of an app never downloaded offers its install.
		ListView rows = new ListView(screen);
		screen.setContentView(rows);
		java.util.Map<String, Object> fresh = new java.util.HashMap<String, Object>();
		fresh.put("id", "99");
		fresh.put("name", "数数宝宝");
		// A row whose map has only an id and a name shows "安装".
		rows.setAdapter(new com.zentaria.foxappstoreHelper.ListViewDownloadAdapterOne(rows, screen, java.util.Collections.singletonList(fresh), R.layout.tmp_listview_download,
				new String[] { "name" }, new int[] { R.id.temp_textView_download_appName }, R.id.temp_progressBar_download_rate, R.id.temp_button_download_install, new android.os.Handler()));
		assertTrue(AppDriver.waitFor(() -> rows.getChildCount() == 1));
		assertEquals("安装", label((Button) rows.getChildAt(0).findViewById(R.id.temp_button_download_install)));

		ListView list = new ListView(screen);
		screen.setContentView(list);
		java.util.List<java.util.Map<String, Object>> apps = new java.util.ArrayList<java.util.Map<String, Object>>();
		for (String name : new String[] { "数数宝宝", "拼图乐园" }) {
			java.util.Map<String, Object> app = new java.util.HashMap<String, Object>();
			app.put("name", name);
			apps.add(app);
		}
		com.zentaria.foxappstoreHelper.MyDownloadAdapter adapter = new com.zentaria.foxappstoreHelper.MyDownloadAdapter(screen, apps, R.layout.tmp_listview_item,
				new String[] { "name" }, new int[] { R.id.temp_textView_appName });
		list.setAdapter(adapter);
		assertTrue(AppDriver.waitFor(() -> list.getChildCount() == 2));
		Button start = (Button) list.getChildAt(0).findViewById(R.id.temp_button_install);
		TextView percent = (TextView) list.getChildAt(0).findViewById(R.id.temp_textview_percent);
		assertEquals("安装", label(start));
		// The click starts this adapter's own simulated download. The label turns to "正在下载", the
		// percent first reads "10%", and the row's bar shows.
		start.performClick();
		assertTrue(AppDriver.waitFor(() -> "正在下载".equals(label(start)) && "10%".equals(percent.getText().toString())));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.temp_progressBar_rate).getVisibility());
		// The row's views taken for the other app: the running download leaves them.
		adapter.getView(1, list.getChildAt(0), list);
		String shown = percent.getText().toString();
		assertTrue(AppDriver.waitFor(() -> com.zentaria.foxappstoreHelper.MyDownloadAdapter.downloadMapIndex.get("数数宝宝") >= 20));
		assertEquals(shown, percent.getText().toString());
		assertEquals("安装", label(start));
	}
}
