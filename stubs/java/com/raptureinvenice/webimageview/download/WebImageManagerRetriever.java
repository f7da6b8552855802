/*
 * Stand-in for WebImageManagerRetriever of the WebImageView library (com.raptureinvenice.webimageview),
 * in the form this app uses it: fetches one picture off the main thread (memory cache, disk cache,
 * then HTTP) and hands it to its listener on the main thread.
 */
package com.raptureinvenice.webimageview.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.melsaria.utils.BitmapMemoryClass;
import com.raptureinvenice.webimageview.cache.WebImageCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebImageManagerRetriever extends AsyncTask<Void, Void, Bitmap> {
	private Context mContext;
	private String mURL;
	private int mDiskCacheTimeoutInSeconds;
	private OnWebImageLoadListener mListener;
	private BitmapMemoryClass mBitmapMemory;

	public interface OnWebImageLoadListener {
		public void onWebImageLoad(String url, Bitmap bitmap);
		public void onWebImageError();
	}

	public WebImageManagerRetriever(Context context, String urlString, int diskCacheTimeoutInSeconds, OnWebImageLoadListener listener, BitmapMemoryClass bmc) {
		mContext = context;
		mURL = urlString;
		mDiskCacheTimeoutInSeconds = diskCacheTimeoutInSeconds;
		mListener = listener;
		mBitmapMemory = bmc;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		try {
			Bitmap bitmap = WebImageCache.getBitmapFromDiskCache(mContext, mURL, mDiskCacheTimeoutInSeconds, mBitmapMemory);
			if (bitmap == null)
				bitmap = WebImageCache.addImageToCache(mContext, mURL, downloadImage(mURL), mBitmapMemory);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null)
			mListener.onWebImageLoad(mURL, bitmap);
		else
			mListener.onWebImageError();
	}

	private static byte[] downloadImage(String urlString) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + urlString);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	public static void cleanCache(Context context) {
		WebImageCache.cleanDiskCache(context);
	}
}
