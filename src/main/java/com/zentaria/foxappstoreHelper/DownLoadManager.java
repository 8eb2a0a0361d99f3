/*
 * Keeps the store's records as Java-serialized files in an eduAppStore folder on external storage,
 * and combines them with PackageManager queries about installed apps and downloaded APK files.
 * getListData and saveListData read and write whole lists of maps. getData and saveData do the
 * same for single objects such as info.state, a map from package name to a "true" or "false"
 * string. edu.info holds one map per app the store installed (id, packageName, gridName), and
 * DownPackageInfo.dat holds download records with a downLoadPath. Every write replaces the whole
 * file, so each update is a read, change, rewrite sequence.
 */
package com.zentaria.foxappstoreHelper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.zentaria.foxappstore.ViewPageActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownLoadManager {
	
	/**
	 * SD卡上的数据文件别的应用也能改写: 只还原本应用写入的类型(列表、Map、字符串、布尔与数值)
	 * */
	public static class DataInputStream extends ObjectInputStream {
		private static final List<String> TYPES = Arrays.asList("java.util.ArrayList", "java.util.HashMap", "java.lang.String",
				"java.lang.Boolean", "java.lang.Number", "java.lang.Integer", "java.lang.Long", "java.lang.Float", "java.lang.Double");

		public DataInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			// desc.getName() is the fully qualified name, so the check is an exact string match
			// and a subclass of a listed type is rejected.
			if (!TYPES.contains(desc.getName())) {
				throw new InvalidClassException(desc.getName(), "not a type the store saves");
			}
			return super.resolveClass(desc);
		}
	}

	/**
	 * Overwrites the file with the given list as-is. delMyAppInfo uses this after it has removed
	 * entries itself.
	 */
	public static void saveListData(List<Map<String,Object>> data,String fileName)
	{
		try {
			File file= new File(fileName);
			if(!file.exists()){
				file.createNewFile();
			}
			FileOutputStream out=new FileOutputStream(file);//如果用out来源写数据的话不需重新创建对象
			ObjectOutputStream objOut=new ObjectOutputStream(out);
			objOut.writeObject(data);//写进序列化对象
			objOut.flush();
			objOut.close();
			out.close();//关闭输出流 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 保存数据   持久化
	 * */
	public static void saveListData(Context context,Map<String, Object> map,String fileName) {
		
		// Appends by reading the whole current list, adding the map and rewriting the file, so
		// concurrent callers can lose each other's entries.
		List<Map<String,Object>> list=getListData(fileName);
		if (list==null) {
			list=new ArrayList<Map<String,Object>>();
		}
		
		list.add(map);
		try {
			File file= new File(fileName);
			if(!file.exists()){
				file.createNewFile();
			}
			FileOutputStream out=new FileOutputStream(file);//如果用out来源写数据的话不需重新创建对象
			ObjectOutputStream objOut=new ObjectOutputStream(out);
			objOut.writeObject(list);//写进序列化对象
			objOut.flush();
			objOut.close();
			out.close();//关闭输出流 
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 *获取list集合 
	 * */
	@SuppressWarnings("unchecked")
	public static List<Map<String,Object>> getListData(String fileName) {
		List<Map<String,Object>> list=null;
		try {
			File file= new File(fileName);
			// A missing file is created empty and null is returned. On the next call the empty
			// file makes the ObjectInputStream constructor throw EOFException, which is caught, so
			// the result is still null until a list is saved.
			if(!file.exists()){
				file.createNewFile();
				return null;
			}
			try (FileInputStream in=new FileInputStream(file);
					ObjectInputStream objIn=new DataInputStream(in)) {
				list=(List<Map<String, Object>>) objIn.readObject();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	/**
	 * 获取系统缓存中的apk包
	 * */
	public static  List<Map<String,Object>> getDownLoadPackage(Context context){
		String filePath=getEduAppStorePath()+"/"+"download";
		File file=new File(filePath);
		// Sizes are shown in MiB with two decimals, e.g. 5242880 bytes gives 5242880/1048576 =
		// 5.0, formatted as "5.00M", and 524288 bytes gives "0.50M".
		DecimalFormat df = new DecimalFormat("##0.00");
		List<Map<String,Object>> downloadList=new ArrayList<Map<String,Object>>();
		Map<String,Object> map = new HashMap<String,Object>();
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			for (File f : files){
				String pathString=filePath+"/"+f.getName();
				double size=f.length()/(1024.0*1024.0);
				String sizeString=df.format(size)+"M";
				map=getPackageInfo(context, pathString);
				Boolean isInstall=false;
				// getPackageInfo returns an empty map for files PackageManager cannot parse as an
				// APK, so those are left out of the result.
				if (map.size()>0) {
					 // isInstall scans only non-system packages, so an APK of a system app is
					 // reported as not installed.
					 isInstall=isInstall(context, (String) map.get("packageName"));
					map.put("filePath", pathString);
					map.put("isInstall", isInstall);
					map.put("length", sizeString);
					downloadList.add(map);
				}
			}
		}
		return downloadList;
	}
	
	/***
	 * 扫描安装应用
	 * @context 上下文
	 * **/
	public static List<Map<String,Object>> getInstallApkInfo(Context context) {
		PackageManager pm=context.getPackageManager();
		List<PackageInfo> pinfos = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
		for (PackageInfo pinfo : pinfos) {
			Map<String,Object> map=new HashMap<String, Object>();
			//过滤系统apk
			if ((pinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				map.put("appName", pinfo.applicationInfo.loadLabel(pm).toString());
				map.put("packageName", pinfo.applicationInfo.packageName);
				String publicSourceDir=pinfo.applicationInfo.publicSourceDir;
				String sourceDir=pinfo.applicationInfo.sourceDir;
				// 普通应用的publicSourceDir与sourceDir是同一个文件，只计一次
				long publicSize=publicSourceDir.equals(sourceDir)?0:new File(publicSourceDir).length();
				long sourceSize=new File(sourceDir).length();
				map.put("size", publicSize+sourceSize);
				map.put("versionCode", pinfo.versionCode);
				map.put("icon", pinfo.applicationInfo.loadIcon(pm));
				// lastUpdateTime is preferred and firstInstallTime is used only when it is 0.
				map.put("installtime", pinfo.lastUpdateTime==0?pinfo.firstInstallTime:pinfo.lastUpdateTime);
				list.add(map);
			}
		}
		return list;
	}
	
	/***
	 * 获取未安装应用的信息
	 * @context 上下文
	 * @path apk文件路径
	 * */
	private static Map<String,Object> getPackageInfo(Context context,String path){
			PackageManager pm=context.getPackageManager();
			PackageInfo packageInfo=pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
			Map<String,Object> map=new HashMap<String, Object>();
			if (packageInfo!=null) {
				ApplicationInfo appInfo=packageInfo.applicationInfo;
				// Archive info has no source paths set, and PackageManager needs them to load the
				// label and icon from the APK file itself.
				appInfo.sourceDir=path;//得到apk文件的路径
				appInfo.publicSourceDir=path;
				String appNameString=pm.getApplicationLabel(appInfo).toString();//得到应用名
				String packageNameString=appInfo.packageName;//得到包名
				Drawable icon=pm.getApplicationIcon(appInfo);
				
				map.put("appName", appNameString );
				map.put("packageName", packageNameString);
				map.put("icon", icon);
			}
		return map;
	}

	/***
	 * 判断是否以安装
	 * @packageName 包名
	 * @context 上下文
	 * */
	public static boolean isInstall(Context context,String packageName){
		boolean flag=false;
		PackageManager pm=context.getPackageManager();
		//获取设备上面已安装的所有应用数据信息
		List<PackageInfo> pinfos = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		
		for (PackageInfo pinfo : pinfos) {
			// Uses the same non-system filter as getInstallApkInfo and stops at the first matching
			// package name.
			if ((pinfo.applicationInfo.flags&ApplicationInfo.FLAG_SYSTEM)<=0) {
				if(pinfo.applicationInfo.packageName.equals(packageName)){
					flag=true;
					break;
				}
			}
		}
		return flag;
	}
	
	
	/**
	 * 获取SD卡根目录路径，不存在时返回空字符串
	 */
	private static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}
		// When storage is not mounted the result is empty, and callers concatenate it into their
		// paths unchanged.
		return sdDir != null ? sdDir.toString(): "";
	}
	
	/**
	 *获取eduappstore的存放地址
	 * */
	public  static String getEduAppStorePath(){
		String fileName="eduAppStore";
		String path=getSDPath()+"/"+fileName;
		File file=new File(path);
		// mkdirs creates any missing parent folders. Its result is not checked, so the returned
		// path may not exist.
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}

	/**
	 * 获取eduDownpath地址
	 * */
	public static String getEduDownPath(){
		String downPath=getEduAppStorePath()+"/"+"download";
		File file=new File(downPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return downPath;
	}
	
	
	/**
	 * 获取我的（已安装路径下的subapp）教育应用
	 * @context上下文
	 * */
	public static List<Map<String,Object>> getMyEduApp(Context context){
		// Returns null both when edu.info is missing or empty and when it cannot be read.
		List<Map<String,Object>> list=getListData(getEduAppStorePath()+"/edu.info");
		if (list==null||list.size()<=0) {
			return null;
		}
		List<Map<String,Object>> infoList=getInstallApkInfo(context);
		List<Map<String,Object>> installList=new ArrayList<Map<String,Object>>();
		for(Map<String, Object> map:infoList){
			for(Map<String, Object> map2:list){
				String packageName=(String) map2.get("packageName");
				String gridName=(String)map2.get("gridName");
				// containsValue matches the package name against any value in the installed app's
				// map. A match copies the stored gridName into that map, and the same map is added
				// once for each matching edu.info entry.
				if (map.containsValue(packageName)) {
					map.put("gridName", gridName);
					installList.add(map);
				}
			}
		}
		return installList;
		
	}
	/**
	 * 判断应用是否为教育应用
	 *context上下文
	 *packageName 包名称 
	 * */
	public static boolean appIsInstall(Context context,String packageName){
		List<Map<String,Object>> list=getListData(getEduAppStorePath()+"/"+"edu.info");
		if (list!=null && list.size()>0) {
			for (Map<String, Object> map : list) {
				// Matches if any value of an entry equals packageName, not only the packageName
				// key.
				if (map.containsValue(packageName)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/***
	 *持久化
	 * */
	public static void saveData(Object object,String fileName){
		try {
			File file= new File(fileName);
			if(!file.exists()){
				file.createNewFile();
			}
			FileOutputStream out=new FileOutputStream(file);//如果用out来源写数据的话不需重新创建对象
			ObjectOutputStream objOut=new ObjectOutputStream(out);
			objOut.writeObject(object);//写进序列化对象
			objOut.flush();
			objOut.close();
			out.close();//关闭输出流 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * 读取持久化数据
	 * 
	 * **/
	public static Object getData(Context context,String fileName){
		Object object=null;
			try {
				File file= new File(fileName);
				if(!file.exists()){
					// As in getListData, a missing file is created empty and null is returned, and
					// reading an empty file also ends in null through the caught EOFException.
					file.createNewFile();
				}else {
					try (FileInputStream in=new FileInputStream(file);
							ObjectInputStream objIn=new DataInputStream(in)) {
						object=objIn.readObject();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return object;
	}
	
	/**
	 **应用程序安装完成时保存教育应用信息**
	 * **/
	public static void saveInstallInfo(Context context,String packageName,Map<String, Object> map){
		System.out.println("==="+packageName+"===已安装");
		// Marks the package as installed in info.state before edu.info is checked, so the state is
		// recorded even for packages already listed.
		Map<String, Object> perMap=(Map<String, Object>) getData(context, getEduAppStorePath()+"/"+"info.state");
		if (perMap==null) {
			perMap=new HashMap<String, Object>();
		}
		perMap.put(packageName, "true");
		saveData(perMap, getEduAppStorePath()+"/"+"info.state");
		List<Map<String,Object>> list=getListData(getEduAppStorePath()+"/"+"edu.info");
		if (list!=null && list.size()>0) {
			for (Map<String, Object> map2 : list) {
				// An existing entry for this package stops the method, so edu.info gets at most
				// one entry per package from this path.
				if (map2.containsValue(packageName)) {
					return;
				}
			}
		}
		
		Map<String,Object> m=new HashMap<String, Object>();
		// Only id and gridName are copied from the caller's map. Missing keys are stored as null.
		m.put("id", (String)map.get("id"));
		m.put("packageName", packageName);
		m.put("gridName",(String)map.get("gridName"));
		saveListData(context,m, getEduAppStorePath()+"/"+"edu.info");
	}

	/**
	 * 当删除程序时，删除已存的信息
	 * */
	public static void delMyAppInfo(Context context,String packageName){
		List<Map<String,Object>> list=getListData(getEduAppStorePath()+"/"+"edu.info");
		
		if (list!=null && list.size()>0) {
			
			for (Map<String, Object> map : list) {
				if (map.containsValue(packageName)) {
					
					// Download records and the state map are loaded only after the package is
					// found in edu.info. If either is absent or empty, nothing changes.
					List<Map<String,Object>> downList=getListData(getEduAppStorePath()+"/"+"DownPackageInfo.dat");
					Map<String, Object> perMap=(Map<String, Object>) getData(context, getEduAppStorePath()+"/"+"info.state");
					
					if (downList==null||downList.size()==0|| perMap==null) {
						return;
					}
					
					for (Map<String, Object> downMap : downList) {
						if(downMap.containsValue(packageName)){
							String downPath=(String) downMap.get("downLoadPath");
							// Keeps the text after the last '/'. For example "a/b/app.apk" gives
							// "app.apk", and a path with no '/' is used whole because lastIndexOf
							// returns -1.
							String fileName=downPath.substring(downPath.lastIndexOf('/') + 1);
							File file=new File(getEduDownPath()+"/"+fileName);
							// If the APK is still in the download folder, the app stays listed and
							// its state becomes "false", and ViewPageActivity is told to show it
							// as installable.
							if(file.exists()){
								perMap.put(packageName, "false");
								saveData(perMap, getEduAppStorePath()+"/"+"info.state");
								ViewPageActivity.isAppDownOrInstall = true;
								ViewPageActivity.changPackageName = packageName;
								ViewPageActivity.changPackageNameState = "安装";
								return;
							}else {
								// Otherwise every record of the app is dropped from edu.info,
								// DownPackageInfo.dat, info.state and the DatabaseUtil store, and
								// ViewPageActivity is told to show it as downloadable. The return
								// right after removing keeps the for-each loops from reading a
								// list that has changed.
								list.remove(map);
								saveListData(list, getEduAppStorePath()+"/"+"edu.info");
								downList.remove(downMap);
								saveListData(downList, getEduAppStorePath()+"/"+"DownPackageInfo.dat");
								perMap.remove(packageName);
								saveData(perMap, getEduAppStorePath()+"/"+"info.state");
								DatabaseUtil databaseUtil = new DatabaseUtil(context);
								if (downPath != null) {
									databaseUtil.deleteNote(downPath);
								}
								ViewPageActivity.isAppDownOrInstall = true;
								ViewPageActivity.changPackageName = packageName;
								ViewPageActivity.changPackageNameState = "下载";
								return;
							}
						}
					}
					// Only the first edu.info entry matching the package is handled, even if no
					// download record matches it.
					return;
				}
			}
		}
	}
	
	/**
	 *获取已安装程序的包名称   
	 * */
	public static Map<String,Object> getInstallApkPackageName(Context context){
		PackageManager pm=context.getPackageManager();
		//获取设备上面已安装的所有应用数据信息
		List<PackageInfo> pinfos = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
		// Maps each package name to itself, so the map works as a set for fast containsKey
		// lookups.
		Map<String,Object> packageNames=new HashMap<String, Object>();
		for (PackageInfo pinfo : pinfos) {
			if((pinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0){
				packageNames.put(pinfo.applicationInfo.packageName, pinfo.applicationInfo.packageName);
			}
		}
		
		return packageNames;
	}
	/**
	 * Collects the package names of the parseable APKs in the download folder as a self-keyed map.
	 * Files PackageManager cannot parse are skipped.
	 */
	public static Map<String,Object> getApkPackageName(Context context){
		String filePath=getEduAppStorePath()+"/"+"download";
		File file=new File(filePath);
		Map<String,Object> map = new HashMap<String,Object>();
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			for (File f : files){
				String pathString=filePath+"/"+f.getName();
				String packageName=getApkPackageName(context, pathString);
				if(packageName!=null){
					map.put(packageName, packageName);
				}
			}
			
		}
		return map;
	}
	/**
	 * Returns null when the file is not an APK that PackageManager can parse.
	 */
	private static String getApkPackageName(Context context,String path){
		PackageManager pm=context.getPackageManager();
		PackageInfo packageInfo=pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
		if (packageInfo!=null) {
			ApplicationInfo appInfo=packageInfo.applicationInfo;
			return appInfo.packageName;
		}
		return null;
	}
}
