package cn.jpush.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import cn.jpush.android.data.ApkDownloadTask;

import com.melsaria.nanfang.AppHost;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs DownloadService on one download task and checks the notification, the file and the toast.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void downloadsThePackageIntoExternalStorageThenNotifies() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start("m1");
		// The notification id is the message id's hashCode.
		assertTrue(AppHost.waitFor(() -> shadowOf(nm).getNotification("m1".hashCode()) != null));
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size()); // the progress notification is gone
		assertEquals("下载完成，点击安装", shadowOf(shown.get(0)).getContentText());
		// The file is named after the message id, in external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "m1.apk").length() > 0);
	}

	@Test
	public void withoutStorageItSaysSoAndDownloadsNothing() {
		// With no storage mounted, only a toast appears and nothing is notified.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		start("m2");
		assertTrue(AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("没有SD卡，无法下载", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	private void start(String messageId) {
		// Grants the storage permission before the service starts.
		AppHost.prepare();
		ApkDownloadTask task = new ApkDownloadTask();
		task.messageId = messageId;
		task.title = "掌上南房 2.1.0";
		task.url = "http://www.house-portal.example/download/nanfang-2.1.0.apk";
		task.showNotification = true;
		task.autoOpen = true;
		// The task goes in as the "body" extra and is started with flags 0 and startId 1.
		Robolectric.buildService(DownloadService.class, new Intent(app, DownloadService.class).putExtra("body", task))
				.create().startCommand(0, 1);
	}
}
