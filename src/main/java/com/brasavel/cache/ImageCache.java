package com.brasavel.cache;

import android.content.Context;
import android.widget.ImageView;

import net.tsz.afinal.FinalBitmap;

public class ImageCache {
	
	public ImageCache(){
		
	}
	/**
	 * 加载网络图片
	 * @param context
	 * @param imgView
	 * @param defaultImg
	 * @param url
	 * @param diskCachePath 磁盘缓存路径
	 */
	public void requestImageView (Context context,final ImageView imgView,int defaultImg,String url,String diskCachePath){		
		FinalBitmap fb = FinalBitmap.create(context); 
		// All settings are applied before display, which loads with them; the disk cache size is
		// 1024 * 10 = 10240.
		fb.configDiskCachePath(diskCachePath);
		fb.configDiskCacheSize(1024 * 10);
		fb.configLoadingImage(defaultImg);
		fb.display(imgView, url);
	}

}
