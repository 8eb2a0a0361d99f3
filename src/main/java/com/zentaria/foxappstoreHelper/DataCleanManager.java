/*
 * Deletes everything inside the given folders, recursing into subfolders; the named folders
 * themselves stay.
 */
package com.zentaria.foxappstoreHelper;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存:删除给定文件夹中的文件
 */
public class DataCleanManager {

	public static void cleanAllData(Context context, String... filepaths) {
		for (String filepath : filepaths) {
			deleteFiles(new File(filepath));
		}
	}

	private static void deleteFiles(File directory) {
		File[] files = directory.listFiles();
		// listFiles gives null for a missing path or a non-folder, which is then skipped.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				// Contents are deleted first because delete only removes empty folders.
				deleteFiles(file);
			}
			file.delete();
		}
	}
}
