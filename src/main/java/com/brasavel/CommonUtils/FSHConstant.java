/*
 * Holds the shared log tag and storage paths; the paths are built once, at class load, under the
 * directory Commons.getDirectory returns.
 */
package com.brasavel.CommonUtils;

public class FSHConstant {
	public static final String LOG_TAG = "FrameworkTag";// 所有Log标签
	//------------------------------------------------------------------------------
	private static final String FSH_SD_CARD_File_PATH = Commons.getDirectory("/nfsh-data/");// SD卡所有建于文件夹的父路径
	public static final String IMAGE_CACHE_PATH = FSH_SD_CARD_File_PATH +"ImageCache";// 图片缓存地址
	public static final String DOWNLOAD_PATH = FSH_SD_CARD_File_PATH+"Download";// 文件下载地址
	/**
	 * Only this path ends with a slash.
	 */
	public static final String CAMERA_PATH = FSH_SD_CARD_File_PATH+"Camera/";// 相机单拍后图片路径

}
