/*
 * Binds app entries (maps holding id, name, packageName, details, avgScore, icon and similar keys)
 * to list rows that each have an action button and a progress bar, and starts downloads through
 * the shared DownloadStartWork instance. downloadingItem maps a list position to a state code, and
 * each code selects a button label: 0 "暂停", 1 "继续", 2 "已下载", 3 "等待", 4 "打开", 5 "安装". bindData
 * rebuilds that state for each row from the info.state file and from DownloadStartWork's id-keyed
 * maps. The handler registered in the constructor receives progress messages keyed by app id,
 * redraws the visible rows and broadcasts "EduDownApkState". MyClickListener chooses its action
 * from the button's current text, so the labels also act as the click state.
 */
package com.zentaria.foxappstoreHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaria.foxappstore.R;
import com.zentaria.foxappstoreHelper.NumberProgressBar.ProgressTextVisibility;
import com.brasavel.HttpUtils.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class ListViewAdapter extends BaseAdapter {
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private LayoutInflater layoutInflater;
	private Context context;
	private int installBtnId;
	private int progressbarId;
	private DownloadStartWork downloadWork = null;
	/**
	 * Overwritten by getAppState on every bind and read only inside bindData.
	 */
	private int state = 0;

	public ListView listView = null;
	/**
	 * Keyed by list position, while DownloadStartWork's maps are keyed by app id; bindData copies
	 * entries from the id-keyed map to the position-keyed map.
	 */
	public Map<Integer, Integer> downloadingItem = new HashMap<Integer, Integer>();

	private static final int UPDATE_PROGRESSBAR_SHOW = 1;
	private static final int UPDATE_PROGRESSBAR_SHOW_FINISH_DOWNLOAD = 2;
	private static final int SEND_EDU_APP_DOWN = 3;

	private Intent intent;
	public ListViewAdapter(ListView listView, Context context, List<?extends Map<String, ?>> data,
			int resource, String[] from, int[] to, int progressbarId,
			int installBtnId) {
		downloadWork = DownloadStartWork.getInstance();
		this.context = context; 
		this.data = (List<Map<String, Object>>) data;
		this.listView = listView;
		layoutInflater = LayoutInflater.from(context);
		this.progressbarId = progressbarId;
		this.installBtnId = installBtnId;
		// Adds this adapter's handler to DownloadStartWork so that download progress is posted
		// back to this list.
		downloadWork.uiUpdateHandlerMap.add(this.getHandler());
	}

	@SuppressLint("HandlerLeak")
	private Handler listviewUiUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A single Intent is created once and reused; its extras are overwritten before each
			// broadcast.
			if(intent == null) {
			intent = new Intent();
			intent.setAction("EduDownApkState");
			}
			int id = msg.getData().getInt("id");
			// getPosition returns 6666 when the id is not in data, so messages for apps outside
			// this list are ignored.
			int position = getPosition(id);
			int minVisible = listView.getFirstVisiblePosition();
			if (position != 6666) {

				switch (msg.what) {
				case UPDATE_PROGRESSBAR_SHOW:
					// Marks the item as downloading before the loop so that its row takes the
					// tracked branch; the inner branches may then replace this code with 1 or 5.
					downloadingItem.put(position, 0);
					int currProcess = msg.getData().getInt("currProcess");
					// Walks only the attached child rows after the headers; with 1 header and
					// minVisible 10, i = 2 reads child 3 as position 12.
					for (int i = 0; i < listView.getChildCount() - listView.getHeaderViewsCount(); i++) {
						int currPosition = minVisible + i;
						int n = i+ listView.getHeaderViewsCount();
						NumberProgressBar bar = (NumberProgressBar) listView.getChildAt(n).findViewById(progressbarId);
						Button button = (Button) listView.getChildAt(n).findViewById(installBtnId);
						TextView txtbar = (TextView) listView.getChildAt(n).findViewById(R.id.temp_txt_sss);
						if (bar == null || button == null) {
							continue;
						}
						// Untracked rows are reset to the download look, which also clears views
						// that were recycled from a downloading row.
						if (!downloadingItem.containsKey(currPosition)) {
							txtbar.setVisibility(View.VISIBLE);
							bar.setVisibility(View.GONE);
							button.setText("下载");
						} else {
							if (currPosition == position) {
								// isPause is tested before isFinished, so a message with both
								// flags set shows the paused state.
								if (msg.getData().getBoolean("isPause")) {
									bar.setVisibility(View.VISIBLE);
									bar.setProgressTextVisibility(ProgressTextVisibility.Visible);
									bar.setProgress(currProcess);
									txtbar.setVisibility(View.GONE);
									button.setText("继续");
									downloadingItem.put(position, 1);
								} else if (msg.getData().getBoolean("isFinished")) {
									txtbar.setVisibility(View.VISIBLE);
									bar.setVisibility(View.GONE);
									txtbar.setVisibility(View.VISIBLE);
									button.setText("安装");
									downloadingItem.put(position, 5);
								} else {
									bar.setVisibility(View.VISIBLE);
									bar.setProgressTextVisibility(ProgressTextVisibility.Visible);
									bar.setProgress(currProcess);
									txtbar.setVisibility(View.GONE);
									button.setText("暂停");
									downloadingItem.put(position, 0);
								}
								// The broadcast is sent only when the matching row is on screen,
								// because it happens inside the visible-row loop.
								intent.putExtra("downProgress", currProcess);
								intent.putExtra("appId",msg.getData().getInt("id"));
								intent.putExtra("downState",downloadingItem.get(position));
								context.sendBroadcast(intent);
							}
						}
					}
					break;
				case UPDATE_PROGRESSBAR_SHOW_FINISH_DOWNLOAD:
					// Stores 5 so that later binds of this position show the install label.
					downloadingItem.put(position, 5);
					for (int i = 0; i < listView.getChildCount() - listView.getHeaderViewsCount(); i++) {
						int currPosition = minVisible + i;
						int n = i+ listView.getHeaderViewsCount();
						NumberProgressBar bar = (NumberProgressBar) listView.getChildAt(n).findViewById(progressbarId);
						Button button = (Button) listView.getChildAt(n).findViewById(installBtnId);
						TextView txtbar = (TextView) listView.getChildAt(n).findViewById(R.id.temp_txt_sss);
						if (bar == null || button == null) {
							continue;
						}
						if (!downloadingItem.containsKey(currPosition)) {
							button.setText("下载");
							txtbar.setVisibility(View.VISIBLE);
							bar.setVisibility(View.GONE);
						} else {
							if (currPosition == position) {
								button.setText("安装");
								txtbar.setVisibility(View.VISIBLE);
								bar.setVisibility(View.GONE);
								// A progress of -1 in the broadcast marks a finished download.
								intent.putExtra("downProgress", -1);
								intent.putExtra("appId",msg.getData().getInt("id"));
								intent.putExtra("downState",downloadingItem.get(position));
								context.sendBroadcast(intent);
							}
						}
					}
					break;
				}
			}
		}
	};

	/**
	 * 获取该appId对应的position,不存在则返回6666
	 * 
	 * @param appid
	 * @return
	 */
	private int getPosition(int appid) {
		// Parses each entry's id through toString(); an id that is not numeric throws
		// NumberFormatException.
		for (int i = 0; i < this.data.size(); i++) {
			int id = Integer.parseInt(this.data.get(i).get("id").toString());
			if (id == appid) {
				return i;
			}
		}
		return 6666;
	}

	public Handler getHandler() {
		return this.listviewUiUpdateHandler;
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		Map<String, Object> map = (Map<String,Object>) this.getItem(position);
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.tmp_listview_item,
					null);
			viewHolder = new ViewHolder();
			bindData(parent, convertView, viewHolder, position, map);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			bindData(parent, convertView, viewHolder, position, map);
		}

		return convertView;
	}

	private void bindData(ViewGroup viewGroup, View convertView,
			ViewHolder viewHolder, int position, Map<String, Object> map) 
	{
		// AppName文本框
		viewHolder.textName = (TextView) convertView
				.findViewById(R.id.temp_textView_appName);
		viewHolder.textName.setText((String) map.get("name"));

		// DownloadLength文本框
		viewHolder.textLength = (TextView) convertView
				.findViewById(R.id.temp_textView_length);
		viewHolder.textLength.setText((String) map.get("length"));

		// DownloadCount文本框
		viewHolder.textCount = (TextView) convertView
				.findViewById(R.id.temp_textView_downloadCount);
		viewHolder.textCount.setText((String) map.get("downloadCount"));

		// Details文本框
		viewHolder.details = (TextView) convertView
				.findViewById(R.id.temp_textview_details);

		TextView txtbar=(TextView)convertView.findViewById(R.id.temp_txt_sss);
		txtbar.setVisibility(View.VISIBLE);

		String de = (String) map.get("details");
		String avgS = (String) map.get("avgScore");

		// 评分星级(主要参数是String avgS)
		viewHolder.ratingBar = (RatingBar) convertView
				.findViewById(R.id.temp_ratingBar_score);
		// A literal "null" string counts as missing, and the row shows the placeholder text
		// instead.
		if (de == null || de.equals("null")) {
			viewHolder.details.setText("暂无说明");
		} else {
			viewHolder.details.setText((String) map.get("details"));
		}
		if (avgS == null || avgS.equals("null")) {
			// A rating of 3 is shown when no score is present; otherwise the string must parse as
			// a float.
			viewHolder.ratingBar.setRating(3);
		} else {
			Float f = Float.parseFloat(avgS);
			viewHolder.ratingBar.setRating(f);
		}

		// IconImg图片
		viewHolder.imageView = (ImageView) convertView
				.findViewById(R.id.temp_imageView_icon);

		String iconPathString = (String) map.get("icon");
		// Icons load only when UserSetState.isLoadImage allows it, so otherwise the image view
		// keeps whatever it last showed.
		if(UserSetState.isLoadImage(context)){
		new HttpUtils().repeatBindImage(iconPathString,viewHolder.imageView,true,10);
		}

		// 第一个button和点击事件
		 viewHolder.button = (Button) convertView.findViewById(R.id.temp_button_install);

		// 判断应用程序状态
		String packageName = (String) map.get("packageName");
		// getAppState may put 4 or 5 for this position or remove it; the DownloadStartWork check
		// below can then replace that value.
		state = getAppState(packageName, position);
		
		// 滑动隐藏进度条
		viewHolder.numberProgressBar = (NumberProgressBar) convertView
				.findViewById(progressbarId);
		viewHolder.numberProgressBar.setVisibility(View.GONE);
		// Copies the live state for this app id into the position key, so a row scrolled back into
		// view shows the current download state.
		if(downloadWork.downItemList != null)
		{
			int downid = Integer.parseInt(data.get(position).get("id").toString());
			if(downloadWork.downItemList.containsKey(downid))
			{
				downloadingItem.put(position, downloadWork.downItemList.get(downid));
			}
		}		
		if (downloadingItem.containsKey(position)) {
			if (downloadingItem.get(position) == 0) {
				viewHolder.button.setText("暂停");
				viewHolder.numberProgressBar.setVisibility(View.VISIBLE);
				txtbar.setVisibility(View.GONE);
				viewHolder.numberProgressBar.setProgressTextVisibility(ProgressTextVisibility.Visible);
				// Progress is restored only when DownloadStartWork holds a value for this id;
				// otherwise the bar keeps whatever progress the recycled view had.
				if (downloadWork.downloadingItemprogress.get(Integer.parseInt(data.get(position).get("id").toString())) != null) 
				{
					viewHolder.numberProgressBar
											.setProgress(downloadWork.downloadingItemprogress.get(Integer.parseInt(data.get(position).get("id").toString())));
				}
			}
			else if (downloadingItem.get(position) == 1) {
				viewHolder.button.setText("继续");
				viewHolder.numberProgressBar.setVisibility(View.VISIBLE);
				txtbar.setVisibility(View.GONE);
				viewHolder.numberProgressBar.setProgressTextVisibility(ProgressTextVisibility.Visible);
				if (downloadWork.downloadingItemprogress.get(Integer.parseInt(data.get(position).get("id").toString())) != null) {
					viewHolder.numberProgressBar
											.setProgress(downloadWork.downloadingItemprogress.get(Integer.parseInt(data.get(position).get("id").toString())));
				}
			} else if (downloadingItem.get(position) == 2) {
				viewHolder.button.setText("已下载");
			} else if (downloadingItem.get(position) == 3) {
				viewHolder.button.setText("等待");
				// In the waiting state the bar is shown only once some progress has been recorded.
				if (downloadWork.downloadingItemprogress.get(Integer.parseInt(data.get(position).get("id").toString())) != null) 
				{
					viewHolder.numberProgressBar.setVisibility(View.VISIBLE);
					txtbar.setVisibility(View.GONE);
					viewHolder.numberProgressBar.setProgress(downloadWork.downloadingItemprogress.get(Integer.parseInt(data.get(position).get("id").toString())));
					viewHolder.numberProgressBar.setProgressTextVisibility(ProgressTextVisibility.Visible);
				}
			} else {
				// Codes 4 and 5 set the label and also store it in the entry map under the package
				// name as the key.
				if (state == 5) {
					map.put(packageName, "安装");
					viewHolder.button.setText((String) map.get(packageName));
				} else if (state == 4) {
					map.put(packageName, "打开");
					viewHolder.button.setText((String) map.get(packageName));
				}
			}

		} else
		{
			// A position with no state code shows the download label.
			map.put(packageName, "下载");
			viewHolder.button.setText("下载");
		}
		// A new listener is attached on every bind, capturing this position, this button and this
		// entry map.
		viewHolder.button.setOnClickListener(new MyClickListener(position,
				viewHolder.button, map));
	}

	/**
	 * 判断应用程序状态
	 * 
	 * @param packageName
	 * @return
	 */
	private int getAppIsInstallOrDown(String packageName, int position) {
		// The installed-package map is cached in the static installMap after the first call, while
		// downloaded APKs are read again on every call; the method returns 4 for installed, 5 for
		// downloaded and 0 otherwise.
		if (installMap == null) {
			installMap = DownLoadManager.getInstallApkPackageName(this.context);
		}
		if (installMap.containsKey(packageName)) {
			downloadingItem.put(position, 4);
			return 4;
		} else {
			Map<String, Object> downMap = DownLoadManager.getApkPackageName(this.context);
			if (downMap == null) {
				return 0;
			} else if (downMap.containsKey(packageName)) {
				downloadingItem.put(position, 5);
				return 5;
			} else {
				return 0;
			}
		}
	}

	private int getAppState(String packageName, int position) {
		// Reads info.state, which maps a package name to "true" (code 4) or "false" (code 5); if
		// the map is null, downloadingItem is left unchanged and 0 is returned.
		Map<String, Object> map = (Map<String, Object>) DownLoadManager.getData(
				this.context, DownLoadManager.getEduAppStorePath()
						+ "/info.state");
		int state = 0;
		if (map != null) {
			String getstate = (String) map.get(packageName);
			if (getstate == null) {
				downloadingItem.remove(position);
			} else if (getstate.equals("true")) {
				downloadingItem.put(position, 4);
				state = 4;
			} else if (getstate.equals("false")) {
				downloadingItem.put(position, 5);
				state = 5;
			} else {
				downloadingItem.remove(position);
			}
		}
		return state;
	}

	/**
	 * 把列表中可见的该应用的行的按钮改为state
	 */
	public void changeState(String packageName, String state) {
		int first = listView.getFirstVisiblePosition();
		for (int i = 0; i < data.size(); i++) {
			// Converts a data index into a child index by subtracting the first visible position;
			// with first 5 and no headers, index 7 reads child 2, and rows that are off screen
			// return null and are skipped.
			View row = listView.getChildAt(i + listView.getHeaderViewsCount() - first);
			if (row != null && packageName.equals(data.get(i).get("packageName"))) {
				((Button) row.findViewById(installBtnId)).setText(state);
			}
		}
	}

	/**
	 * Static fields shared by every adapter instance; the install branch records the last chosen
	 * package and position in chosePackageName and buttonInstallPosition.
	 */
	public static String chosePackageName = null;
	public static Map<String, Object> downMap;
	public static Map<String, Object> installMap;
	public static int buttonInstallPosition = -1;

	class MyClickListener implements View.OnClickListener {
		public Button button;
		private int position;
		private Map<String, Object> map;

		public MyClickListener(Integer pos, Button btn,
				Map<String, Object> map) {
			position = pos;
			button = btn;
			this.map = map;
		}
		
		// 判断网络状况
		public boolean isNetworkConnected(Context context) {

			if (context != null) {
				
				ConnectivityManager mConnectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mNetworkInfo = mConnectivityManager
						.getActiveNetworkInfo();
				if (mNetworkInfo != null) {
					
					return mNetworkInfo.isAvailable();
				}
			}

			return false;
		}

		@Override
		public void onClick(View v) {
			// These are separate ifs, each reading the button's current text, so a branch that
			// changes the text decides which of the later checks can still match.
			if (button.getText().equals("安装")) {
				String downLoadPath = (String) map.get("downLoadPath");
				String fileName = downLoadPath.substring(downLoadPath
						.lastIndexOf('/') + 1);
				String filePath = DownLoadManager.getEduDownPath() + "/"
						+ fileName;
				File f = new File(filePath);
				// If the APK file is no longer present, the row falls back to the download state
				// instead of installing.
				if(!f.exists()) {
					button.setText("下载");
					downloadingItem.remove(position);
					return ;
				}
				chosePackageName = (String) map.get("packageName");
				// 调用安装APK的接口或者方法
				UserSetState.installApk(context, filePath, fileName);
				buttonInstallPosition = position;
			} else if (button.getText().equals("打开")) {
				String pkgName = (String) map.get("packageName");
				Intent launchIntentForPackage = context.getPackageManager()
						.getLaunchIntentForPackage(pkgName);
				if (launchIntentForPackage != null) {
					context.startActivity(launchIntentForPackage);
				} else {
					button.setText("安装");
					downloadingItem.put(position, 4);
				}
			}
			if (button.getText().equals("下载")) {
				// Entries whose isAuthorization is "false" show a toast and are not downloaded.
				if(map.get("isAuthorization").toString().equals("false")) {
					Toast.makeText(context, "该软件正与开发者联系，"
							+ "\n暂不支持下载", Toast.LENGTH_SHORT).show();
					return;
				}
				if(isNetworkConnected(context)){
					Log.i("tag00","-----------isNetworkConnected---"+isNetworkConnected(context));
				// Code 3 shows "等待" until the handler reports progress for this app.
				downloadingItem.put(position, 3);
				button.setText("等待");
				Log.i("TAG", position+"");
				downloadWork.AddOneDownloadTask(context,data.get(position));
				String urlString=context.getString(R.string.web_root)
				+context.getString(R.string.appStore_DownSucc)
				+"?id="+data.get(position).get("id")
				+"&bl=true";
				// Reports the download to the server; the reply is posted to this adapter's
				// handler with what SEND_EDU_APP_DOWN, which its switch has no case for.
				new HttpUtils().httpGetContent(context,urlString,listviewUiUpdateHandler,SEND_EDU_APP_DOWN,true);
				}else{
					Toast.makeText(context, "网络无连接！", Toast.LENGTH_SHORT).show();
				}
			}
			if (button.getText().equals("暂停")) {
				// Pause and continue are sent to DownloadStartWork by app id, not by list
				// position.
				downloadWork.Suspend(Integer.parseInt(data.get(position).get("id").toString()));
			}

			if (button.getText().equals("继续")) {
				downloadWork.SetContinue(Integer.parseInt(data.get(position).get("id").toString()));
			}
		}
	}

	private class ViewHolder
	{
		// appName文本框
		public TextView textName;
		// appSize文本框
		public TextView textLength;
		// appdownloadCount文本框
		public TextView textCount;
		// appDetails文本框
		public TextView details;
		// appiconImg图片
		public ImageView imageView;
		// 评分星级
		public RatingBar ratingBar;

		public Button button;
		
		public NumberProgressBar numberProgressBar;
	}
}
