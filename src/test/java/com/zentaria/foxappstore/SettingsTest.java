/*
 * Checks the menu, settings, network-check, about and feedback screens. Each test shows an
 * activity through AppDriver and clicks its views. It then reads the results from the UserSetInfo
 * preferences, from Robolectric's toast, dialog and popup shadows, from the next started Intent,
 * or from the feedback list the Store server records. onWifi swaps the active network in the
 * ConnectivityManager shadow, so screens that read the connection type see wifi or mobile.
 */
package com.zentaria.foxappstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brasavel.CommonUtils.FSHConstant;
import com.zentaria.foxappstoreHelper.UserSetState;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends StoreScreens {

	/**
	 * The preferences file the settings screen writes to, so switch states can be checked straight
	 * from storage.
	 */
	static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("UserSetInfo", Context.MODE_PRIVATE);
	}

	static void onWifi(boolean wifi) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected, available network of the chosen type with subtype 0.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	static String started(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// Returns null when nothing was started, so a missing start fails as an assertEquals
		// mismatch rather than a NullPointerException.
		return next == null ? null : next.getComponent().getClassName();
	}

	static TextView dialogText(int id) {
		// Always reads the most recent dialog, so call it right after the click that opened the
		// dialog.
		return (TextView) ShadowDialog.getLatestDialog().findViewById(id);
	}

	@Test
	public void menuOpensEachScreenAndCloses() {
		ViewPageActivity main = AppDriver.show(ViewPageActivity.class);
		int[] items = { R.id.edu_main_layout_popupwindow_about_me, R.id.edu_main_layout_popupwindow_idea_feedback,
				R.id.edu_main_layout_popupwindow_system_set, R.id.edu_main_layout_popupwindow_system_upgrade };
		Class<?>[] screens = { EduAppInfo.class, MypwIdeaFeedBack.class, UserSetActivity.class, SoftUpdataManger.class };
		// The items and screens arrays are paired by index. The menu is reopened on every pass
		// because choosing an item dismisses it.
		for (int i = 0; i < items.length; i++) {
			main.findViewById(R.id.btn_menu_popwindow_main).performClick();
			PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(menu.isShowing());
			menu.getContentView().findViewById(items[i]).performClick();
			assertEquals(screens[i].getName(), started(main));
			assertFalse(menu.isShowing());
		}
	}

	@Test
	public void settingsSwitchesStoreAtOnceAndTheRowsClearAndOpen() throws Exception {
		UserSetActivity set = AppDriver.show(UserSetActivity.class);
		CompoundButton prompt = (CompoundButton) set.findViewById(R.id.switchbutton_userset_app_updateinfo);
		CompoundButton background = (CompoundButton) set.findViewById(R.id.switchbutton_userset_app_installbackground);
		CompoundButton saveFlow = (CompoundButton) set.findViewById(R.id.switchbutton_userset_app_saveflow2g3g);
		assertFalse(prompt.isChecked());
		assertTrue(background.isChecked());
		prompt.performClick();
		assertFalse(settings().getBoolean("appUpdateInfo", true));
		// This click on the row is expected to store appSaveFlow as true while the switch itself
		// reads unchecked.
		set.findViewById(R.id.linearlayout_userset_app_chengemodle).performClick();
		assertFalse(saveFlow.isChecked());
		assertTrue(settings().getBoolean("appSaveFlow", false));
		// The background-install row shows the root-only toast, yet still stores the flag as set.
		set.findViewById(R.id.linearlayout_userset_app_install).performClick();
		assertEquals("该功能只能用于具有root权限的手机", ShadowToast.getTextOfLatestToast());
		assertTrue(UserSetState.isAppInstallBackground(set));
		set.findViewById(R.id.switchbutton_userset_app_deteleapppackage).performClick();
		assertTrue(UserSetState.isAppPakegeDel(set));
		set.findViewById(R.id.linearlayout_userset_app_autoupdate).performClick();
		assertTrue(UserSetState.isAppUpdateAuto(set));

		// One file goes in the image cache and one in the download folder; confirming the cache
		// dialog must remove both.
		File cached = new File(FSHConstant.IMAGE_CACHE_PATH, "icon1.png");
		File saved = new File(FSHConstant.DOWNLOAD_PATH, "app1.apk");
		cached.getParentFile().mkdirs();
		saved.getParentFile().mkdirs();
		assertTrue(cached.createNewFile() && saved.createNewFile());
		set.findViewById(R.id.linearlayout_userset_app_clean_cache).performClick();
		assertEquals("是否清除图片缓存内容？", dialogText(R.id.text_userset_netcheck_info).getText().toString());
		dialogText(R.id.button_network_netcheck_sure).performClick();
		assertFalse(cached.exists() || saved.exists());

		SharedPreferences history = set.getSharedPreferences("SearchHistory", Context.MODE_PRIVATE);
		// The history value is a comma-ended list; confirming the dialog must leave the
		// SearchHistory preferences empty.
		history.edit().putString("history", "识字,").commit();
		set.findViewById(R.id.linearlayout_userset_app_clean_searchhistory).performClick();
		assertEquals("是否清除历史搜索记录？", dialogText(R.id.text_userset_netcheck_info).getText().toString());
		dialogText(R.id.button_network_netcheck_sure).performClick();
		assertTrue(history.getAll().isEmpty());

		set.findViewById(R.id.linearlayout_userset_app_networkcheck).performClick();
		assertEquals(NetCheckActivity.class.getName(), started(set));
		set.findViewById(R.id.linearlayout_userset_app_version).performClick();
		assertEquals(EduAppInfo.class.getName(), started(set));
	}

	@Test
	public void savingFlowLeavesListIconsOutOnAMobileConnectionOnly() {
		settings().edit().putBoolean("appSaveFlow", true).commit();
		onWifi(false);
		// With saving on and a mobile connection, the row icon must stay empty after a full
		// second, while on wifi the icon is polled until a bitmap arrives.
		ListView mobile = DownloadTest.featured(AppDriver.show(ViewPageActivity.class));
		AppDriver.idleFor(1000);
		assertNull(((ImageView) mobile.getChildAt(1).findViewById(R.id.temp_imageView_icon)).getDrawable());
		onWifi(true);
		ListView wifi = DownloadTest.featured(AppDriver.show(ViewPageActivity.class));
		assertTrue(AppDriver.waitFor(() -> ((ImageView) wifi.getChildAt(1).findViewById(R.id.temp_imageView_icon)).getDrawable() instanceof BitmapDrawable));
	}

	@Test
	public void networkCheckReachesTheStoreAndRetriesWhenItIsDown() {
		onWifi(true);
		NetCheckActivity check = AppDriver.show(NetCheckActivity.class);
		assertTrue(AppDriver.waitFor(() -> "Wifi网络".equals(DetailTest.text(check, R.id.text_net_check_setstate))));
		assertTrue(AppDriver.waitFor(() -> "网络连接良好".equals(DetailTest.text(check, R.id.text_net_checkstate))));
		// The same text view first shows the connection type and is then replaced by the result
		// once the check ends.
		assertEquals("正常", DetailTest.text(check, R.id.text_net_check_setstate));
		Store.down();
		// This view reruns the check: the checking text appears synchronously, then the failure
		// once the request to the downed server ends.
		check.findViewById(R.id.linearlayout_userset_cancel).performClick();
		assertEquals("检测中...", DetailTest.text(check, R.id.text_net_checkstate));
		assertTrue(AppDriver.waitFor(() -> "网络异常".equals(DetailTest.text(check, R.id.text_net_checkstate))));
		assertEquals("异常", DetailTest.text(check, R.id.text_net_check_setstate));
	}

	@Test
	public void aboutShowsTheTextAndVersion() {
		EduAppInfo about = AppDriver.show(EduAppInfo.class);
		// The text starts with two ideographic spaces (U+3000) used as indentation.
		assertTrue(DetailTest.text(about, R.id.text_eduappinfo_content).startsWith("\u3000\u3000Fox应用商店"));
		assertEquals("1.0", DetailTest.text(about, R.id.text_eduappinfo_version));
	}

	@Test
	public void feedbackNeedsTextAndIsPosted() throws Exception {
		// Store.up returns the running server, whose feedback list records each post.
		List<Map<String, String>> feedback = Store.up().feedback;
		MypwIdeaFeedBack page = AppDriver.show(MypwIdeaFeedBack.class);
		// Sending with an empty input only shows a dialog and posts nothing.
		page.findViewById(R.id.ideafeedback_send).performClick();
		assertEquals("请填写反馈信息！", dialogText(R.id.text_userset_netcheck_info).getText().toString());
		dialogText(R.id.button_network_netcheck_sure).performClick();
		assertEquals(0, feedback.size());
		((EditText) page.findViewById(R.id.ideafeedback_input)).setText("希望多一些英语应用");
		page.findViewById(R.id.ideafeedback_send).performClick();
		assertTrue(AppDriver.waitFor(() -> "谢谢你的宝贵意见！".equals(DetailTest.text(page, R.id.ideafeedback_show))));
		assertEquals(1, feedback.size());
		assertEquals("希望多一些英语应用", feedback.get(0).get("userComment"));
		// Besides the comment, the post is expected to carry the device model after 型号: as
		// userName and code "1".
		assertEquals("型号:" + android.os.Build.MODEL, feedback.get(0).get("userName"));
		assertEquals("1", feedback.get(0).get("code"));
	}
}
