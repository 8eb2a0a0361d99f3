/*
 * Checks the server for a newer version of this app and, when one exists, downloads and installs
 * it, either automatically or after the user agrees in a dialog. EduUpdateInfo fetches the answer
 * on its own thread and MyAppUpdateInfo fetches it through HttpUtils; both deliver it to the one
 * handler. The handler parses the JSON, keeps the first entry of "data" and starts
 * getNewEduVersion or showDialog. The download reports back to that same handler, which opens a
 * progress dialog on the total-size message, moves the bar on each progress message and installs
 * the file on finish.
 */
package com.zentaria.foxappstoreHelper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaria.foxappstore.R;
import com.brasavel.HttpUtils.HttpUtils;
import com.brasavel.jsonHelper.JsonHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edu apk升级类
 */
@SuppressLint("HandlerLeak")
public class EduAppUpdate
{

	private String eduUrl;// url
	/**
	 * Message code for the version answer; the handler also reacts to NewFileDownloaderHelper's
	 * codes, since the download reports to it.
	 */
	private int EDU_NEW_VERSION_INFO = 4;// edu版本信息符号位
	private Context context;// 值传递
	private String downloadPath;// 服务器上apk的下载路径
	private String downloadName;// 服务器上apk的文件名
	private String downloadSavePath;// 服务器上apk下载到本地之后的存储路径
	private String apkName;// apk名称
	private String desc;// 推送内容
	private String eduId;// eduid

	private ProgressBar progressBar;// 自定义对话框中的下载进度条
	private Dialog dialog;
	private Map<String, Object> newVersionInfo = new HashMap<String, Object>();// 存储新版本信息

	// 获取Edu版本信息
	public void EduUpdateInfo(Context appContext)
	{
		// 从服务器上获取信息 提示更新
		eduUrl = appContext.getString(R.string.web_keyword) + appContext.getString(R.string.eduAppStore_IsNewVersion) + "?code=";
		// The query ends with this package's version code from getVersionCode, which gives 1 when
		// the lookup fails.
		eduUrl  =  eduUrl+getVersionCode(appContext,appContext.getPackageName());
		context = appContext;
		// The request runs off the calling thread and the body is handed back through handler, so
		// parsing and any dialog happen on the thread where the handler was created.
		new Thread()
		{
			public void run()
			{
				super.run();
				try
				{
					URL url = new URL(eduUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setDoInput(true);
					conn.connect();
					Message message = new Message();
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buff = new byte[1024];
					int length = -1;
					while ((length = in.read(buff)) != -1)
					{
						bos.write(buff, 0, length);
					}
					byte[] result = bos.toByteArray();
					in.close();
					bos.close();
					// The whole body is read into memory and decoded with the platform default
					// charset.
					String str = new String(result);
					message.what = EDU_NEW_VERSION_INFO;
					message.obj = str;
					handler.sendMessage(message);
				} catch (MalformedURLException e)
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}.start();

	}

	public void MyAppUpdateInfo(Context appContext)
	{
		eduUrl = appContext.getString(R.string.web_keyword) + appContext.getString(R.string.eduAppStore_IsNewVersion) + "?code=";
		context = appContext;
		Map<String, Object> parms = new HashMap<String, Object>();
		parms.put("appPackageName", "appPackageName");
		parms.put("VersionCode", "VersionCode");

		 // Posts two fixed parameters instead of appending a code; the reply reaches the same
		 // handler under EDU_NEW_VERSION_INFO.
		 new HttpUtils().httpPostContent(appContext, eduUrl,
		 parms,handler,EDU_NEW_VERSION_INFO,true);
	}

	@SuppressLint("DefaultLocale")
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			if (msg.what == EDU_NEW_VERSION_INFO)
			{
				try
				{
					// MyAppUpdateInfo's answer comes as the HttpUtils that fetched it, EduUpdateInfo's as its text.
					String data = msg.obj instanceof HttpUtils ? new String(((HttpUtils) msg.obj).getData()) : (String) msg.obj;
					JSONObject jsonObject = new JSONObject(data);
					Map<String, Object> map = new HashMap<String, Object>();
					map = JsonHelper.jsonObjectToMap(jsonObject, map);
					// "hasValue" must be present; any value other than true or false, in any
					// letter case, is ignored without a message.
					if (map.get("hasValue").toString().toLowerCase().equals("true"))
					{
						System.out.println("Edu hava a new version");
						// Only the first entry of "data" is used, and newVersionInfo keeps it for
						// the progress dialog's title.
						List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("data");
						Map<String, Object> tempMap = list.get(0);
						newVersionInfo = list.get(0);
						downloadPath = (String) tempMap.get("downLoadPath");
						// The file name is the text after the last slash, so "dir/app.apk" gives
						// "app.apk", which the finish step joins to the download folder.
						downloadName = downloadPath.substring(downloadPath.lastIndexOf('/') + 1);
						apkName = (String) tempMap.get("name");
						desc = (String) tempMap.get("details");
						eduId = (String) tempMap.get("details");
						// The user's auto-update setting decides between downloading at once and
						// asking first.
						boolean isAutoUpdate = UserSetState.isAppUpdateAuto(context);

						// 如果开启自动下载功能
						if (isAutoUpdate)
							// 自动下载
						{
							getNewEduVersion();
						} else
						// 弹页面提示是否下载
						{
							showDialog();
						}

					} else if (map.get("hasValue").toString().toLowerCase().equals("false"))
					{
						Toast.makeText(context, "该版本已经是最新版本", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
			// The total-size message must arrive before any progress message, since it creates the
			// dialog and the progressBar that the progress case uses.
			if(msg.what == NewFileDownloaderHelper.UPDATE_PROGRESSBAR_TOTALSIZE)
			{
				showDownloadDialog();
				int fileSize = msg.getData().getInt("filelength");
				// The bar counts bytes: its maximum is the file length, and each progress message
				// sets the number of bytes already received.
				progressBar.setMax(fileSize);
			}
			if(msg.what==NewFileDownloaderHelper.UPDATE_PROGRESSBAR_SHOW)
			{
				int currentlength = msg.getData().getInt("currentlength");
				progressBar.setProgress(currentlength);
			}
			if(msg.what==NewFileDownloaderHelper.UPDATE_PROGRESSBAR_SHOW_FINISH_DOWNLOAD)
			{
				// Installs from the folder that DownLoadManager reports, joined to the name taken
				// from the download path.
				downloadSavePath = DownLoadManager.getEduDownPath();
				UserSetState.installApk(context,downloadSavePath+"/"+downloadName,null);
			}
		};
	};
	private void getNewEduVersion()
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					super.run();
					// Id 0 and this class's handler route every progress message back here.
					NewFileDownloaderHelper downFile = new NewFileDownloaderHelper(downloadPath, handler, context, 0);
					downFile.download(new NewFileDownloaderHelper.CompleteListener()
					{
						@Override
						public void isComplete(int size)
						{
						}
					});
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();

	}

	// 新版本提示框
	private void showDialog()
	{
		LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.dialog_netcheck, null);
		// The custom layout is set on the window after show(), replacing the alert's default
		// content.
		final Dialog updateDialog = new AlertDialog.Builder(context).create();
		updateDialog.show();
		updateDialog.getWindow().setContentView(dialogLayout);
		((TextView) dialogLayout.findViewById(R.id.text_userset_netcheck_title)).setText(apkName + "发布啦");
		((TextView) dialogLayout.findViewById(R.id.text_userset_netcheck_info)).setText(desc);
		final Button buttonCancel = (Button) dialogLayout.findViewById(R.id.button_network_netcheck_cancle);
		buttonCancel.setText("以后再说");
		final Button buttonSure = (Button) dialogLayout.findViewById(R.id.button_network_netcheck_sure);
		buttonSure.setText("下载更新");
		buttonSure.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				getNewEduVersion();
				updateDialog.dismiss();
			}
		});
		buttonCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				updateDialog.dismiss();
			}
		});
	}
	/**
	 * 显示下载进度对话框.
	 */
	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The title falls back to a fixed label when the "name" of the chosen version is empty.
		String downloadAppName = (String) newVersionInfo.get("name");
		if (downloadAppName.length() > 0) {
			builder.setTitle(downloadAppName);
		} else {
			builder.setTitle("apk下载");
		}

		final LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.tmp_download_progress, null);
		progressBar = (ProgressBar) v.findViewById(R.id.download_progress);

		builder.setView(v);
		// Cancel only closes the dialog; the download keeps running.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog = builder.create();
		dialog.show();
	}
	/**
	 * 获取VersionCode
	 */
	private int getVersionCode(Context context,String packageName) {
		int versionCode=1;
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(packageName, 0);
			versionCode=packageInfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}
}
