/*
 * Process-wide LRU cache of bitmaps by key, limited to an eighth of the heap limit.
 */
package com.brasavel.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存(单例),占用最大内存的八分之一
 */
public class ImageMemoryCache {
	private static ImageMemoryCache instance;
	private LruCache<String, Bitmap> memoryCache;

	private ImageMemoryCache() {
		// The limit is in bytes because sizeOf returns byte counts. With a 64 MB heap limit the
		// cache holds 8 MB, and a 100x100 ARGB_8888 bitmap takes 40000 bytes of that.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public static synchronized ImageMemoryCache getInstance() {
		if (instance == null)
			instance = new ImageMemoryCache();
		return instance;
	}

	public Bitmap getBitmapFromMemoryCache(String key) {
		return memoryCache.get(key);
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// Null keys or bitmaps are ignored rather than stored.
		if (key != null && bitmap != null)
			memoryCache.put(key, bitmap);
	}
}
