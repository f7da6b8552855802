package com.melsaria.nanfang.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.R;
import com.melsaria.nanfang.SplashActivity;
import com.melsaria.nanfang.common.GlobleVar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Polls the server every 30 seconds for push items and shows the newest one as a notification.
 */
public class TaskService extends Service {
	/**
	 * Written by onStart on the main thread and read by the worker, hence volatile.
	 */
	private volatile boolean runflag;
	private volatile TaskThread taskThread;

	/**
	 * Built on the thread that creates the service, so notifications are posted from that thread,
	 * not the worker.
	 */
	protected Handler loadHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			try {
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				int tag = Integer.parseInt((String) map.get("tag"));
				SharedPreferences setting = getSharedPreferences(
						"com.melsaria.nanfang.config", Activity.MODE_PRIVATE);
				int last_tag = setting.getInt("notification_last_tag", 0); 
				// Item IDs must grow: an item shows only if its ID is above the last stored one,
				// so polling the same item twice shows it once. A non-numeric ID throws and is
				// caught below.
				if (tag > last_tag) {
					showNotification(tag, (String) map.get("title"), (String) map
							.get("content"));  
					// The acknowledgement runs on its own thread so the handler does not wait on
					// the request.
					final String baseUrl = "Type=RePush&ID=" + tag + "&Status=1";
					new Thread() {
						@Override
						public void run() {
							BaseActivity.connServerForResult(baseUrl);
						}
					}.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	protected class TaskThread extends Thread {
		@Override
		public void run() {
			// Settings are re-read every cycle, so turning notifications off takes effect by the
			// next poll.
			do {
				SharedPreferences setting = getSharedPreferences(
						"com.melsaria.nanfang.config", Activity.MODE_PRIVATE);
				boolean user_set = setting.getBoolean("notification_user_set", true);
				try {
					// While paused, the thread still wakes every 30 s but sends no request.
					if (runflag && user_set) {	
						Log.d("TaskThread", "TaskThread start...");
						Map<String, Object> map = new HashMap<String, Object>();
						String baseUrl = null;
						baseUrl = "Type=Push&A=List"
								+ GlobleVar.getPushUrlAppend(TaskService.this);
						String strResult = BaseActivity
								.connServerForResult(baseUrl);
						JSONObject jsonObj = new JSONObject(strResult);
						if (jsonObj.has("RateData")) {
							JSONArray list = jsonObj.getJSONArray("RateData"); 
							if (list.length() > 0) { 
								// Only the first entry of RateData is considered, and only when
								// its State is "1".
								JSONObject rateData = list.getJSONObject(0);
								if (rateData.getString("State").equals("1")) {
									map.put("tag", rateData.getString("ID"));
									map.put("title", rateData.getString("Title"));
									map.put("content", rateData.getString("Content"));
									Message msg = loadHandler
											.obtainMessage(0, map);
									loadHandler.sendMessage(msg);
								}
							}
						}
						Log.d("TaskThread", "TaskThread end...");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// 30000 ms is 30 s between polls. An interrupt from onDestroy cuts the sleep
					// short, and the loop ends because taskThread no longer equals this.
					Thread.sleep(30000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} while (taskThread == this);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent counts as running; otherwise the runflag extra decides, defaulting to
		// true.
		this.runflag = intent == null || intent.getBooleanExtra("runflag", true);
		Log.d("TaskThread", "TaskThread set runflag =" + runflag);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		taskThread = new TaskThread();
		taskThread.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The field is cleared before the interrupt, so the woken thread sees it is no longer
		// current and leaves its loop.
		Thread stopped = taskThread;
		taskThread = null;
		stopped.interrupt();
	}

	private void showNotification(int tag, String title, String content) {
		try {
			SharedPreferences setting = getSharedPreferences(
					"com.melsaria.nanfang.config", Activity.MODE_PRIVATE);
			SharedPreferences.Editor sharedata = setting.edit();
			// Stored before the notification is built, so the next comparison sees this tag even
			// if showing fails.
			sharedata.putInt("notification_last_tag", tag);
			sharedata.commit();

			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

			int icon = R.drawable.ic_launcher;
			CharSequence tickerText = title;
			long when = System.currentTimeMillis();

			Notification notification = new Notification(icon, tickerText, when);
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			 
			Context context = getApplicationContext();
			CharSequence contentTitle = title;
			CharSequence contentText = content;
			Intent notificationIntent = new Intent(this, SplashActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					notificationIntent, 0);

			notification.setLatestEventInfo(context, contentTitle, contentText,
					contentIntent);

			// A fixed id of 0 makes each push replace the previous notification instead of
			// stacking.
			mNotificationManager.notify(0, notification);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
