/*
 * Hosts the store's main screen: a four-page pager of fragments with a tab strip, a search button,
 * a popup menu and a self-update check for this app. onCreate builds the pages and the indicator
 * strip, then requests the server's newest version using the installed versionCode. The shared
 * handler receives that reply, shows an upgrade dialog when the server version is higher, then
 * tracks the background download's progress and launches the package installer when it finishes.
 * Static fields let other screens report a changed app state, which onResume pushes into two of
 * the fragments.
 */
package com.zentaria.foxappstore;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaria.foxappstoreHelper.DownLoadManager;
import com.zentaria.foxappstoreHelper.DownloadStartWork;
import com.zentaria.foxappstoreHelper.UserSetState;
import com.brasavel.CommonUtils.AppManager;
import com.brasavel.HttpUtils.HttpUtils;
import com.brasavel.jsonHelper.JsonHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewPageActivity extends FragmentActivity implements OnClickListener{

	/**
	 * Message codes routed through the shared handler; 7 tags the version-check reply, 1 and 2 tag
	 * download progress and completion, and code 2 is public so other classes can send it.
	 */
	private static final int HANDLER_WHAT_FOR_GET_EDUUPDATE = 7;
	private static final int UPDATE_PROGRESSBAR_SHOW = 1;
	public static final int UPDATE_PROGRESSBAR_SHOW_FINISH_DOWNLOAD = 2;
	//应用下载或安装状态改变时记录(包名与新状态)
	public static boolean isAppDownOrInstall = false;
	public static String changPackageName;
	public static String changPackageNameState;

	private Button btu_competitive;
	private Button btu_ranking;
	private Button btu_category;
	private Button btu_my;
	private ViewPager viewPager;
	private FragmentManager fm;
	private LinearLayout linearLayout;
	private ImageButton imagebtu;
	private ImageButton popuwindowButton;
	
	//抽取,排行榜,分类,我的
	private List<Fragment> list = new ArrayList<Fragment>();
	private ExtractFragment extractFragment;
	private RankFragment rankFragment;
	private ClassfityFragment classfityFragment;
	private MineFragment mineFragment;
	private int eduCode;
	//教育应用宝更新检测接口
		private String eduUrl;
		private String downloadPath;
		private String downLoadLength;
		private String content;
		private String downloadName;
		private Thread myThread;
		/**
		 * Created in showDialog only after the user accepts the upgrade; the progress branch of
		 * the handler writes to it.
		 */
		private CommonProgressDialog mDialog;
		private Map<String, Object> upMap = new HashMap<String, Object>();
		private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		private boolean updataMessage = true;
		private Dialog upgradeDialog;
		
		private String version_content;
		private double Showsize;
		private double currProcess;
		private double progress;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.pageview_activity);
			AppManager.getInstance().addActivity(this);
					//初始化弹出式菜单
			popuwindowButton = (ImageButton) findViewById(R.id.btn_menu_popwindow_main);
			popuwindowButton.setOnClickListener(this);	
			
			// Kept final so the page listener below can reuse the screen width when it rebuilds
			// the strip.
			final DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			linearLayout = (LinearLayout) findViewById(R.id.layout_trh);
		
			extractFragment = new ExtractFragment();
			rankFragment = new RankFragment();
			classfityFragment = new ClassfityFragment();
			mineFragment = new MineFragment();
			
			list.add(extractFragment);
			list.add(rankFragment);
			list.add(classfityFragment);
			list.add(mineFragment);
			
			// One indicator bar per page, each a quarter of the screen width (for example 1080 px
			// gives 270 px bars, 30 px high), with the first bar focused to match the initial
			// page.
			for (int i = 0; i < list.size(); i++) {
				ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(new LayoutParams(dm.widthPixels/list.size(), 30));
				imageView.setBackgroundResource(R.drawable.class_type_line_unfocused);
				
				if (i==0) {
					imageView.setBackgroundResource(R.drawable.class_type_line_focused);
				}
				linearLayout.addView(imageView);
			}
			
			btu_competitive = (Button) findViewById(R.id.main_btu_competitive);
			btu_ranking = (Button) findViewById(R.id.main_btu_ranking);
			btu_category = (Button) findViewById(R.id.main_btu_category);
			btu_my = (Button) findViewById(R.id.main_btu_my);

			btu_competitive.setOnClickListener(this);
			btu_ranking.setOnClickListener(this);
			btu_category.setOnClickListener(this);
			btu_my.setOnClickListener(this);
			
			viewPager = (ViewPager) findViewById(R.id.viewpager_row_line);
			fm= getSupportFragmentManager();
			FragmentAdapter adapter = new FragmentAdapter(fm, list);
			viewPager.setAdapter(adapter);
			// With four pages, a limit of 3 keeps every fragment alive, so onResume can call
			// changeState on pages that are not showing.
			viewPager.setOffscreenPageLimit(3);
			viewPager.setOnPageChangeListener(new OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					// The strip is rebuilt from scratch on every selection rather than
					// re-coloured, so only the bar at the selected position ends up focused.
					linearLayout.removeAllViews();
					for (int i = 0; i < list.size(); i++) {
						ImageView imageView = new ImageView(ViewPageActivity.this);
						imageView.setLayoutParams(new LayoutParams(dm.widthPixels/list.size(), 30));
						imageView.setBackgroundResource(R.drawable.class_type_line_unfocused);
						
						if (i==position) {
							imageView.setBackgroundResource(R.drawable.class_type_line_focused);
						}
						linearLayout.addView(imageView);
					}
				}
				
				@Override
				public void onPageScrolled(int position, float arg1, int arg2) {
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			
			imagebtu = (ImageButton) findViewById(R.id.pageview_search);
			imagebtu.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(ViewPageActivity.this,SearchActivity.class);
					startActivity(intent);
				}
			});
			//检测教育应用宝更新
			eduUrl = getString(R.string.web_root) + getString(R.string.eduAppStore_IsNewVersion)+"?code=";
			eduCode = getAppVersionCode(getApplicationContext());
			new HttpUtils().httpGetContent(getApplicationContext(),
					eduUrl+eduCode, handler, HANDLER_WHAT_FOR_GET_EDUUPDATE, true);
		}
		
		/**
		 * Created on the main thread during construction, so its callbacks and the dialog updates
		 * they make run on the UI thread even when the download worker posts to it.
		 */
		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler(){
			@SuppressLint("DefaultLocale")
			public void handleMessage(android.os.Message msg) {
				//更新教育应用宝版本信息
				if (msg.what == HANDLER_WHAT_FOR_GET_EDUUPDATE) {
					try {
						// The HTTP helper delivers itself as the message object, and the raw
						// response bytes are read from it.
						HttpUtils httpUtils = (HttpUtils) msg.obj;
						byte [] bytes = httpUtils.getData();
						String jsonString = new String(bytes);
						JSONObject jsonObject = new JSONObject(jsonString);
						Map<String, Object> map = new HashMap<String, Object>();
						JsonHelper.jsonObjectToMap(jsonObject, map);
						
							// Only a reply whose hasValue reads true in any letter case is
							// examined; the first entry of data is treated as the release info.
							if (map.get("hasValue").toString().toLowerCase().equals("true")) {
								
								//更新信息默认是排在第一条
								dataList = (List<Map<String, Object>>) map.get("data");
								upMap = dataList.get(0);
								
								Integer.parseInt (upMap.get("id").toString());
								downLoadLength = upMap.get("Lenghts").toString();
								version_content = upMap.get("details").toString();
								// Semicolons in the release notes become line breaks for the
								// dialog text.
								content = version_content.replace(';', '\n');
								
								int newCode = Integer.parseInt (upMap.get("versions").toString());
								// A prompt appears only when the server version is strictly higher
								// than the installed one and the user's prompt setting returns
								// true, since updataMessage is always true here.
								if (newCode > eduCode) {								
									//是否提示升级
										UserSetState userSetState = new UserSetState();
									if (updataMessage == userSetState.isAppInfoPrompt(ViewPageActivity.this)) {
										//弹出对话框

										AlertDialogShow();
									}
								}						
							}					
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (msg.what == UPDATE_PROGRESSBAR_SHOW) {
					Bundle bundle = msg.getData();
					currProcess = bundle.getInt("currentlength");

					// The length string must contain an 'M'; the number before it is read as
					// megabytes, so "12.5M" gives 12.5 × 1024 × 1024 = 13107200 bytes as the
					// dialog maximum.
					String size = downLoadLength.substring(0,downLoadLength.indexOf('M'));
					Showsize = Double.parseDouble(size)*1024*1024;
					progress = (int)(currProcess/Showsize*100);
					mDialog.setMax(Showsize);              
					mDialog.setProgress((int) currProcess);
					mDialog.onWindowFocusChanged(true);
				}
				if (msg.what == UPDATE_PROGRESSBAR_SHOW_FINISH_DOWNLOAD) {
					// The file name comes from the last path segment of the download URL, saved by
					// downloadVersion.
					install(ViewPageActivity.this, DownLoadManager.getEduDownPath()+"/"+downloadName);
				}
			};
		};
		
		@Override
		public void onClick(View v) {
			
			// Each tab button maps to the page index matching the order fragments were added to
			// list.
			if (v.getId()==popuwindowButton.getId()) {
				new MyPopupwindow().show(ViewPageActivity.this);
			}
			if (v.getId()==btu_competitive.getId()) {
				viewPager.setCurrentItem(0, true);
			}
			if (v.getId()==btu_ranking.getId()) {
				viewPager.setCurrentItem(1, true);
			}
			if (v.getId()==btu_category.getId()) {
				viewPager.setCurrentItem(2, true);
			}
			if (v.getId()==btu_my.getId()) {
				viewPager.setCurrentItem(3, true);
			}
		}
		
		//获得教育应用宝当前的版本信息
		private int getAppVersionCode(Context context) {
		     int versionCode = 0;
		     PackageManager pm = context.getPackageManager();
		     try {
		       // Reads this package's own versionCode; if the lookup fails the method returns 0,
		       // so any server version above 0 counts as newer.
		       PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
		       versionCode = pi.versionCode;
		     } catch (NameNotFoundException ex) {
		    	 ex.printStackTrace();
		     }
		     return versionCode;
		}
		/**
		 * 升级提示对话框
		 */
		@SuppressWarnings("deprecation")
		private void AlertDialogShow() {		
			// 加载自定义布局配置
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_netcheck, null); 

			// The dialog is shown before its content view is replaced, and the buttons are then
			// looked up through the dialog using ids from the custom layout.
			upgradeDialog = new AlertDialog.Builder(this).create();
			upgradeDialog.show();
			upgradeDialog.getWindow().setContentView(layout);
		
			//自定义标题与文字信息
			TextView title = (TextView) layout.findViewById(R.id.text_userset_netcheck_title);
			title.setText("升级提示");
			TextView text_userset_netcheck_info = (TextView)layout.findViewById(R.id.text_userset_netcheck_info);
			text_userset_netcheck_info.setText(content);
			//get Button control
			Button buttonSure = (Button) upgradeDialog.findViewById((R.id.button_network_netcheck_sure));
			Button buttonCancel = (Button) upgradeDialog.findViewById((R.id.button_network_netcheck_cancle));
		
			//立即下载按钮，开始下载更新
			buttonSure.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// The download request runs off the UI thread, while the progress dialog is
					// created on it before this click returns; progress messages queue behind this
					// callback, so mDialog already exists when the handler reaches them.
					myThread = new Thread(new Runnable() {	
						@Override
						public void run() {		    					
							downloadVersion();						
						}
					});
					myThread.start();
					showDialog();
					upgradeDialog.dismiss();
				}
			});

			//取消按钮
			buttonCancel.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					upgradeDialog.dismiss();
				}
			});
		}
				
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				exit();
				// Returning false without calling super means Back never closes the activity
				// directly; exit decides.
				return false;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		};
		/**
		 *再按一次(退出程序)
		 */
		public void exit() {
			// A first press arms isExit and shows a toast; a second press within 2000 ms sends the
			// user to the home screen and ends the process.
			if (!isExit) {
				isExit = true;					
				Toast.makeText(getApplicationContext(), "再按一次，安全退出教育应用宝", Toast.LENGTH_SHORT).show();
				// 利用handler延迟发送更改状态信息
				mHandler.sendEmptyMessageDelayed(0, 2000);
			} else {						
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
				System.exit(0);
			}
		}


		private boolean isExit = false;	
		@SuppressLint("HandlerLeak")
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Fires 2000 ms after the first Back press, disarming the double-press window.
				isExit = false;
			}
		};	
		private void downloadVersion() {
			// Reads the download URL from the release entry chosen by the version-check handler,
			// hands it to the download manager with the shared handler for progress callbacks,
			// then keeps its last segment as the file name.
			String url = upMap.get("downLoadPath").toString();
			
			DownloadStartWork.getInstance().OnlyAddDownloadTask(getApplicationContext(), handler, url);
			
			downloadPath = url;
			downloadName = downloadPath.substring(downloadPath.lastIndexOf('/')+1);
		}

		private void showDialog() {
			mDialog = new CommonProgressDialog(this);
			mDialog.setMessage("教育应用宝");
			mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Cancelable means the user can close the dialog.
			mDialog.setCancelable(true);
			mDialog.show();
		}
		/**
		 * @param context  应用上下文环境
		 * @param filePath 安装包路径
		 * @return 安装成功退出返回 true，安装失败或文件不存在则返回 false
		 * */
		private boolean install(Context context, String filePath) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			File file = new File(filePath);
			// Returns false without starting anything when the path is missing, empty or not a
			// regular file.
			if( (null == file) || (file.length()<=0) || (!file.exists()) || (!file.isFile()) ){
				return false;
			}
			i.setDataAndType(Uri.parse("file://" + filePath),"application/vnd.android.package-archive");
			// The new-task flag lets the installer start from whatever context is passed in.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			context.startActivity(i);
			return true;
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.main, menu);
			return true;
		}
		@Override
		protected void onResume() {
			super.onResume();
			// 别的页面改了某个应用的状态时,列表中该应用的行显示新状态
			if (isAppDownOrInstall) {
				extractFragment.changeState(changPackageName, changPackageNameState);
				rankFragment.changeState(changPackageName, changPackageNameState);
				isAppDownOrInstall = false;
			}
		}
		
}
