/*
 * Keeps the app store's local records in step with the system when a package is installed or
 * removed. On an install broadcast it looks the package up in the download records
 * (DownPackageInfo.dat), marks it installed in info.state, may delete the downloaded installer,
 * and adds an entry to edu.info if none exists. On a real uninstall, delMyAppInfo either marks the
 * app as installable again, when its installer file is still present, or deletes its records from
 * all three files and the database. The static fields share the latest package names and flags
 * with other classes.
 */
package com.zentaria.foxappstoreHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zentaria.foxappstore.ViewPageActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppInstallReceiver extends BroadcastReceiver {

	public static String installPackageName;//安装的包名
    public static String uninstallPackageName;//卸载的包名
    /**
     * Set true by delMyAppInfo when the removed package has an edu.info entry; nothing in this
     * class resets it.
     */
    public static boolean isUninstall = false;
    /**
     * Set true when an added package matches a download record; never cleared here.
     */
    public static boolean isInstall = false;
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) { //安装
			// The intent data is a package URI, so the scheme-specific part is the bare package
			// name.
			installPackageName = intent.getData().getSchemeSpecificPart();
			// Null for packages with no download record, so apps installed from elsewhere skip the
			// whole branch.
			Map<String, Object> temp = installPackageInfo(installPackageName);
			if(temp!=null)
			{
				isInstall = true;
					String installAppName = (String) temp.get("name");
					String downLoadPath = (String) temp.get("downLoadPath");
				    // Keeps only the file name, e.g. "a/b/x.apk" becomes "x.apk"; with no slash,
				    // lastIndexOf gives -1 and the whole string is kept.
				    downLoadPath = downLoadPath.substring(downLoadPath.lastIndexOf('/') + 1);
				   String gridName =  (String) temp.get("gridName");
			      System.out.println("==="+installPackageName+"===已安装" + installAppName);
			      Map<String, Object> eduInfo = new HashMap<String, Object>();
			      Map<String, Object> state = (Map<String, Object>) DownLoadManager.getData(context,DownLoadManager.getEduAppStorePath() + "/info.state");
					state.put(installPackageName, "true");
					DownLoadManager.saveData(state, DownLoadManager.getEduAppStorePath() + "/info.state");
					
				  List<Map<String, Object>> list = DownLoadManager.getListData(DownLoadManager.getEduAppStorePath() + "/edu.info");
				  // The installer is deleted before the duplicate check, so it goes even when
				  // edu.info already lists the package.
				  if(UserSetState.isAppPakegeDel(context)){
				  File file = new File(DownLoadManager.getEduDownPath() + "/" + downLoadPath);
					file.delete();//删除安装包
				  }
					if(list != null && list.size() >0){
						for(Map<String, Object> map : list){
							// containsValue matches the name in any field of an entry, not only
							// packageName; a match means the entry exists and nothing more is
							// written.
							if(map.containsValue(installPackageName)){
								return;
							}
						}
					}
					eduInfo.put("id", (String) temp.get("id"));
					eduInfo.put("packageName", installPackageName);
					eduInfo.put("gridName",gridName);
					DownLoadManager.saveListData(context,eduInfo,DownLoadManager.getEduAppStorePath() + "/edu.info");
					
				
			}
		}
		
		// 更新应用时系统先发带EXTRA_REPLACING的PACKAGE_REMOVED，应用仍在，不是卸载
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) { //卸载
			uninstallPackageName = intent.getData().getSchemeSpecificPart();//返回卸载后 的应用的包名
			delMyAppInfo(context,uninstallPackageName);
			
			System.out.println("---"+uninstallPackageName+"---已卸载");
		}
		
	}

/**
 * Returns the first download record whose values include the name, or null when the file is
 * missing, empty, unreadable or has no match; read errors are printed and swallowed.
 */
private Map<String, Object>installPackageInfo(String installPackageName) {
	List<Map<String, Object>> list = null;
	try {
		File file = new File(DownLoadManager.getEduAppStorePath() + "/" + "DownPackageInfo.dat");
		if (!file.exists()) {
			// A missing file is created empty and the method returns null for this call.
			file.createNewFile();
		} else {
			try (FileInputStream fis = new FileInputStream(file);
					ObjectInputStream ois = new DownLoadManager.DataInputStream(fis)) {
				list = (List<Map<String, Object>>) ois.readObject();
			}
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	if (list != null && list.size() > 0) {
		for(Map<String, Object> map : list){
			if(map.containsValue(installPackageName)){
				return map;
			}
		}
	}
	return null;
}

/**
 * Runs only for packages listed in edu.info, and stops after the first matching entry whether or
 * not a download record matched.
 */
public static void delMyAppInfo(Context context,String packageName){
	List<Map<String, Object>> myAppInfo = DownLoadManager.getListData(DownLoadManager.getEduAppStorePath()+"/edu.info");
	if(myAppInfo != null && myAppInfo.size() > 0){
		for(Map<String, Object> map : myAppInfo){
			if(map.containsValue(packageName)){
				isUninstall = true;
				List<Map<String, Object>> list = DownLoadManager.getListData(DownLoadManager.getEduAppStorePath() + "/DownPackageInfo.dat");
				Map<String, Object> state = (Map<String, Object>) DownLoadManager.getData(context,DownLoadManager.getEduAppStorePath() + "/info.state");
				
					// Nothing changes unless both the download records and the state map could be
					// loaded.
					if(list != null &&list.size() != 0 &&state != null){
						for(Map<String, Object> map2 : list){
							if(map2.containsValue(packageName)){
								String downLoadPath = (String) map2.get("downLoadPath");
								String downLoadName = downLoadPath.substring(downLoadPath.lastIndexOf('/') + 1);
								File file = new File(DownLoadManager.getEduDownPath() + "/" + downLoadName);
								if(file.exists()){
									// 安装包仍在，标记为可安装
									state.put(packageName, "false");
									DownLoadManager.saveData(state, DownLoadManager.getEduAppStorePath() + "/info.state");
									// Publishes the package and the label to show through
									// ViewPageActivity's static fields.
									ViewPageActivity.isAppDownOrInstall = true;
									ViewPageActivity.changPackageName = packageName;
									ViewPageActivity.changPackageNameState = "安装";
								}else{
									// Removing during the for-each loops is allowed only because
									// the method returns right after, before either iterator
									// advances.
									myAppInfo.remove(map);
									DownLoadManager.saveListData(myAppInfo,DownLoadManager.getEduAppStorePath()+"/edu.info");
									list.remove(map2);
									DownLoadManager.saveListData(list, DownLoadManager.getEduAppStorePath() + "/DownPackageInfo.dat");
									state.remove(packageName);
									DownLoadManager.saveData(state, DownLoadManager.getEduAppStorePath() + "/info.state");
									DatabaseUtil databaseUtil = new DatabaseUtil(context);
									if(downLoadPath != null){
										// Database notes are keyed by the full download path, not
										// by the file name.
										databaseUtil.deleteNote(downLoadPath);
									}
									ViewPageActivity.isAppDownOrInstall = true;
									ViewPageActivity.changPackageName = packageName;
									ViewPageActivity.changPackageNameState = "下载";
								}
								return;
							}
						}
					}
				return;
			}
		}
	}

}


}
