/*
 * Builds a path under the external storage root for dirName, always ending in a separator; the
 * folder is not created here.
 */
package com.brasavel.CommonUtils;

import android.os.Environment;

import java.io.File;

public class Commons {

	/**
	 * SD卡上的文件夹路径,以分隔符结尾
	 * 
	 * @param dirName 例如"/nfsh-data/"
	 */
	public static String getDirectory(String dirName) {
		File dir = new File(Environment.getExternalStorageDirectory(), dirName);
		return dir.getAbsolutePath() + File.separator;
	}
}
