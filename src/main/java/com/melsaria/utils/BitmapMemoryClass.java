package com.melsaria.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 内存图片缓存，以图片地址为键。
 */
public class BitmapMemoryClass {
	private LruCache<String, Bitmap> mCache;

	public BitmapMemoryClass() {
		// One eighth of the heap limit, in bytes; a 64 MB limit gives 8 MB.
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String url, Bitmap bitmap) {
				// Sizes are in bytes, the same unit as maxSize.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public Bitmap get(String url) {
		return mCache.get(url);
	}

	public void put(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
