/*
 * Shows two ViewPager pages: downloads in progress, backed by the shared
 * DownloadStartWork.downData list, and finished packages loaded from DownLoadManager. Pause and
 * resume clicks become messages sent to the download handler owned by DownloadStartWork. The
 * finished page is read again each time it is selected. From that page a long press deletes a
 * package file and its stored records, and the install button launches the installer. onResume
 * then checks whether that package is now installed, relabels the row, and sets static fields on
 * ViewPageActivity for the detail screen. The local handler refreshes adapters and counters when
 * the adapters or the delete dialog ask it to.
 */
package com.zentaria.foxappstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.TextView;

import com.zentaria.foxappstoreHelper.DatabaseUtil;
import com.zentaria.foxappstoreHelper.DownLoadManager;
import com.zentaria.foxappstoreHelper.DownloadStartWork;
import com.zentaria.foxappstoreHelper.ListViewDownloadAdapterOne;
import com.zentaria.foxappstoreHelper.MyAdapter;
import com.zentaria.foxappstoreHelper.UserSetState;
import com.brasavel.CommonUtils.AppManager;
import com.brasavel.HttpUtils.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 下载
 *
 */
@SuppressLint("HandlerLeak")
public class DowloadActivtiy extends Activity implements OnClickListener {

	/**
	 * Sent by the delete confirmation; the handler then refreshes the finished list and its count.
	 */
	private static final int DELE_APK = 1;
	/**
	 * Value 2 matches the handler branch that only refreshes the finished-list adapter.
	 */
	private static final int APP_INSTALL = 2;
	private MyAdapter adapter;
	/**
	 * Page order fixes the indices: 0 is downloading and 1 is finished. The number of underlines
	 * and their width come from this list's size.
	 */
	List<View> list = new ArrayList<View>();
	private Button btnstart, btnedit;
	/**
	 * True while downloads run, so the all-button offers "全部暂停"; the initial label set in onCreate
	 * matches this.
	 */
	private Boolean isopen = true;
	/**
	 * Only switches the edit button's label between "编辑" and "删除".
	 */
	private Boolean isedit = true;
	private TextView textViewfinish;
	private TextView textViewdowload;
	private TextView textViewSoftNumber;
	private TextView finishNumber;
	private ListView listViewdowloading;
	private ListView listViewdowloadfinish;
	private ViewPager viewPager;
	private ImageButton imageButtonback;
	private LinearLayout pageFirstListView;
	private LinearLayout pageSecondListView;
	private SimpleAdapter firstAdapter;
	private ListAdapter listAdapter;
	private LinearLayout linearLayout;
	/**
	 * Used to split the underline strip evenly, e.g. 1080 px wide with two pages gives two 540 px
	 * underlines.
	 */
	private int screenWidth;
	private String appName;
	/**
	 * Filled by the long press and read later by the confirm click, so the confirm acts on the
	 * most recently long-pressed row.
	 */
	private String delPackageName;
	/**
	 * Set by a row's install button and checked in onResume to detect the finished install.
	 */
	private String installPackageName;
	private Dialog dialog;
	/**
	 * Overwritten by every getView call, so it holds the button of the last row bound.
	 */
	private Button installButton;
	private List<Map<String, Object>> installAppList;
	private String filePath;
	/**
	 * Replaced on each selection of the finished page. ListAdapter holds the same list object, so
	 * removing an entry here also removes that row.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/**
	 * Taken from the DownloadStartWork singleton; pause and resume messages sent here steer the
	 * download work.
	 */
	private Handler downloadHandler = DownloadStartWork.getInstance()
			.getHandler();
	/**
	 * Set together with installPackageName; it is an adapter position, not a child index.
	 */
	private int installPosition = -1; // 用于应用安装监听验证listview位置

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_dowload);
		// Registers this activity with AppManager.
		AppManager.getInstance().addActivity(this);
		imageButtonback = (ImageButton) this.findViewById(R.id.btn_dowloadback);
		imageButtonback.setOnClickListener(this);

		textViewdowload = (TextView) this.findViewById(R.id.tv_dowload);
		textViewdowload.setOnClickListener(this);

		textViewfinish = (TextView) this.findViewById(R.id.tv_finish);
		textViewfinish.setOnClickListener(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		linearLayout = (LinearLayout) this.findViewById(R.id.layout_main);
		viewPager = (ViewPager) this.findViewById(R.id.viewpager_download_main);

		LayoutInflater inflater = LayoutInflater.from(this);

		// 正在下载view初始化监听
		pageFirstListView = (LinearLayout) inflater.inflate(
				R.layout.layout_dowloading, null);
		// The count label used later is the one inside the inflated downloading page; the last
		// assignment below is the one kept.
		btnstart = (Button) pageFirstListView.findViewById(R.id.btn_start);
		textViewSoftNumber = (TextView) this.findViewById(R.id.tv_softnumber);
		textViewSoftNumber = (TextView) pageFirstListView
				.findViewById(R.id.tv_softnumber);
		btnstart.setText("全部暂停");
		textViewSoftNumber = (TextView) pageFirstListView
				.findViewById(R.id.tv_softnumber);
		// The label always shows the next action: LOADING_STOP_ALL is sent when switching to
		// "全部开始", STOPING_LOAD_ALL when switching back to "全部暂停".
		btnstart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isopen) {
					btnstart.setText("全部开始");
					downloadHandler.sendEmptyMessage(DownloadStartWork.LOADING_STOP_ALL);
					isopen = false;
				} else {
					btnstart.setText("全部暂停");
					downloadHandler.sendEmptyMessage(DownloadStartWork.STOPING_LOAD_ALL);
					isopen = true;
				}
			}

		});

		btnedit = (Button) pageFirstListView.findViewById(R.id.btn_edit);
		btnedit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isedit) {
					btnedit.setText("删除");
					isedit = false;
				} else {
					btnedit.setText("编辑");
					isedit = true;
				}
			}
		});

		pageSecondListView = (LinearLayout) inflater.inflate(
				R.layout.layout_dowloadfinish, null);
		finishNumber = (TextView) pageSecondListView
				.findViewById(R.id.tv_finishnumber);

		// Adding in this order is what makes item 0 and item 1 in onClick and onPageSelected refer
		// to the right pages.
		list.add(pageFirstListView);
		list.add(pageSecondListView);
		// 标题线初始化
		for (int i = 0; i < list.size(); i++) {
			ImageView imageView = new ImageView(this);

			imageView.setLayoutParams(new LayoutParams(screenWidth
					/ list.size(), 30));

			imageView.setBackgroundResource(R.drawable.class_type_line_unfocused);
			if (i == 0) {
				imageView
						.setBackgroundResource(R.drawable.class_type_line_focused);
				// Only the downloading list is wired here; the finished list is bound lazily when
				// page 1 is selected.
				listViewdowloading = (ListView) pageFirstListView
						.findViewById(R.id.pageview_listView1);
				// 正在下载list
				int number = DownloadStartWork.downData.size();
				Log.i("TAG", "------------number------" + number);
				textViewSoftNumber.setText(number + "");
				if (DownloadStartWork.downData != null) {
					// The adapter receives the local handler, whose what==0 branch refreshes this
					// adapter and the count.
					firstAdapter = new ListViewDownloadAdapterOne(
							listViewdowloading, this,
							DownloadStartWork.downData,
							R.layout.tmp_listview_download, new String[] {
									"icon", "length", "name" }, new int[] {
									R.id.temp_imageView_download_icon,
									R.id.temp_textView_download_length,
									R.id.temp_textView_download_appName },
							R.id.temp_progressBar_download_rate,
							R.id.temp_button_download_install, handler);
					// For the icon view, the bound value is treated as an image address and loaded
					// asynchronously. Returning false still lets SimpleAdapter apply its default
					// binding.
					firstAdapter.setViewBinder(new ViewBinder() {
						@Override
						public boolean setViewValue(View view, Object data,
								String dataString) {
							if (view.getId() == R.id.temp_imageView_download_icon) {
								ImageView imageView = (ImageView) view;
								new HttpUtils().repeatBindImageAsynLoadCache(
										dataString, imageView, true,
										10);
							}
							return false;
						}
					});
					listViewdowloading.setAdapter(firstAdapter);

					listViewdowloading
							.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, final int position, long id) {
									// The row's state is read from its button text. "暂停" sends
									// LOADING_STOP and "继续" sends STOPING_LOAD, each with the row
									// map. Any other text leaves msg.what at 0 and sends it with
									// no object.
									Button button = (Button) view
											.findViewById(R.id.temp_button_download_install);
									Message msg = new Message();
									Map<String, Object> map = DownloadStartWork.downData
											.get(position);
									String buttonState = button.getText().toString();
									if (buttonState.equals("暂停")) {
										button.setText("继续");
										msg.what = DownloadStartWork.LOADING_STOP;
										msg.obj = map;
									} else if (buttonState.equals("继续")) {
										button.setText("暂停");
										msg.what = DownloadStartWork.STOPING_LOAD;
										msg.obj = map;
									}
									downloadHandler.sendMessage(msg);
								}
							});
				}
			}
			linearLayout.addView(imageView);
		}

		adapter = new MyAdapter(list);
		// 设置适配器
		viewPager.setAdapter(adapter);

		// Rebuilds the whole underline strip on every selection so that only the selected page's
		// underline is focused.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				linearLayout.removeAllViews();
				for (int i = 0; i < list.size(); i++) {
					ImageView imageView = new ImageView(DowloadActivtiy.this);
					imageView.setLayoutParams(new LayoutParams(screenWidth
							/ list.size(), 30));
					imageView
							.setBackgroundResource(R.drawable.class_type_line_unfocused);
					if (i == position) {
						imageView
								.setBackgroundResource(R.drawable.class_type_line_focused);
					}
					linearLayout.addView(imageView);
				}

				// The finished page is reloaded each time it is selected. A null result shows "0",
				// and the list is bound only when it has entries.
				if (position == 1) {
					listViewdowloadfinish = (ListView) pageSecondListView
							.findViewById(R.id.pageview_listView2);
					dataList = DownLoadManager
							.getDownLoadPackage(DowloadActivtiy.this);

					if (dataList != null) {
						finishNumber.setText(dataList.size() + "");
						if (dataList.size() > 0) {
							downListView();
						}
					} else {
						finishNumber.setText("0");
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Matches by view id; a back press finishes the activity, and the two tab labels switch
		// pages with animation.
		if (v.getId() == imageButtonback.getId()) {
			finish();
		}
		if (v.getId() == textViewdowload.getId()) {
			viewPager.setCurrentItem(0, true);
		}
		if (v.getId() == textViewfinish.getId()) {
			viewPager.setCurrentItem(1, true);
		}
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the return from the installer started by a row's install
		// button.
		if (installPackageName != null) {
			installAppList = DownLoadManager.getInstallApkInfo(this);
			for (Map<String, Object> map : installAppList) {
				// A package counts as installed when any value of an installed-app map equals
				// installPackageName.
				if (map.containsValue(installPackageName)) {
					System.out.println("============="+installPackageName);
					int firstVisiblePosition = listViewdowloadfinish
							.getFirstVisiblePosition();// 获取当前页面可见第一条的位置
					// Converts the adapter position into a child index. For example,
					// installPosition 7 with first visible 5 gives child 2. Rows scrolled off
					// screen give a negative index or a null child and are left as they are.
					int i = installPosition - firstVisiblePosition;// 计算当前安装应用到位置与可见位置差值
					if (i >= 0) {
						View view = listViewdowloadfinish.getChildAt(i);
						if (view != null) {// 判断范围是否存在
							Button button = (Button) view
									.findViewById(R.id.button_down_isinstall);
							// Acts only the first time. It relabels the row, tells
							// ViewPageActivity to show "打开" for this package, and saves install
							// info from each matching DownPackageInfo.dat record.
							if (!button.getText().equals("重装")) {
								button.setText("重装");
								// 置位appdetail按钮状态监听切换需要用的参数
								ViewPageActivity.isAppDownOrInstall = true;
								ViewPageActivity.changPackageName = installPackageName;
								ViewPageActivity.changPackageNameState = "打开";
								List<Map<String, Object>> list = DownLoadManager
										.getListData(DownLoadManager.getEduAppStorePath()
												+ "/DownPackageInfo.dat");
								if (list != null && list.size() > 0) {
									for (Map<String, Object> map2 : list) {
										if (map2
												.containsValue(installPackageName)) {
											DownLoadManager.saveInstallInfo(
													this, installPackageName,
													map2);
										}
									}
								}
							}
						}
						// Stops scanning after the first match whose row index is not negative; a
						// negative index lets the scan continue.
						break;
					}
				}
			}
		}
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * 处理下载完成列表
	 */
	@SuppressWarnings("unchecked")
	private void downListView() {
		// Binds the finished list to dataList and installs the long-press delete dialog.
		listAdapter = new ListAdapter(this, dataList);
		listViewdowloadfinish.setAdapter(listAdapter);
		listViewdowloadfinish
				.setOnItemLongClickListener(new OnItemLongClickListener() {

					// 当长安管理删除时触发
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {

						LinearLayout dialogLayout = (LinearLayout) LayoutInflater
								.from(DowloadActivtiy.this).inflate(
										R.layout.dialog_netcheck, null);
						// The dialog is shown before setContentView, so the custom layout replaces
						// the window content. The buttons are then found through the dialog.
						dialog = new AlertDialog.Builder(
								DowloadActivtiy.this).create();
						dialog.show();
						dialog.getWindow().setContentView(dialogLayout);
						// The row's values are copied into fields because the confirm listener
						// reads them later.
						Map<String, Object> map = dataList.get(position);
						filePath = (String) map.get("filePath");
						appName = (String) map.get("appName");
						delPackageName = (String) map.get("packageName");

						TextView head = (TextView) dialogLayout
								.findViewById(R.id.text_userset_netcheck_title);
						head.setText("提示");
						TextView text = (TextView) dialogLayout
								.findViewById(R.id.text_userset_netcheck_info);
						text.setText("是否删除: " + appName + "的安装包？");
						Button btnSure = (Button) dialog
								.findViewById(R.id.button_network_netcheck_sure);
						Button btnCancel = (Button) dialog
								.findViewById(R.id.button_network_netcheck_cancle);

						btnSure.setOnClickListener(new OnClickListener() {
							@SuppressWarnings("unchecked")
							@Override
							public void onClick(View v) {
								// Everything else happens only if the file still exists: the row
								// is removed and the list refreshed through DELE_APK. If
								// info.state marks the package "false", its key is removed and
								// saved, the detail screen is told to show "下载", and the matching
								// DownPackageInfo.dat record is dropped along with its database
								// note.
								File file = new File(filePath);
								if (file.exists()) {
									file.delete();
									dataList.remove(position);
									// 通知更新界面
									handler.sendEmptyMessage(DELE_APK);
									Map<String, String> mapState = (Map<String, String>) DownLoadManager
											.getData(DowloadActivtiy.this,
													DownLoadManager
															.getEduAppStorePath()
															+ "/info.state");
									String appState = mapState
											.get(delPackageName);

									if (appState != null
											&& appState.equals("false")) {
										mapState.remove(delPackageName);
										DownLoadManager.saveData(
												mapState,
												DownLoadManager
														.getEduAppStorePath()
														+ "/info.state");
										// 置位appdetail按钮状态监听切换需要用的参数
										ViewPageActivity.isAppDownOrInstall = true;
										ViewPageActivity.changPackageName = delPackageName;
										ViewPageActivity.changPackageNameState = "下载";
										String downLoadPath = null;
										List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
										list = DownLoadManager
												.getListData(DownLoadManager
														.getEduAppStorePath()
														+ "/DownPackageInfo.dat");
										for (Map<String, Object> map2 : list) {
											if (map2.containsValue(appName)) {
												downLoadPath = (String) map2
														.get("downLoadPath");
												// Breaking right after remove keeps the for-each
												// loop from advancing its iterator over the changed
												// list.
												list.remove(map2);
												break;
											}
										}
										DatabaseUtil dbUtil = new DatabaseUtil(
												DowloadActivtiy.this);
										if (downLoadPath != null) {
											dbUtil.deleteNote(downLoadPath);
										}
										DownLoadManager
												.saveListData(
														list,
														DownLoadManager
																.getEduAppStorePath()
																+ "/DownPackageInfo.dat");
									}
								}
								// Closes the dialog whether or not a file was deleted.
								dialog.dismiss();
							}
						});

						btnCancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						// Returns false, so the long press is not reported as consumed.
						return false;
					}
				});
	}

	/**
	 * 下载列表适配器
	 */
	class ListAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<Map<String, Object>> list;
		Context context;

		@SuppressWarnings("unchecked")
		public ListAdapter(Context context, List<Map<String, Object>> list) {
			this.list = list;
			this.inflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Recycled rows keep their old contents, so every field, including the click listener,
			// is rebound below.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.tmp_listview_finish,
						null);
			}

			TextView textViewName = (TextView) convertView
					.findViewById(R.id.temp_textView_finish_appName);
			textViewName.setText((String) list.get(position).get("appName"));
			TextView textViewLength = (TextView) convertView
					.findViewById(R.id.temp_textView_finish_length);
			textViewLength.setText((String) list.get(position).get("length"));
			ImageView image = (ImageView) convertView
					.findViewById(R.id.temp_imageView_finish_icon);
			image.setImageDrawable((Drawable) list.get(position).get("icon"));
			installButton = (Button) convertView
					.findViewById(R.id.button_down_isinstall);

			// true shows "重装" and false shows "安装".
			boolean isInstall = (Boolean) list.get(position).get("isInstall");
			if (isInstall) {
				installButton.setText("重装");
			} else {
				installButton.setText("安装");
			}
			// Starts installing the row's file and records its package and position, so that
			// onResume can relabel this row.
			installButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					UserSetState.installApk(DowloadActivtiy.this,
							(String) list.get(position).get("filePath"), null);
					installPackageName = (String) list.get(position).get(
							"packageName");
					installPosition = position; // 用于应用安装更改应用状态
				}
			});
			return convertView;
		}
	}

	/**
	 * what 0 refreshes the downloading list and its count. DELE_APK refreshes the finished list
	 * and its count. Value 2 refreshes only the finished list.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				firstAdapter.notifyDataSetChanged();
				textViewSoftNumber.setText(DownloadStartWork.downData.size()
						+ "");
			} else if (msg.what == DELE_APK) {
				listAdapter.notifyDataSetChanged();
				finishNumber.setText(dataList.size() + "");
			} else if (msg.what == 2) {
				listAdapter.notifyDataSetChanged();
			}
		}

	};
}
