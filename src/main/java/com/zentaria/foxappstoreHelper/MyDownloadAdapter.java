/*
 * A SimpleAdapter for a download list whose downloads are simulated: progress rises by 5 percent
 * each second until it reaches 100. All state is kept in static maps keyed by the app name shown
 * in each row, so every adapter instance shares it. A click on a row's button runs a
 * MyDownLoadThread on a pool of two threads. The thread posts to its own Handler, which updates
 * the row only while the button's tag still names that app. getView redraws each row from the
 * static maps, so a rebuilt or recycled row shows the current state.
 */
package com.zentaria.foxappstoreHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zentaria.foxappstore.R;
import com.zentaria.foxappstoreHelper.NumberProgressBar.ProgressTextVisibility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载列表适配器类
 */

public class MyDownloadAdapter extends SimpleAdapter {

	/**
	 * True once a download for that app name has been started; it stays true after the download
	 * reaches 100.
	 */
	public static Map<String, Boolean> downloadMap = new HashMap<String, Boolean>();
	/**
	 * Percent done for each app name, from 0 to 100 in steps of 5.
	 */
	public static Map<String, Integer> downloadMapIndex = new HashMap<String, Integer>();
	public static Map<String, String> downloadMapPath = new HashMap<String, String>();
	/**
	 * At most two simulated downloads run at once; further clicks wait in the pool's queue.
	 */
	private ExecutorService pool = Executors.newFixedThreadPool(2);

	public MyDownloadAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		LayoutInflater.from(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		Button button = (Button) view.findViewById(R.id.temp_button_install);
		button.setText("安装");
		NumberProgressBar bar = (NumberProgressBar) view
				.findViewById(R.id.temp_progressBar_rate);
		TextView appNameView = (TextView) view
				.findViewById(R.id.temp_textView_appName);
		TextView percentView = (TextView) view
				.findViewById(R.id.temp_textview_percent);
		// The key is the name that super.getView has just bound, so two rows with the same
		// displayed name share one download state.
		String appName = (String) appNameView.getText();
		if (downloadMap.get(appName) == null) {
			downloadMap.put(appName, false);
		}
		MyHolder myHolder = new MyHolder();
		myHolder.bar = bar;
		myHolder.button = button;
		myHolder.textView = percentView;
		myHolder.appName = appName;
		button.setTag(appName);// 行被复用时,原来的下载线程不再更新它
		// A new listener is built on every bind, holding this bind's views, so clicks always act
		// on views the row currently shows.
		MyDownLoadThread down = new MyDownLoadThread(myHolder.bar,
				myHolder.button, myHolder.textView, myHolder.appName, true);
		myHolder.button.setOnClickListener(down);
		if (downloadMap.get(appName) == null) {
			bar.setVisibility(View.GONE);
			percentView.setVisibility(View.GONE);
			button.setText("安装");
		} else if (!downloadMap.get(appName)) {
			bar.setVisibility(View.GONE);
			percentView.setVisibility(View.GONE);
			button.setText("安装");
		} else if (downloadMap.get(appName)) {
			bar.setVisibility(View.VISIBLE);
			percentView.setVisibility(View.VISIBLE);
			percentView.setText(String.valueOf(downloadMapIndex.get(appName))
					+ "%");
			bar.setProgress(downloadMapIndex.get(appName));
			if (downloadMapIndex.get(appName) < 100) {
				button.setText("正在下载");
				button.setTextSize(12);
			} else {
				button.setText("下载完成");
				button.setTextSize(12);
			}
		}
		return view;
	}

	public class MyDownLoadThread extends Thread implements View.OnClickListener {
		private NumberProgressBar pBar;
		private Button btn;
		private int index = 0;
		private boolean isStart = false;
		private boolean isSet = false;
		private TextView textView;
		private String appName;

		public MyDownLoadThread(NumberProgressBar pBar, Button btn,
				TextView textView, String appName, boolean isStart) {
			this.pBar = pBar;
			this.btn = btn;
			this.textView = textView;
			this.appName = appName;
			this.isStart = isStart;
		}

		/**
		 * For visible positions the existing child is returned; for example, with first position
		 * 10 and 6 children, positions 10 to 15 map to children 0 to 5. Any other position gets a
		 * newly built view from the adapter.
		 */
		public View getViewByPosition(int pos, ListView listView) {
			final int firstListItemPosition = listView.getFirstVisiblePosition();
			final int lastListItemPosition = firstListItemPosition
					+ listView.getChildCount() - 1;

			if (pos < firstListItemPosition || pos > lastListItemPosition) {
				return listView.getAdapter().getView(pos, null, listView);
			} else {
				final int childIndex = pos - firstListItemPosition;
				return listView.getChildAt(childIndex);
			}
		}

		@Override
		public void onClick(View v) {
			// Only a download that has not started begins here; later clicks on the same app name
			// do nothing.
			if (!downloadMap.get(appName)) {
				isStart = true;
				downloadMap.put(appName, true);
				downloadMapIndex.put(appName, 0);
				btn.setText("开始下载");
				pBar.setVisibility(View.VISIBLE);
				textView.setVisibility(View.VISIBLE);
				pBar.setMax(100);
				pBar.setProgress(0);
				// The object is passed to the pool as a Runnable, so run executes on a pool thread
				// and this Thread object is never started itself.
				pool.execute(this);
			}
		}

		@Override
		public void run() {
			// Starting from 0 and adding 5 each second, the loop takes 20 passes, about 20
			// seconds, to reach 100.
			while (downloadMapIndex.get(appName) < 100) {
				index += 5;
				downloadMapIndex.put(appName, index);
				// Progress crosses to the Handler's thread through an empty message; the handler
				// reads index directly.
				handler.sendEmptyMessage(0);
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				// The tag check skips updates once the button has been rebound to a different app
				// name.
				if (isStart && appName.equals(btn.getTag())) {
					pBar.setProgress(index);
					textView.setText(new StringBuilder(String.valueOf(index))
							.append("%").toString());
					// The in-progress label is set only once, guarded by isSet; at 100 the row is
					// styled as finished and isStart is cleared, so no further updates are
					// applied.
					if (index == 100) {
						btn.setText("下载完成");
						btn.setTextSize(12);
						isStart = false;
						pBar.setProgressTextVisibility(ProgressTextVisibility.Invisible);
						pBar.setReachedBarColor(Color.GRAY);
						pBar.setReachedBarHeight(2.75f);
					} else if (index < 100 && !isSet) {
						btn.setText("正在下载");
						btn.setTextSize(12);
						isSet = true;
					}
				}
			}

		};

	}

	/**
	 * Gathers one bind's views and app name before they are handed to MyDownLoadThread.
	 */
	class MyHolder {
		private NumberProgressBar bar;
		private Button button;
		private TextView textView;
		private String appName;
	}
}
