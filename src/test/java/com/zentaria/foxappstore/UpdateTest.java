package com.zentaria.foxappstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.zentaria.foxappstoreHelper.DownLoadManager;
import com.zentaria.foxappstoreHelper.EduAppUpdate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UpdateTest extends StoreScreens {

	static final String UPDATE = "update2.apk";

	/** The shown dialog whose title reads so, or null. */
	static Dialog dialog(String title) {
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			TextView text = (TextView) shown.findViewById(R.id.text_userset_netcheck_title);
			if (shown.isShowing() && text != null && title.equals(text.getText().toString())) {
				return shown;
			}
		}
		return null;
	}

	/** The installer was asked to install the downloaded update. */
	static boolean installing(Activity activity) {
		Intent next = shadowOf(activity).peekNextStartedActivity();
		return next != null && Intent.ACTION_VIEW.equals(next.getAction())
				&& new File(DownLoadManager.getEduDownPath(), UPDATE).getPath().equals(next.getData().getPath());
	}

	@Test
	public void updateScreenDownloadsANewerVersionButInstallsOnlyASignedOne() {
		SoftUpdataManger update = AppDriver.show(SoftUpdataManger.class);
		Button button = (Button) update.findViewById(R.id.soft_updata);
		assertEquals("V1.0", DetailTest.text(update, R.id.soft_present_versions));
		assertTrue(AppDriver.waitFor(() -> "下载更新".equals(button.getText().toString())));
		assertEquals("V2.0", DetailTest.text(update, R.id.soft_updata_versions));
		button.performClick();
		assertEquals("正在下载", button.getText().toString());
		assertTrue(AppDriver.waitFor(() -> button.getText().toString().endsWith("%")));
		assertTrue(AppDriver.waitFor(() -> "安装".equals(button.getText().toString())));
		assertTrue(DetailTest.downloaded(UPDATE));
		// The stand-in's APK is unsigned, so its signature is not the app's.
		assertNull(shadowOf(update).getNextStartedActivity());
	}

	@Test
	public void updateScreenWithNoNewerVersion() throws Exception {
		Store.up().update.put("versions", "1");
		SoftUpdataManger update = AppDriver.show(SoftUpdataManger.class);
		Button button = (Button) update.findViewById(R.id.soft_updata);
		assertTrue(AppDriver.waitFor(() -> "当前版本已是最新版本".equals(button.getText().toString())));
		button.performClick();
		assertEquals("当前版本已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mainScreenOffersTheUpdateWhenThePromptIsOn() {
		ViewPageActivity main = AppDriver.show(ViewPageActivity.class);
		assertTrue(AppDriver.waitFor(() -> dialog("升级提示") != null));
		Dialog offer = dialog("升级提示");
		assertEquals("新版本\n修复问题\n更快的下载", ((TextView) offer.findViewById(R.id.text_userset_netcheck_info)).getText().toString());
		offer.findViewById(R.id.button_network_netcheck_sure).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof CommonProgressDialog);
		assertTrue(AppDriver.waitFor(() -> installing(main)));
		assertTrue(DetailTest.downloaded(UPDATE));

		SettingsTest.settings().edit().putBoolean("appUpdateInfo", false).commit();
		ShadowDialog.reset();
		AppDriver.show(ViewPageActivity.class);
		AppDriver.idleFor(1000);
		assertNull(dialog("升级提示"));
	}

	@Test
	public void libraryUpdateOffersDownloadsAndInstalls() throws Exception {
		Activity screen = AppDriver.show(Activity.class);
		new EduAppUpdate().EduUpdateInfo(screen);
		assertTrue(AppDriver.waitFor(() -> dialog("2.0发布啦") != null));
		Dialog offer = dialog("2.0发布啦");
		assertEquals("以后再说", ((TextView) offer.findViewById(R.id.button_network_netcheck_cancle)).getText().toString());
		offer.findViewById(R.id.button_network_netcheck_sure).performClick();
		assertTrue(AppDriver.waitFor(() -> installing(screen)));
		assertTrue(DetailTest.downloaded(UPDATE));

		ShadowDialog.reset();
		new EduAppUpdate().MyAppUpdateInfo(screen);
		assertTrue(AppDriver.waitFor(() -> dialog("2.0发布啦") != null));

		Store.up().update.put("versions", "1");
		new EduAppUpdate().EduUpdateInfo(screen);
		assertTrue(AppDriver.waitFor(() -> "该版本已经是最新版本".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void libraryUpdateDownloadsAtOnceWhenAutoUpdateIsOn() {
		SettingsTest.settings().edit().putBoolean("appUpdateAuto", true).commit();
		Activity screen = AppDriver.show(Activity.class);
		new EduAppUpdate().EduUpdateInfo(screen);
		assertTrue(AppDriver.waitFor(() -> installing(screen)));
		assertNull(dialog("2.0发布啦"));
	}

	@Test
	public void storeAppRecordsSearchKeysAndFirstInstallFlag() {
		Activity screen = AppDriver.show(Activity.class);
		EASConstant store = new EASConstant(screen);
		store.saveAppPackageName(21, 2, "语文", "小学", "com.example.edu.app1", 100L);
		store.saveAppPackageName(21, 2, "语文", "小学", "com.example.edu.app1", 200L);
		store.saveAppPackageName(22, 2, "数学", "小学", "com.example.edu.app2", 300L);
		assertEquals(2, store.getShareAppPackageName().size());
		AppDriver.install("com.example.edu.app1");
		List<EASConstant.EcoAppInfo> installed = store.getEduStoreAppInfos();
		assertEquals(1, installed.size());
		assertEquals("com.example.edu.app1", installed.get(0).packageName);
		assertEquals("语文", installed.get(0).cateName);
		store.clearMyPackage();
		assertEquals(1, store.getShareAppPackageName().size());
		store.resetAppPackageName(new ArrayList<Map<String, Object>>());
		assertTrue(store.getShareAppPackageName().isEmpty());

		for (String key : new String[] { "a", "b", "c", "d", "e", "f", "d" }) {
			store.saveSearchKey(key);
		}
		assertEquals("[f, e, d, c, b]", names(store.getSearchKeys()));
		store.removeSearchKey("d");
		assertEquals("[f, e, c, b]", names(store.getSearchKeys()));

		assertTrue(store.getIsFirstInstall());
		store.saveIsFirstInStall(false);
		assertFalse(store.getIsFirstInstall());
	}

	static String names(List<Map<String, Object>> keys) {
		List<Object> names = new ArrayList<Object>();
		for (Map<String, Object> key : keys) {
			names.add(key.get("name"));
		}
		return names.toString();
	}
}
