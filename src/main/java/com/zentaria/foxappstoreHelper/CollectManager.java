/*
 * Stores the user's collected apps as a serialized list of maps in collect.dat, inside an
 * eduAppStore folder on external storage. Every change reads the whole list, changes it in memory
 * and rewrites the whole file. Missing, empty or unreadable files all read back as null.
 */
package com.zentaria.foxappstoreHelper;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectManager {

	/**
	 * Appends with no duplicate check, so saving the same map twice stores it twice.
	 */
	public static void saveListData(Context context, Map<String, Object> map) {
		List<Map<String, Object>> list = getListData(context);
		if (list == null) {
			list = new ArrayList<Map<String, Object>>();
		}
		list.add(map);
		try {
			File file = new File(getEduAppStorePath() + "/" + "collect.dat");// 收藏应用数据文件
			FileOutputStream fos = new FileOutputStream(file);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(list);
			oos.flush();
			oos.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> getListData(Context context) {
		List<Map<String, Object>> list = null;
		try {
			File file = new File(getEduAppStorePath() + "/" + "collect.dat");// 收藏应用数据文件
			if (!file.exists()) {
				// A missing file is created empty and null is returned.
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
		// An empty list is reported as null, so callers cannot tell empty from missing.
		if (list != null && list.size() > 0) {
			return list;
		}
		return null;
	}

	/**
	 * 获取sd卡路径
	 */
	private static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		// When storage is not mounted the root is "", which makes the store path "/eduAppStore".
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
		}

		if (null != sdDir) {
			return sdDir.toString();
		} else {
			return "";
		}

	}

	/**
	 * 软件数据存储目录
	 */
	public static String getEduAppStorePath() {
		String sdPath = getSDPath();
		String APPSTORETR_Root_dir = "eduAppStore";
		String str = sdPath + "/" + APPSTORETR_Root_dir;
		File file = new File(str);
		if (!file.exists()) {
			// Creating the folder here lets callers open files in it without checking first.
			file.mkdirs();
		}
		return str;
	}
	
	public void clearAppInfos(Context context,Map<String,Object> map){
			   List<Map<String, Object>> templList = CollectManager.getListData(context);
			   if(templList!=null){
				   // Removes the first map equal to the argument by key-value pairs; if the list
				   // becomes empty, an empty list is written and later reads give null.
				   templList.remove(map);
					try {
						File file = new File(CollectManager.getEduAppStorePath() + "/" + "collect.dat");// 收藏应用数据文件
						FileOutputStream fos = new FileOutputStream(file);
						ObjectOutputStream oos = new ObjectOutputStream(fos);
						oos.writeObject(templList);
						oos.flush();
						oos.close();
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
			   }
			}


}
