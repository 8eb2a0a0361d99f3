/*
 * Reads and writes bitmaps as files under FSHConstant.IMAGE_CACHE_PATH, with path as a file name
 * relative to that folder; saveBitmap stores what getImage later decodes.
 */
package com.brasavel.CommonUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件缓存,文件存放于FSHConstant.IMAGE_CACHE_PATH
 */
public class ImageFileCache {

	public Bitmap getImage(String path) {
		File file = new File(FSHConstant.IMAGE_CACHE_PATH, path);
		// A missing file yields null, so callers can treat null as a cache miss.
		if (!file.isFile())
			return null;
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	public void saveBitmap(Bitmap bm, String path) {
		File dir = new File(FSHConstant.IMAGE_CACHE_PATH);
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, path));
			// PNG is lossless, so the quality of 100 has no effect; an existing file with the same
			// name is overwritten.
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
