/*
 * Animates a progress image while worker threads step through the check, then ends with a result
 * line and a button row. onStart launches a run after a two-second pause, so each return to the
 * screen starts a fresh check. The cancel row launches another run after resetting the labels, and
 * the sure row closes the screen. netCheck, isConnBaiduSuccess and isConnEduAppStoreSuccess run
 * off the main thread and reach the views only through handler. handler also chains the second
 * request.
 */
package com.zentaria.foxappstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaria.foxappstoreHelper.NetWorkState;
import com.brasavel.CommonUtils.AppManager;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs a staged network check: connection type, then local IP, then a request to urlString, and on
 * failure a second request to eduUrlString. Worker threads only post "what" codes; all view
 * changes happen in the handler.
 */
public class NetCheckActivity extends Activity {

	private AnimationDrawable animation;
	private ImageView imageView;
	private LinearLayout linearLayoutButton;
	private LinearLayout linearLayoutCancel;
	private LinearLayout linearLayoutSure;
	private TextView textViewNetSet;
	private TextView textViewNetSetState;
	private TextView textViewCheckState;

	/**
	 * Values netCheck expects from NetWorkState.getNetWorkConnectType; any other value matches no
	 * case and nothing is posted, leaving the spinner running.
	 */
	private static final int NET_CONN_MOBILE = 0;
	private static final int NET_CONN_WIFI = 1;
	private static final int NET_CONN_IP = 2;
	private static final int NET_CONN_IP_FAIL = 3;
	private static final int NET_CONN_UN = -1;
	/**
	 * Codes for the site requests; they share one what space with the connection codes, so every
	 * value must stay distinct.
	 */
	protected static final int WEB_CONN_SUCCESS = 4;
	protected static final int WEB_CONN_ERRO = 5;
	protected static final int IMAGES_RENEWAL = 6;
	protected static final int WEB_CONN_BAIDU_ERRO = 7;

	private String urlString = "http://www.baidu.com";
	private String eduUrlString;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Intermediate codes (mobile, wifi, IP found) only relabel; each final outcome hides
			// the spinner and shows the button row so the user can retry or close.
			switch (msg.what) {
//			检查网络
			case NetCheckActivity.NET_CONN_MOBILE:
				textViewNetSetState.setText("移动网络");
				break;
			case NetCheckActivity.NET_CONN_WIFI:
				textViewNetSetState.setText("Wifi网络");
				break;
			case NetCheckActivity.NET_CONN_UN:
				textViewNetSetState.setText("网络未开启");
				linearLayoutButton.setVisibility(View.VISIBLE);
				textViewCheckState.setText("请开启Wifi或移动网络");
				imageView.setVisibility(View.GONE);
				break;
			case NetCheckActivity.NET_CONN_IP:
				textViewNetSet.setText("网络连通性");
				textViewNetSetState.setText("正常");
				break;
			case NetCheckActivity.NET_CONN_IP_FAIL:
				textViewNetSet.setText("网络连通性");
				textViewNetSetState.setText("异常");
				textViewCheckState.setText("网络异常");
				imageView.setVisibility(View.GONE);
				linearLayoutButton.setVisibility(View.VISIBLE);
				break;
//			检查站点连通性
			case NetCheckActivity.WEB_CONN_SUCCESS:
				textViewNetSet.setText("站点可访问性");
				textViewNetSetState.setText("正常");
				textViewCheckState.setText("网络连接良好");
				imageView.setVisibility(View.GONE);
				linearLayoutButton.setVisibility(View.VISIBLE);
				break;
			case NetCheckActivity.WEB_CONN_ERRO :
				textViewNetSet.setText("站点可访问性");
				textViewNetSetState.setText("异常");
				textViewCheckState.setText("网络异常");
				imageView.setVisibility(View.GONE);
				linearLayoutButton.setVisibility(View.VISIBLE);
				break;
			// A failed first probe is not shown. It only starts the probe against eduUrlString,
			// whose result decides what the user sees.
			case NetCheckActivity.WEB_CONN_BAIDU_ERRO:
				isConnEduAppStoreSuccess();
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_netcheck_state);
		eduUrlString = getString(R.string.web_root);

		AppManager.getInstance().addActivity(this);

		linearLayoutButton = (LinearLayout) findViewById(R.id.linearlayout_userset_netcheck_button);
		linearLayoutCancel = (LinearLayout) findViewById(R.id.linearlayout_userset_cancel);
		linearLayoutSure = (LinearLayout) findViewById(R.id.linearlayout_userset_sure);
		textViewNetSet = (TextView) findViewById(R.id.text_net_check_set);
		textViewNetSetState = (TextView) findViewById(R.id.text_net_check_setstate);
		textViewCheckState = (TextView) findViewById(R.id.text_net_checkstate);
		imageView = (ImageView) findViewById(R.id.image_netcheck);
		// The cast requires the anim resource to be an AnimationDrawable; any other drawable type
		// throws ClassCastException here.
		animation = (AnimationDrawable) getResources().getDrawable(
				R.anim.net_check_progress_anim);
		imageView.setImageDrawable(animation);
		animation.start();
		
		// Works as a retry: it puts the views back into the in-progress state and reruns netCheck
		// on a new thread after two seconds.
		linearLayoutCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				linearLayoutButton.setVisibility(View.GONE);
				textViewNetSet.setText("本地连接设置");
				textViewNetSetState.setText("...");
				textViewCheckState.setText("检测中...");
				imageView.setVisibility(View.VISIBLE);
				new Thread() {
					public void run() {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						netCheck();
					};
				}.start();
			}
		});

		linearLayoutSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Runs on a worker thread; the two-second pauses give each label time to be seen. A missing
	 * local IP stops the run at NET_CONN_IP_FAIL without any request.
	 */
	private void netCheck() {
		try {
			switch (NetWorkState.getNetWorkConnectType(NetCheckActivity.this)) {
			case NET_CONN_UN:
				handler.sendEmptyMessage(NetCheckActivity.NET_CONN_UN);
				break;
			case NET_CONN_MOBILE:
				handler.sendEmptyMessage(NetCheckActivity.NET_CONN_MOBILE);
				Thread.sleep(2000);
				if (NetWorkState.getLocalIpAddress() != null) {
					handler.sendEmptyMessage(NetCheckActivity.NET_CONN_IP);//正常
					isConnBaiduSuccess();
				} else {
					handler.sendEmptyMessage(NetCheckActivity.NET_CONN_IP_FAIL);
				}
				break;
			case NET_CONN_WIFI:
				handler.sendEmptyMessage(NetCheckActivity.NET_CONN_WIFI);
				Thread.sleep(2000);
				if (NetWorkState.getLocalIpAddress() != null) {
					handler.sendEmptyMessage(NetCheckActivity.NET_CONN_IP);
					isConnBaiduSuccess();
				} else {
					handler.sendEmptyMessage(NetCheckActivity.NET_CONN_IP_FAIL);
				}
				break;
			}
		} catch (InterruptedException e1) {
			// An interrupt during a pause ends the run with no further message, so the spinner
			// stays visible.
			e1.printStackTrace();
		}
	}

	/**
	 * One GET to urlString with a five-second read timeout on its own thread. A 200 posts
	 * WEB_CONN_SUCCESS. Any other status posts nothing, so the labels stay at the IP result. Any
	 * exception posts WEB_CONN_BAIDU_ERRO, which starts the second request.
	 */
	private void isConnBaiduSuccess() {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(1000);
					URL url = new URL(urlString);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setRequestMethod("GET");
					conn.setReadTimeout(5000);
					if (conn.getResponseCode() == 200) {
						handler.sendEmptyMessage(NetCheckActivity.WEB_CONN_SUCCESS);
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NetCheckActivity.WEB_CONN_BAIDU_ERRO);
				}
			};
		}.start();
	}
	
	/**
	 * Same request against eduUrlString, read from web_root in onCreate; here an exception posts
	 * WEB_CONN_ERRO, the final failure state.
	 */
	private void isConnEduAppStoreSuccess() {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(1000);
					URL url = new URL(eduUrlString);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setRequestMethod("GET");
					conn.setReadTimeout(5000);
					if (conn.getResponseCode() == 200) {
						handler.sendEmptyMessage(NetCheckActivity.WEB_CONN_SUCCESS);
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NetCheckActivity.WEB_CONN_ERRO);
				}
			};
		}.start();
	}
	
	/**
	 * The views were found in onCreate, which runs before onStart, so imageView is already set
	 * here.
	 */
	public void onStart() {
		imageView.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				netCheck();
			}

		}.start();
		super.onStart();
	}
}
