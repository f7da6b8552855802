/*
 * Stand-in for the JPush SDK's notification helper (cn.jpush.android.api): notification ids of a
 * message, the "downloaded" notification, and looking up the app's resource ids by name.
 */
package cn.jpush.android.api;

import android.app.ActivityThread;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.NotificationIcons;
import cn.jpush.android.data.DownloadTask;

import java.util.HashMap;

public class NotificationHelper {
	// one id per message and kind (0 the result, 1 the progress)
	public static int getNotificationId(String messageId, int kind) {
		return messageId.hashCode() + kind;
	}

	// tapping it sends the intent (to a receiver or an activity) when the task opens on tap
	public static Notification buildNotification(Context context, int notificationId, Intent intent, DownloadTask task, boolean autoOpen, boolean toReceiver) {
		if (!autoOpen)
			intent = new Intent();
		PendingIntent pendingIntent;
		if (toReceiver)
			pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		else
			pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification();
		notification.icon = NotificationIcons.iconId;
		notification.when = System.currentTimeMillis();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, task.title, task.notificationContent, pendingIntent);
		return notification;
	}

	// the ids of the app's resources of that type that exist, by name
	public static HashMap<String, Integer> getResourceIds(String type, String[] names) {
		Context context = ActivityThread.currentApplication();
		HashMap<String, Integer> ids = new HashMap<String, Integer>();
		for (String name : names) {
			int id = context.getResources().getIdentifier(name, type, context.getPackageName());
			if (id != 0)
				ids.put(name, Integer.valueOf(id));
		}
		return ids;
	}
}
