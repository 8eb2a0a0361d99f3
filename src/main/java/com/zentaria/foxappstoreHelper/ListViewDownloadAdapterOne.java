/*
 * Adds a progress bar and an action button to each row of a SimpleAdapter list and shows each
 * row's download state. The state lives in downloadingItem, keyed by list position. The
 * constructor maps each item's "id" to its position and registers listviewUiUpdateHandler with the
 * DownloadStartWork singleton, whose messages carry only an id. getView takes state from
 * DownloadStartWork.downItemList when it has an entry for the row and then draws the row. Clicks
 * change the state and call Suspend, SetContinue or AddOneDownloadTask. The handler redraws
 * visible rows in place and sends completion on to the Handler passed to the constructor.
 */
package com.zentaria.foxappstoreHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.zentaria.foxappstoreHelper.NumberProgressBar.ProgressTextVisibility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class ListViewDownloadAdapterOne extends SimpleAdapter {
	/**
	 * Keyed by list position, not by item id; a position with no entry has never been started in
	 * this adapter and is drawn as installable.
	 */
	private Map<Integer, Integer> downloadingItem = new HashMap<Integer, Integer>();
	/**
	 * Lets a message that carries only an item id find its row; if two items share an id, put
	 * keeps the later position.
	 */
	private Map<Integer, Integer> positionById = new HashMap<Integer, Integer>();
	private ListView listView;
	private Context context;
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
	private DownloadStartWork downloadWork = DownloadStartWork.getInstance();
	private int progressbarId;
	private int installBtnId;
	private static final int UPDATE_PROGRESSBAR_SHOW = 1;
	private static final int UPDATE_PROGRESSBAR_SHOW_FINISH_DOWNLOAD = 2;
	private Handler handler;

	public ListViewDownloadAdapterOne(ListView listView, Context context, 
			List<? extends Map<String, ?>> data, int resource, 
			String[] from, int[] to, int progressbarId, int installBtnId,Handler handler) 
	{
		super(context, data, resource, from, to);
		this.context = context;
		// Casts the list given to super to a concrete type, so this adapter and SimpleAdapter read
		// the same list object.
		this.data = (List<Map<String, Object>>) data;
		this.listView = listView;
		this.progressbarId = progressbarId;
		this.installBtnId = installBtnId;
		this.handler =handler;
		// Every item must have an "id" that parses as an int, or construction throws. A position
		// takes its state from DownloadStartWork or a click; until then it shows "安装".
		for (int j = 0; j < this.data.size(); j++) {
			int id = Integer.parseInt(this.data.get(j).get("id").toString());
			positionById.put(id, j);
		}
		// Once added, DownloadStartWork holds this handler and can deliver progress and finish
		// messages for any id in positionById.
		downloadWork.uiUpdateHandlerMap.add(listviewUiUpdateHandler);
		
		
	}
	

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// 对getView进行重写，比如：加载出进度条等
		View view = super.getView(position, convertView, parent);
		NumberProgressBar bar = (NumberProgressBar) view.findViewById(progressbarId);
		// The bar is made visible on every bind; rows with no state show it at 0 with its text
		// hidden.
		bar.setVisibility(View.VISIBLE);

		Button btn = (Button) view.findViewById(installBtnId);

		// State from DownloadStartWork replaces any local state for this position on each bind, so
		// the row shows what the download side last recorded.
		if (downloadWork.downItemList != null) 
		{
			int downid = Integer.parseInt(data.get(position).get("id").toString());
			if (downloadWork.downItemList.containsKey(downid)) 
			{
				downloadingItem.put(position, downloadWork.downItemList.get(downid));
			}
		}

		if (downloadingItem.containsKey(position)) 
		{
			// 根据downloadingItem，记录的是每个item的下载状态来决定各个item中btn的显示文字，0：正在下载，1：暂停，2:下载完成,3:等待下载
			if (downloadingItem.get(position) == 0) 
			{
				btn.setText("暂停");
				bar.setProgressTextVisibility(ProgressTextVisibility.Visible);
				// Progress is set only when DownloadStartWork has recorded a value for this id;
				// otherwise the bar is left as it is.
				if (downloadWork.downloadingItemprogress.get(Integer.parseInt(data.get(position).get("id").toString())) != null) 
				{
					bar.setProgress(downloadWork.downloadingItemprogress.get(Integer.parseInt(data.get(position).get("id").toString())));
				}

			} else if (downloadingItem.get(position) == 1) 
			{
				btn.setText("继续");
				bar.setProgressTextVisibility(ProgressTextVisibility.Visible);
				if (downloadWork.downloadingItemprogress.get(Integer.parseInt(data.get(position).get("id").toString())) != null) 
				{
					bar.setProgress(downloadWork.downloadingItemprogress.get(Integer.parseInt(data.get(position).get("id").toString())));
				}

			} 
			else if (downloadingItem.get(position) == 2) 
			{
				// A finished row hides the percentage text and shows an empty bar rather than a
				// full one.
				btn.setText("已下载");
				bar.setProgressTextVisibility(ProgressTextVisibility.Invisible);
				bar.setProgress(0);

			} 
			else if (downloadingItem.get(position) == 3) 
			{
				// A waiting row shows progress only if some was recorded earlier, for example
				// after a pause; otherwise it shows an empty bar without text.
				btn.setText("等待");
				if (downloadWork.downloadingItemprogress.get(Integer.parseInt(data.get(position).get("id").toString())) != null) 
				{
					bar.setProgress(downloadWork.downloadingItemprogress.get(Integer.parseInt(data.get(position).get("id").toString())));
					bar.setProgressTextVisibility(ProgressTextVisibility.Visible);
				} 
				else 
				{
					bar.setProgressTextVisibility(ProgressTextVisibility.Invisible);
					bar.setProgress(0);
				}
			}
		}
		else 
		{
			btn.setText("安装");
			bar.setProgressTextVisibility(ProgressTextVisibility.Invisible);
			bar.setProgress(0);
		}

		// 为item中btn添加点击事件
		btn.setOnClickListener(new MyClickListener(position, btn));
		return view;
	}

	/**
	 * Captures the position and button at bind time, so a click acts on the state of that position
	 * in downloadingItem.
	 */
	class MyClickListener implements View.OnClickListener 
	{
		private int position;
		private Button button;

		public MyClickListener(Integer pst, Button btn) 
		{
			this.position = pst;
			this.button = btn;
		}
		
		/**
		 * Returns false for a null context, when there is no active network, or when the active
		 * network is not available.
		 */
		public boolean isNetworkConnected(Context context) {  
	        if (context != null) {  
	            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
	            if (mNetworkInfo != null) {  
	                return mNetworkInfo.isAvailable();  
	            }  
	        }  
	        return false;  
	    }   

		@Override
		public void onClick(View v) 
		{
			// Without a network the state is left unchanged and only a short toast is shown.
			if(isNetworkConnected(context))
			{
				Log.i("tag00","-----------isNetworkConnected---"+isNetworkConnected(context));
				
				// 等待、继续、暂停功能时启用
				if (downloadingItem.containsKey(position)) {
					// State 0 moves to 1 and 1 moves back to 0; rows in state 2 or 3 ignore
					// clicks.
					if (downloadingItem.get(position) == 0) {
						downloadingItem.put(position, 1);
						downloadWork.Suspend(Integer.parseInt(data.get(position).get("id").toString()));
						button.setText("继续");

					} else if (downloadingItem.get(position) == 1) 
					{
						downloadingItem.put(position, 0);
						downloadWork.SetContinue(Integer.parseInt(data.get(position).get("id").toString()));
						button.setText("暂停");

					}
				} else 
				{
					// The row is marked waiting and relabelled before the task is queued, so it
					// shows as waiting before the first progress message arrives.
					downloadingItem.put(position, 3);
					button.setText("等待");
					// 第一次启动
					downloadWork.AddOneDownloadTask(context, data.get(position));
				}
			}else
			{
				Toast.makeText(context, "网络无连接！", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * A Handler built with no arguments binds to the Looper of the thread that builds the adapter,
	 * so handleMessage runs on that thread, normally the UI thread.
	 */
	private Handler listviewUiUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{
			
			int id = msg.getData().getInt("id");
			// Ids that are not in this list are ignored, so one DownloadStartWork can serve
			// several adapters.
			if (positionById.get(id)!= null) 
			{
				int position = positionById.get(id);

				int minVisible = listView.getFirstVisiblePosition();
				switch (msg.what) {
				case UPDATE_PROGRESSBAR_SHOW: {
					// 暂停的进度记为1,完成记为2,其余为正在下载0
					downloadingItem.put(position, msg.getData().getBoolean("isPause") ? 1 : msg.getData().getBoolean("isFinished") ? 2 : 0);
					int currProcess = msg.getData().getInt("currProcess");
					// Child views are read from just after the headers. With one header and a
					// first visible position of 4, i = 0 reads child 1 and treats it as position
					// 4.
					for (int i = 0; i < listView.getChildCount() - listView.getHeaderViewsCount(); i++) {
						int currPosition = minVisible + i;
						int n = i + listView.getHeaderViewsCount();
						NumberProgressBar bar = (NumberProgressBar) listView.getChildAt(n).findViewById(progressbarId);
						Button button = (Button) listView.getChildAt(n).findViewById(installBtnId);
						if (bar != null && button != null) {
							// Rows with no state are reset, rows with some other state are left as
							// they are, and only the row the message names is redrawn from the
							// message.
							if (!downloadingItem.containsKey(currPosition)) 
							{
								bar.setProgressTextVisibility(ProgressTextVisibility.Invisible);
								bar.setProgress(0);
								button.setText("安装");

							} else {

								if (currPosition == position) 
								{
									if (msg.getData().getBoolean("isPause")) {
										bar.setProgressTextVisibility(ProgressTextVisibility.Visible);
										bar.setProgress(currProcess);
										button.setText("继续");

									} else 
									{
										if (msg.getData().getBoolean("isFinished")) {
											bar.setProgressTextVisibility(ProgressTextVisibility.Invisible);
											bar.setProgress(0);
											button.setText("已下载");

										} 
										else 
										{
											bar.setProgressTextVisibility(ProgressTextVisibility.Visible);
											bar.setProgress(currProcess);
											button.setText("暂停");

										}
									}
								}

							}
						}
					}
				}
					break;
				case UPDATE_PROGRESSBAR_SHOW_FINISH_DOWNLOAD: 
				{
					// Only the stored state is changed here; the finished row gets its label the
					// next time getView binds it.
					downloadingItem.put(position, 2);
					// 通知外部handler下载已完成
					handler.sendEmptyMessage(0);
					break;
				}
				}
			}

		}
	};

}
