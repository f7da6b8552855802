/*
 * Stand-in for WebImageCache of the WebImageView library (com.raptureinvenice.webimageview),
 * in the form this app uses it: pictures kept by URL in the app's memory cache and in a
 * folder under the app's cache directory.
 */
package com.raptureinvenice.webimageview.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melsaria.utils.BitmapMemoryClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

public class WebImageCache {
	private static final String CACHE_FOLDER = "web_image_cache";

	// 先查内存缓存，再查磁盘缓存；timeout 为秒数，小于 0 表示不过期
	public static Bitmap getBitmapFromDiskCache(Context context, String urlString, int diskCacheTimeoutInSeconds, BitmapMemoryClass bmc) {
		if (bmc != null) {
			Bitmap bitmap = bmc.get(urlString);
			if (bitmap != null)
				return bitmap;
		}
		File file = getCacheFile(context, urlString);
		if (!file.exists())
			return null;
		if (diskCacheTimeoutInSeconds >= 0 && System.currentTimeMillis() - file.lastModified() > diskCacheTimeoutInSeconds * 1000L) {
			file.delete();
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap != null && bmc != null)
			bmc.put(urlString, bitmap);
		return bitmap;
	}

	// 把下载到的图片数据存入磁盘和内存缓存，返回解码后的图片（不是图片时返回 null）
	public static Bitmap addImageToCache(Context context, String urlString, byte[] data, BitmapMemoryClass bmc) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null)
			return null;
		File file = getCacheFile(context, urlString);
		File tmp = File.createTempFile("img", ".tmp", file.getParentFile());
		FileOutputStream out = new FileOutputStream(tmp);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		if (!tmp.renameTo(file))
			tmp.delete();
		if (bmc != null)
			bmc.put(urlString, bitmap);
		return bitmap;
	}

	public static void cleanDiskCache(Context context) {
		File[] files = getCacheFolder(context).listFiles();
		if (files == null)
			return;
		for (File file : files)
			file.delete();
	}

	private static File getCacheFolder(Context context) {
		File folder = new File(context.getCacheDir(), CACHE_FOLDER);
		folder.mkdirs();
		return folder;
	}

	private static File getCacheFile(Context context, String urlString) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			String name = new BigInteger(1, md5.digest(urlString.getBytes("UTF-8"))).toString(16);
			return new File(getCacheFolder(context), name);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
