/*
 * Shows the installed app's version, asks a server whether a newer build exists, and drives the
 * download and install of that build from one button. onCreate sends the installed version code to
 * the server through HttpUtils. The reply comes back to the main-thread handler as message 5,
 * whose first data entry is kept in upMap and compared with eduCode. When the build is newer,
 * UpBtnOnClick installs a listener that starts a download task with the same handler, which then
 * handles progress (1) and completion (2) messages. The button's label is the state that listener
 * branches on, and an APK reaches the installer only after its signatures match this app's.
 */
package com.zentaria.foxappstore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaria.foxappstoreHelper.DownLoadManager;
import com.zentaria.foxappstoreHelper.DownloadStartWork;
import com.brasavel.HttpUtils.HttpUtils;
import com.brasavel.jsonHelper.JsonHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SoftUpdataManger extends Activity implements View.OnClickListener {
	private TextView present_versions;//当前版本号
	private TextView updata_versions;//更新版本号
	private Button updata;//更新按钮
	private ImageButton imageButtonReturn;//返回按钮
	private String eduUrl;//后台获取更新版本信息地址
	private int eduCode;//当前版本版本号
	private String downloadPath;
	/**
	 * Last path segment of the download URL, set when the download starts; the completion message
	 * and the install tap both rebuild the APK path from it.
	 */
	private String downloadName;
	/**
	 * Read as text such as "12.5M"; the progress step parses the number before the first 'M' as
	 * megabytes.
	 */
	private String downLoadLength;//待更新APK文件大小
	
	protected static final char[] Lenghts = null;

	//返回信息
	private List<Map<String,Object>> dataList = new ArrayList<Map<String,Object>>();
	/**
	 * First entry of the server's data list; holds the id, Lenghts, name, versions and
	 * downLoadPath values read below and on click.
	 */
	private Map<String, Object> upMap = new HashMap<String, Object>();
	
	private static final int HANDLER_WHAT_FOR_GET_EDUUPDATE = 5; // 获取软件的更新数据
	public static final int  UPDATE_PROGRESSBAR_SHOW_FINISH_DOWNLOAD = 2;
	private static final int UPDATE_PROGRESSBAR_SHOW = 1;
	/**
	 * Built on the main thread, so every message runs on the UI thread and may touch views; the
	 * three what values are tested by separate ifs, and each message matches at most one.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler= new Handler(){
		@Override
		@SuppressLint("DefaultLocale")
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_WHAT_FOR_GET_EDUUPDATE) {//获取远程的更新信息
				try {
					// HttpUtils posts itself as msg.obj; the response bytes are decoded with the
					// platform default charset before JSON parsing.
					HttpUtils dataHttpUtils = (HttpUtils) msg.obj;
					byte[] bs = dataHttpUtils.getData();
					String jsonString = new String(bs);
					JSONObject jo = new JSONObject(jsonString);
					Map<String, Object> map = new HashMap<String, Object>();
					JsonHelper.jsonObjectToMap(jo, map);
					
					// hasValue is compared as lower-cased text, so both a boolean true and the
					// string "True" take the update branch; any other value is treated as no
					// update.
					if( map.get("hasValue").toString().toLowerCase().equals("true") ){
						dataList = (List<Map<String, Object>>) map.get("data"); 
						upMap = dataList.get(0);
					
						Integer.parseInt(upMap.get("id").toString());
						downLoadLength = upMap.get("Lenghts").toString();//APK下载文件大小
						updata_versions.setText("V"+upMap.get("name").toString());//显示新版本名字
						// Only a strictly greater server code enables download; on an equal or
						// lower code the label stays as it is and the listener is not swapped, so
						// taps reach onClick, which acts only on the return button.
						int newCode = Integer.parseInt(upMap.get("versions").toString());
						if(newCode > eduCode){//比较版本号
							updata.setText("下载更新");
							UpBtnOnClick();//高级别版本，则进入更新
						}
					}else{
						// No update: the new-version line repeats the installed version name, and
						// the swapped-in listener only shows a toast.
						updata.setText("当前版本已是最新版本");
						updata_versions.setText("V"+getHandSetInfo());
						UpBtnOnClick();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	        if (msg.what == UPDATE_PROGRESSBAR_SHOW) {//更新进度条，并显示进度
	        	int currProcess = msg.getData().getInt("currentlength");//当前下载长度
	        	// Worked example: "12.5M" gives 12.5 * 1024 * 1024 = 13107200 bytes; a
	        	// currentlength of 6553600 gives x = 0.5 and a label of 50%.
	        	String downSize = downLoadLength.substring(0, downLoadLength.indexOf('M'));//截取，获取文件大小
	        	double size = (Double.parseDouble(downSize))*1024*1024;//得到当前文件大小 double类型
	        	double x = currProcess/size;
	        	int progress = (int)(x*100);
	        	updata.setText(progress+"%");
	        }
	        if (msg.what == UPDATE_PROGRESSBAR_SHOW_FINISH_DOWNLOAD) {//完成下载后操作
	        	updata.setText("安装");//设置安装
	        	// Installs at once when the signatures match; the label also becomes 安装, so the
	        	// button can open the installer again.
	        	String apkPath = DownLoadManager.getEduDownPath() + "/" + downloadName;
	        	if (hasSameSignature(apkPath)) {
	        		installDownload(SoftUpdataManger.this, apkPath);//安装
	        	}
	        }
		}
	};
	/**
	 * The version label needs its view found first, and the update request is sent only after
	 * eduCode is read, because that code is the query value.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.softupdata_pop);
		present_versions = (TextView) findViewById(R.id.soft_present_versions);//当前版本号
		updata_versions = (TextView) findViewById(R.id.soft_updata_versions);//            待更新版本号
		imageButtonReturn = (ImageButton) findViewById(R.id.softupdata_return);
		imageButtonReturn.setOnClickListener(this);//返回按钮监听事件
		init();
		
		updata = (Button) findViewById(R.id.soft_updata);
		// This listener serves only until a server reply calls UpBtnOnClick, which replaces it.
		updata.setOnClickListener(this);
		
		// The URL ends in "?code=" and the installed version code is appended when the request is
		// sent; getAppVersionCode yields 0 if the package lookup fails.
		eduUrl = getString(R.string.web_root)+getString(R.string.eduAppStore_IsNewVersion)+"?code=";
		//手机当前代号
		 eduCode = getAppVersionCode(SoftUpdataManger.this);
		//检测版本
		new HttpUtils().httpGetContent(SoftUpdataManger.this, eduUrl+eduCode, handler, HANDLER_WHAT_FOR_GET_EDUUPDATE, true);//将eduCode传到服务器端检测版本
	}
	@Override
	public void onClick(View v) {
		if(v.getId()== imageButtonReturn.getId()){
			finish();//结束页面
		}
	}
    /** 下载按钮触发时间 */
	public void UpBtnOnClick() {
		// Replaces the listener set in onCreate; a later call just installs an equivalent one.
		updata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Labels act as states: 下载更新 becomes 正在下载 on a tap, and then 安装 when the
				// completion message arrives. While the label reads 正在下载 none of the three checks
				// match, so taps do nothing during a download.
				if(updata.getText().equals("下载更新")){
					//下载
					String uriString = upMap.get("downLoadPath").toString();
					DownloadStartWork.getInstance().OnlyAddDownloadTask(SoftUpdataManger.this, handler, uriString);
					updata.setText("正在下载");//正在下载 按钮显示
					downloadPath = uriString;
					// Example: a path ending in /files/store.apk gives store.apk. The handler
					// shares the main thread with this listener, so no completion message can be
					// handled before downloadName is set here.
					downloadName = downloadPath.substring(downloadPath.lastIndexOf('/')+1);//下载的文件名称
				}
				if(updata.getText().equals("当前版本已是最新版本")){
					Toast.makeText(SoftUpdataManger.this, "当前版本已是最新版本", Toast.LENGTH_SHORT).show();
				}
                if(updata.getText().equals("安装")){
                	//安装
                	String apkPath = DownLoadManager.getEduDownPath() + "/" + downloadName;
                	// The reinstall path from the button, guarded by the same signature check as
                	// the automatic install.
                	if (hasSameSignature(apkPath)) {
                		installDownload(SoftUpdataManger.this, apkPath);
                	}
				}
			}
		});
	}
	
	private void init(){
		present_versions.setText("V"+getHandSetInfo());
	}
	
	//下载的APK签名须与当前程序签名一致
	private boolean hasSameSignature(String filePath) {
		// Reads the signatures of the APK file and of the installed app; an unparsable file, or
		// either side with no signatures, yields false.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
			PackageInfo self = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| self.signatures == null || self.signatures.length == 0) {
				return false;
			}
			// Compared as sets, so order and repeated entries do not matter, but both sides must
			// hold the same signatures; one extra signature on either side gives false.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(self.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	//获取当前版本
  	private String getHandSetInfo(){  
	        String handSetInfo = ""  
	                    + getAppVersionName(this);	                                                         
	        return handSetInfo;  
	} 
  	//返回当前程序版本名称
    private String getAppVersionName(Context context) { 
            String versionName = "";  
            try {  
                // ---get the package info---  
                PackageManager pm = context.getPackageManager();  
                // Looks up a fixed package name rather than getPackageName(); an empty or null
                // name, or a failed lookup, returns "".
                PackageInfo packInfo = pm.getPackageInfo("com.zentaria.foxappstore", 0);  
                versionName = packInfo.versionName;  
                if (TextUtils.isEmpty(versionName)) {  
                    return versionName = "";   
                }  
            }  catch (PackageManager.NameNotFoundException e) {  
                e.printStackTrace();   
            }  
            return versionName;    
    }  
	//获取当前APK版本号
	private int getAppVersionCode(Context context){
		int code = 0;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			code = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}
	
  	 /**
     * 安装所下载的app
     * 
     */
    public static  boolean installDownload(Context context, String filePath)
    {
        Intent i = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePath);
        // Returns false and starts nothing unless the path is an existing, non-empty regular file.
        if ((file == null) || (file.length() <= 0) || !file.exists() || !file.isFile())
            return false;
        String type = "application/vnd.android.package-archive";
        i.setDataAndType(Uri.parse("file://" + filePath), type);
        // NEW_TASK is added because the context passed in need not be an Activity; the APK MIME
        // type on a file URI lets the package installer take the intent.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
        return true;
    }
}
