/*
 * Keeps five user switches in the "UserSetInfo" shared preferences, read through static getters
 * that also copy each stored value into a static field. The flow-saving switch and the network
 * type decide whether images load. The background-install switch chooses between a root shell
 * running pm install and the system installer screen. Uninstall opens the system removal screen
 * only when DownLoadManager reports the package as installed.
 */
package com.zentaria.foxappstoreHelper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.DataOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserSetState {
	
	/**
	 * These literals are the first defaults. Each is-getter overwrites its field with the stored
	 * value, so a later read with a missing key falls back to the last value seen rather than to
	 * this literal.
	 */
	private static boolean appUpdateInfo=true;
	private static boolean appUpdateAuto=false;
	private static boolean appInstall=false;
	private static boolean appPakegeDel=false;
	private static boolean appSaveFlow=false;
	
	/**
	 * userSet and editor are shared by every static method and reassigned on each call, so no
	 * method can rely on a value left by an earlier call.
	 */
	private static SharedPreferences userSet=null;
	private static SharedPreferences.Editor editor;
	public static List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
	public static void autoUserSet(Context context) {
		userSet = context.getSharedPreferences("UserSetInfo", Context.MODE_PRIVATE);
		editor = userSet.edit();
		if (userSet==null) {
			editor.putBoolean("appUpdateInfo", appUpdateInfo);
			editor.putBoolean("appUpdateAuto", appUpdateAuto);
			editor.putBoolean("appInstall", appInstall);
			editor.putBoolean("appPakegeDel", appPakegeDel);
			editor.putBoolean("appSaveFlow", appSaveFlow);
			editor.commit();
		}
		
	}
	
	/**
	 * Reads the key with the cached field as default and stores the result back; with the key
	 * absent and no earlier read, this returns true.
	 */
	public static boolean isAppInfoPrompt(Context context){
		userSet = context.getSharedPreferences("UserSetInfo", Context.MODE_PRIVATE);
		if (userSet!=null) {
			appUpdateInfo= userSet.getBoolean("appUpdateInfo", appUpdateInfo);
		}
		return appUpdateInfo;
	}
	
	public static boolean isAppUpdateAuto(Context context){
		userSet = context.getSharedPreferences("UserSetInfo", Context.MODE_PRIVATE);
		if (userSet!=null) {
			appUpdateAuto= userSet.getBoolean("appUpdateAuto", appUpdateAuto);
		}
		return appUpdateAuto;
	}
	
	public static boolean isAppInstallBackground(Context context){
		userSet = context.getSharedPreferences("UserSetInfo", Context.MODE_PRIVATE);
		if (userSet!=null) {
			appInstall= userSet.getBoolean("appInstall", appInstall);
		}
		return appInstall;
	}
	
	public static boolean isAppPakegeDel(Context context){
		userSet = context.getSharedPreferences("UserSetInfo", Context.MODE_PRIVATE);
		if (userSet!=null) {
			appPakegeDel= userSet.getBoolean("appPakegeDel", appPakegeDel);
		}
		return appPakegeDel;
	}
	
	public static boolean isAppSaveFlow(Context context){
		userSet = context.getSharedPreferences("UserSetInfo", Context.MODE_PRIVATE);
		if (userSet!=null) {
			appSaveFlow= userSet.getBoolean("appSaveFlow", appSaveFlow);
		}
		return appSaveFlow;
	}
	
	/**
	 * With flow saving off, this returns true without querying NetWorkState.
	 */
	public static boolean isLoadImage(Context context) {
		if (isAppSaveFlow(context)) {
			int netType=NetWorkState.getNetWorkConnectType(context);
			// in flow-saving mode, connection types 2 and 0 skip image loading
			if (netType==2||netType==0) {
				return false;
			}
			return true;
		}else {
			return true;
		}
		
	}
	
	public void cleanAppCache(Context context){
		
	}
	
	
	/**
	 * Reads appInstall directly with default false, ignoring the cached field, though the field is
	 * updated too. True tries the root path first.
	 */
	public static void installApk(Context context,String filePath,String fileName){
		userSet = context.getSharedPreferences("UserSetInfo", Context.MODE_PRIVATE);
		appInstall= userSet.getBoolean("appInstall", false);
		if (appInstall) {
			appInstallBackground(context, filePath);
		}else {
			appInstall(context, filePath);
		}
	}

	/**
	 * Opens the system package installer on a file Uri built from filePath; the user confirms the
	 * install on that screen.
	 */
	private static void appInstall(Context context,String filePath){
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(new File(filePath));
		installIntent.setDataAndType(uri,"application/vnd.android.package-archive");
		context.startActivity(installIntent);
	}
	
	private static void appInstallBackground(Context context,String filePath) {
		
		// If no su binary is found, or the root shell cannot start, this falls back to the normal installer screen.
		if (!isRoot()) {
			appInstall(context, filePath);
		}else {
			try {
				
				/**申请su权限*/
				Process process=Runtime.getRuntime().exec("su");
				/**获取输出流*/
				OutputStream outputStream=process.getOutputStream();
				DataOutputStream dataOutputStream=new DataOutputStream(outputStream);
				// The -r flag replaces an existing install of the same package. The trailing
				// newline submits the line to the su shell, and the following exit ends the shell
				// so waitFor can return.
				dataOutputStream.writeBytes("pm install -r " + filePath + "\n");
	            dataOutputStream.flush();
	            dataOutputStream.writeBytes("exit\n");
	            dataOutputStream.flush();
	            // Blocks the calling thread until the shell exits. Only a thrown exception, not
	            // the shell's exit status, leads to the installer fallback.
	            process.waitFor();
			} catch (Exception e) {
				e.printStackTrace();
				appInstall(context, filePath);
			}
	        
	        
		}
		 
	        
	}
	
	/**
	 * Builds a package: Uri for ACTION_DELETE, which shows the system uninstall screen; nothing
	 * happens for a package that is not installed.
	 */
	public static void uninstallApk(Context context,String packageName){
		boolean isInstall=DownLoadManager.isInstall(context, packageName);
		if (isInstall) {
			Intent intent=new Intent(Intent.ACTION_DELETE);
			Uri packageURI=Uri.parse("package:"+packageName);
			intent.setData(packageURI);
			context.startActivity(intent);
		}
	}
	
	/**
	 * Root counts as present when an su file exists at either of the two paths; only the file's
	 * existence is checked, not whether su can run.
	 */
	private static boolean isRoot() {
	     boolean res = false;  
	     try{  
	         if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())){  
	             return false;
	         } else {  
	             res = true;           
	         }  
	     } catch (Exception e) {  
	     }
		return res;  
	      
	}  
}
