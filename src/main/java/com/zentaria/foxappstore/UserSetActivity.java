/*
 * Settings screen: five switches mirror boolean preferences, and other rows open network check,
 * version info and two confirmation dialogs for clearing the image cache or search history.
 * onCreate reads each flag through UserSetState and sets its switch to the negation before
 * attaching listeners, so startup writes nothing. Each listener stores the negation of the new
 * checked state under its key in the private "UserSetInfo" preferences through one shared editor.
 * Tapping a row flips its switch, which fires that listener, so row taps and switch taps persist
 * the same way.
 */
package com.zentaria.foxappstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaria.foxappstoreHelper.CheckSwitchButton;
import com.zentaria.foxappstoreHelper.DataCleanManager;
import com.zentaria.foxappstoreHelper.UserSetState;
import com.brasavel.CommonUtils.AppManager;
import com.brasavel.CommonUtils.FSHConstant;

public class UserSetActivity extends Activity implements View.OnClickListener {

	private ImageView imageViewReturn;
	private LinearLayout linearLayoutNetworkCheck;
	private LinearLayout linearLayoutCleanAppCache;
	private LinearLayout linearLayoutCleanSearchHistory;
	private LinearLayout linearLayoutAppVersion;
	private LinearLayout linearLayoutUpdateInfo;
	private LinearLayout linearLayoutAutoUpdate;
	private LinearLayout linearLayoutChangeModel;
	private LinearLayout linearLayoutDeleteApk;
	private LinearLayout linearLayoutInstall;

	private CheckSwitchButton switchViewAppUpdateInfo;
	private CheckSwitchButton switchViewAppUpdateAuto;
	private CheckSwitchButton switchViewAppInstallBackground;
	private CheckSwitchButton switchViewAppDeleteApk;
	private CheckSwitchButton switchViewAppIsSaveFlow;

	private SharedPreferences userSet;
	/**
	 * Opened once in onCreate and shared by all five switch listeners; each listener commits, so
	 * every change is written at once.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * Read once at startup and used only to set the initial switch states.
	 */
	private boolean appUpdateInfo = false;
	private boolean appUpdateAuto = false;
	private boolean appInstall = false;
	private boolean appPakegeDel = false;
	private boolean appSaveFlow = false;

	// 网络连接状态标志
	protected static final int NETCONN_SUCCESS = 1;
	protected static final int NETCONN_ERRO = 0;
	protected static final int DIALOG = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usr_set);
		AppManager.getInstance().addActivity(this);

		// 初始化sharedpreferences
		userSet = getSharedPreferences("UserSetInfo", MODE_PRIVATE);
		editor = userSet.edit();
		if (userSet == null) {
			UserSetState.autoUserSet(this);
		}
		// A true from UserSetState shows as an unchecked switch and a false as checked; for
		// example, appUpdateAuto true leaves the auto-update switch off.
		appUpdateInfo = UserSetState.isAppInfoPrompt(this);
		appUpdateAuto = UserSetState.isAppUpdateAuto(this);
		appInstall = UserSetState.isAppInstallBackground(this);
		appPakegeDel = UserSetState.isAppPakegeDel(this);
		appSaveFlow = UserSetState.isAppSaveFlow(this);

		imageViewReturn = (ImageView) findViewById(R.id.imageview_userset_return);
		imageViewReturn.setOnClickListener(this);

		linearLayoutNetworkCheck = (LinearLayout) findViewById(R.id.linearlayout_userset_app_networkcheck);
		linearLayoutNetworkCheck.setOnClickListener(this);
		linearLayoutCleanAppCache = (LinearLayout) findViewById(R.id.linearlayout_userset_app_clean_cache);
		linearLayoutCleanAppCache.setOnClickListener(this);
		linearLayoutCleanSearchHistory = (LinearLayout) findViewById(R.id.linearlayout_userset_app_clean_searchhistory);
		linearLayoutCleanSearchHistory.setOnClickListener(this);
		linearLayoutAppVersion = (LinearLayout) findViewById(R.id.linearlayout_userset_app_version);
		linearLayoutAppVersion.setOnClickListener(this);
		linearLayoutUpdateInfo = (LinearLayout) findViewById(R.id.linearlayout_userset_app_updateinfo);
		linearLayoutUpdateInfo.setOnClickListener(this);
		linearLayoutAutoUpdate = (LinearLayout) findViewById(R.id.linearlayout_userset_app_autoupdate);
		linearLayoutAutoUpdate.setOnClickListener(this);
		linearLayoutInstall = (LinearLayout) findViewById(R.id.linearlayout_userset_app_install);
		linearLayoutInstall.setOnClickListener(this);
		linearLayoutDeleteApk = (LinearLayout) findViewById(R.id.linearlayout_userset_app_delteapk);
		linearLayoutDeleteApk.setOnClickListener(this);
		linearLayoutChangeModel = (LinearLayout) findViewById(R.id.linearlayout_userset_app_chengemodle);
		linearLayoutChangeModel.setOnClickListener(this);

		linearLayoutAppVersion = (LinearLayout) findViewById(R.id.linearlayout_userset_app_version);
		linearLayoutAppVersion.setOnClickListener(this);

		switchViewAppUpdateInfo = (CheckSwitchButton) findViewById(R.id.switchbutton_userset_app_updateinfo);
		switchViewAppUpdateAuto = (CheckSwitchButton) findViewById(R.id.switchbutton_userset_app_autoupdate);
		switchViewAppInstallBackground = (CheckSwitchButton) findViewById(R.id.switchbutton_userset_app_installbackground);
		switchViewAppDeleteApk = (CheckSwitchButton) findViewById(R.id.switchbutton_userset_app_deteleapppackage);
		switchViewAppIsSaveFlow = (CheckSwitchButton) findViewById(R.id.switchbutton_userset_app_saveflow2g3g);

		System.out.println("" + switchViewAppIsSaveFlow.isChecked());
		// These states are set before any listener exists, so the calls do not write back to the
		// preferences.
		switchViewAppUpdateInfo.setChecked(!appUpdateInfo);
		switchViewAppUpdateAuto.setChecked(!appUpdateAuto);
		switchViewAppInstallBackground.setChecked(!appInstall);
		switchViewAppDeleteApk.setChecked(!appPakegeDel);
		switchViewAppIsSaveFlow.setChecked(!appSaveFlow);

		// Checked stores false and unchecked stores true, the same inversion used when loading;
		// the other four listeners write !isChecked, which follows the same rule.
		switchViewAppUpdateInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					editor.putBoolean("appUpdateInfo", false);
				} else {
					editor.putBoolean("appUpdateInfo", true);
				}
				editor.commit();
			}
		});

		switchViewAppUpdateAuto
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							editor.putBoolean("appUpdateAuto", false);
						} else {
							editor.putBoolean("appUpdateAuto", true);
						}
						editor.commit();
					}
				});
		switchViewAppInstallBackground
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						editor.putBoolean("appInstall", !isChecked);
						editor.commit();
					}
				});

		switchViewAppDeleteApk
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						editor.putBoolean("appPakegeDel", !isChecked);
						editor.commit();
					}
				});

		switchViewAppIsSaveFlow
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						editor.putBoolean("appSaveFlow", !isChecked);
						editor.commit();
					}
				});

	}

	@SuppressLint("CutPasteId")
	@Override
	public void onClick(View v) {
		// The id checks are separate ifs rather than else-if, so each click is tested against
		// every row; the ids come from distinct resource names, so at most one branch acts.
		if (v.getId() == imageViewReturn.getId()) {
			this.finish();
		}

		// setChecked fires the switch's listener, which persists the new value, so the row
		// handlers need no write of their own.
		if (v.getId() == linearLayoutUpdateInfo.getId()) {
			if (switchViewAppUpdateInfo.isChecked()) {
				switchViewAppUpdateInfo.setChecked(false);
			} else {
				switchViewAppUpdateInfo.setChecked(true);
			}
		}
		if (v.getId() == linearLayoutAutoUpdate.getId()) {
			if (switchViewAppUpdateAuto.isChecked()) {
				switchViewAppUpdateAuto.setChecked(false);
			} else {
				switchViewAppUpdateAuto.setChecked(true);
			}
		}

		if (v.getId() == linearLayoutInstall.getId()) {
			if (switchViewAppInstallBackground.isChecked()) {
				switchViewAppInstallBackground.setChecked(false);
				// The toast goes with unchecking only; checking again is silent.
				Toast.makeText(this, "该功能只能用于具有root权限的手机", Toast.LENGTH_LONG)
						.show();
			} else {
				switchViewAppInstallBackground.setChecked(true);
			}
		}
		if (v.getId() == linearLayoutDeleteApk.getId()) {
			if (switchViewAppDeleteApk.isChecked()) {
				switchViewAppDeleteApk.setChecked(false);
			} else {
				switchViewAppDeleteApk.setChecked(true);
			}
		}
		if (v.getId() == linearLayoutChangeModel.getId()) {
			if (switchViewAppIsSaveFlow.isChecked()) {
				switchViewAppIsSaveFlow.setChecked(false);
			} else {
				switchViewAppIsSaveFlow.setChecked(true);
			}
		}

		if (v.getId() == linearLayoutNetworkCheck.getId()) {
			Intent intent = new Intent();
			intent.setClass(this, NetCheckActivity.class);
			startActivity(intent);
		}

		// The dialog is created empty and shown first, and then its window content is replaced by
		// the inflated layout. The buttons are found through the dialog only after that, because
		// before then they are not in its window.
		if (v.getId() == linearLayoutCleanAppCache.getId()) {
			final LinearLayout dialogLayout = (LinearLayout) LayoutInflater
					.from(this).inflate(R.layout.dialog_netcheck, null);
			final Dialog dialogCleanCache = new AlertDialog.Builder(this)
					.create();
			dialogCleanCache.show();
			// 原本alertdialog无内容，现在为慢慢设置内容
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			dialogCleanCache.getWindow()
					.setContentView(dialogLayout, params);
			((TextView) dialogLayout
					.findViewById(R.id.text_userset_netcheck_title))
					.setText("清除缓存");
			((TextView) dialogLayout
					.findViewById(R.id.text_userset_netcheck_info))
					.setText("是否清除图片缓存内容？");
			Button buttonSure = (Button) dialogCleanCache
					.findViewById(R.id.button_network_netcheck_sure);
			Button buttonCancel = (Button) dialogCleanCache
					.findViewById(R.id.button_network_netcheck_cancle);
			buttonSure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EASConstant easConstant = new EASConstant(
							UserSetActivity.this);
					easConstant.getShareAppPackageName();
					// Receives the image cache path and the download path constants from
					// FSHConstant.
					DataCleanManager.cleanAllData(UserSetActivity.this,
							FSHConstant.IMAGE_CACHE_PATH,
							FSHConstant.DOWNLOAD_PATH);
					dialogCleanCache.dismiss();
				}
			});
			buttonCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogCleanCache.dismiss();
				}
			});
		}

		if (v.getId() == linearLayoutCleanSearchHistory.getId()) {
			final LinearLayout dialogLayout = (LinearLayout) LayoutInflater
					.from(this).inflate(R.layout.dialog_netcheck, null);
			final Dialog dialogCleanHistory = new AlertDialog.Builder(this)
					.create();
			// Same show-then-set-content order as the cache dialog, here without explicit layout
			// params.
			dialogCleanHistory.show();
			// 原本alertdialog无内容，现在为慢慢设置内容
			dialogCleanHistory.getWindow().setContentView(dialogLayout);
			((TextView) dialogLayout
					.findViewById(R.id.text_userset_netcheck_title))
					.setText("清除记录");
			((TextView) dialogLayout
					.findViewById(R.id.text_userset_netcheck_info))
					.setText("是否清除历史搜索记录？");

			Button buttonSure = (Button) dialogCleanHistory
					.findViewById(R.id.button_network_netcheck_sure);
			Button buttonCancel = (Button) dialogCleanHistory
					.findViewById(R.id.button_network_netcheck_cancle);
			buttonSure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SharedPreferences mysp = UserSetActivity.this
							.getSharedPreferences("SearchHistory",
									MODE_PRIVATE);
					// This local editor belongs to the "SearchHistory" file and shadows the
					// settings editor field, so clear() empties only the search history and leaves
					// "UserSetInfo" untouched.
					SharedPreferences.Editor editor = mysp.edit();
					editor.clear();
					editor.commit();
					dialogCleanHistory.dismiss();
				}
			});

			buttonCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogCleanHistory.dismiss();
				}
			});

		}

		if (v.getId() == linearLayoutAppVersion.getId()) {
			Intent intent = new Intent(this, EduAppInfo.class);
			startActivity(intent);
			// Called right after startActivity, so the slide animation replaces the default
			// transition for this launch.
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_leave_left);

		}
	}

}
