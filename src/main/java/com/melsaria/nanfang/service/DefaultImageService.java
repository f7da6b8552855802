package com.melsaria.nanfang.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.melsaria.async.ActivityUtils;
import com.melsaria.async.Callback;
import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.MyApplication;
import com.melsaria.nanfang.common.GlobleVar;
import com.raptureinvenice.webimageview.download.WebImageManagerRetriever;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * On start, asks the server for a default image URL and saves that image as Default.jpg in the
 * album folder.
 */
public class DefaultImageService extends Service implements
		WebImageManagerRetriever.OnWebImageLoadListener {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceid = mTelephonyMgr.getDeviceId();

		String line1Number = mTelephonyMgr.getLine1Number();

		String model = Build.MODEL;
		// The model is encoded first, so it keeps its encoded form even when encoding the line
		// number throws; the error is swallowed and the request still goes out.
		try {
			model = URLEncoder.encode(model, "UTF-8");
			line1Number = URLEncoder.encode(line1Number, "UTF-8");
		} catch (Exception e) {
		}

		String baseUrl = null;
		// Query for the Start request, e.g. a 720x1280 screen gives
		// "Type=Start&Width=720&Height=1280&DeviceId=...".
		baseUrl = "Type=Start&Width=" + MyApplication.WIDTH + "&Height="
				+ MyApplication.HEIGHT + "&DeviceId=" + deviceid + "&Line1Number="
				+ line1Number + "&Model=" + model;
		final String startUrl = baseUrl;
		ActivityUtils.doAsync(this, null, null, new Callable<String>() {
			@Override
			public String call() throws Exception {
				return BaseActivity.connServerForResult(startUrl);
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String strResult) {
				try {
					JSONObject jsonObj = new JSONObject(strResult);
					// Only a reply carrying Img starts a download; unparsable replies are logged
					// and ignored.
					if (jsonObj.has("Img")) {
						WebImageManagerRetriever reteriver = new WebImageManagerRetriever(
								DefaultImageService.this, jsonObj.getString("Img"), -1, DefaultImageService.this, null);
						reteriver.execute();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	 /**
     * 保存文件方法
     * @param bm
     * @param fileName
     * @throws IOException
     */
    public void saveFile(Bitmap bm, String fileName) throws IOException {
       // mkdir creates only the last folder, so the parent of ALBUM_PATH must already exist.
       File dirFile = new File(GlobleVar.ALBUM_PATH);
       if(!dirFile.exists()){
         dirFile.mkdir();
       }
       // ALBUM_PATH is joined to the name without a separator, so it must end with one.
       File myCaptureFile = new File(GlobleVar.ALBUM_PATH + fileName);
       BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
       try {
         // JPEG at quality 80; the stream is closed even when compression throws.
         bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
         bos.flush();
       } finally {
         bos.close();
       }
    }

	@Override
	public void onWebImageLoad(String url, Bitmap bitmap) {
		try {
			// Every successful download overwrites the same file.
			saveFile(bitmap, "Default.jpg");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onWebImageError() {

	}
}
