/*
 * Launch screen: it records the display size and application context in MyApplication, and shows
 * the saved Default.jpg as its background when the file exists. After one second it starts
 * MainTabActivity and finishes itself.
 */
package com.melsaria.nanfang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.RelativeLayout;

import com.melsaria.nanfang.common.GlobleVar;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class SplashActivity extends Activity {
	
	/**
	 * Although this is a Thread subclass, it is only posted to a Handler, so run() executes on the
	 * main thread and no new thread starts.
	 */
	private class LoadMainTabThread extends Thread {
		private Activity activity;
		public LoadMainTabThread(Activity activity) {
			this.activity = activity;
		}
		public void run () {
			Bundle bundle = new Bundle();
			Intent intent = new Intent(activity, MainTabActivity.class);
			intent.putExtras(bundle);
			activity.startActivity(intent);
			activity.finish();
		}
	}
	nanfangApp nanfangapp;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nanfangapp = (nanfangApp) getApplication();
		// Must run before MainTabActivity, whose start-image request reads these dimensions.
		setDisplay();
		setContentView(R.layout.splash);
		RelativeLayout rl_splash = (RelativeLayout)findViewById(R.id.rl_splash);
		// This image is written by MainTabActivity.onWebImageLoad. On the first launch it does not
		// exist, and the layout's own background stays.
		File dirFile = new File(GlobleVar.ALBUM_PATH, "Default.jpg");
		if(dirFile.exists()){
			InputStream is = null;
			try
			{
				is = new FileInputStream(dirFile);
				Bitmap bm = BitmapFactory.decodeStream(is);
				rl_splash.setBackgroundDrawable(new BitmapDrawable(bm));
			}catch (Exception ex){
				ex.printStackTrace();
			}finally {
				try
				{
					// is is null if opening the file failed; the resulting exception is swallowed
					// along with any close error.
					is.close();
				}catch (Exception ex){}
			}
		}
	
		
		Handler handler = new Handler();
		// The Handler belongs to the main thread's looper, so the switch to MainTabActivity
		// happens there after 1000 ms.
		handler.postDelayed(new LoadMainTabThread(this), 1000);
	}
	private void setDisplay(){
		MyApplication.context = getApplicationContext();
		DisplayMetrics dm = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		int width = display.getWidth();
		int height = display.getHeight();
		int density_dpi = dm.densityDpi;
		MyApplication.setDisplay(width, height, density_dpi);
	}
	
}
