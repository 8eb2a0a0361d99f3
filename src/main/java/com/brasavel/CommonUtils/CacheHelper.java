/*
 * Maps an image URL to a cache key, then reads or writes the bitmap in ImageFileCache under that
 * key. Writes run on a new background thread, so a read made right after a save may not find the
 * file yet.
 */
package com.brasavel.CommonUtils;

import android.graphics.Bitmap;

public class CacheHelper {
	/**
	 * 获得缓存图片
	 * 
	 * @param url
	 */
	public static Bitmap getImage(String url) {
		String path = getUrlImageKey(url);
		return new ImageFileCache().getImage(path);
	}

	/**
	 * 保存图片
	 * 
	 * @param bm
	 * @param url
	 */
	public static void saveBitmap(final Bitmap bm, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String path = getUrlImageKey(url);
				new ImageFileCache().saveBitmap(bm, path);
			}
		}).start();
	}

	private static String getUrlImageKey(String url) {
		String imageKey = "";
		// For example, ".../qqapp/ab/100" gives "ab.jpg" and ".../img/M/p.png" gives "Mp_png".
		// Prefixes are added O, then S, then M, so each later one ends up in front.
		if (url.contains("/qqapp/")) {
			// 取倒数第二段作为文件名
			String[] splits = url.split("/");
			String qqImgName = splits[splits.length - 2];
			imageKey = qqImgName + ".jpg";
		} else if (url.contains("sina")) {
			// 新浪微博
			imageKey = replaceSpecChar(url);
		} else {
			// 除新浪微博其他地址网址
			String[] splits = url.split("/");
			String srcFileName = splits[splits.length - 1];
			imageKey = replaceSpecChar(srcFileName);
			if (url.contains("/O/") || url.contains("/o/")) {
				imageKey = "O" + imageKey;
			}
			if (url.contains("/S/") || url.contains("/s/")) {
				imageKey = "S" + imageKey;
			}
			if (url.contains("/M/") || url.contains("/m/")) {
				imageKey = "M" + imageKey;
			}
		}
		return imageKey;
	}

	/**
	 * 把<字符串>替换为无特殊字符
	 * 
	 * @param url
	 */
	private static String replaceSpecChar(String url) {
		if (url == null || url.length() == 0)
			return "";
		url = url.replaceAll("[:/.?&]", "_");
		return url;
	}
}
