package com.melsaria.nanfang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.melsaria.nanfang.common.GlobleVar;
import com.melsaria.nanfang.service.DefaultImageService;
import com.melsaria.nanfang.service.TaskService;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences config = app.getSharedPreferences("com.melsaria.nanfang.config", Context.MODE_PRIVATE);
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private ServiceController<TaskService> task;
	private Thread poller;

	@Test
	public void theAppStartsTaskServiceWhichNotifiesTheNewUnreadMessage() throws Exception {
		AppHost.prepare();
		// These are the threads that call RePush. They are captured before the service starts so
		// that its first call is recorded.
		List<Thread> shownCalls = AppHost.callers("Type=RePush");
		// AppHost.prepare starts TaskService the way the app does, and this reads that start
		// request.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(TaskService.class.getName(), started.getComponent().getClassName());
		startTask(started);
		poll();
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("公积金政策调整", shadowOf(shown.get(0)).getContentTitle());
		assertEquals(SplashActivity.class.getName(),
				shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
		// The last shown message's tag is stored so the same message is not notified again. The
		// third test relies on this.
		assertEquals(7, config.getInt("notification_last_tag", 0));
		assertTrue(AppHost.waitFor(() -> !shownCalls.isEmpty())); // the server hears of it off the main thread
		assertFalse(shownCalls.contains(Looper.getMainLooper().getThread()));
	}

	@Test
	public void aServiceRestartedWithNoIntentPollsAndItsThreadEndsWithIt() throws Exception {
		AppHost.prepare();
		startTask(new Intent(app, TaskService.class).putExtra("runflag", false));
		// A null intent with start id 2 is the path a sticky restart takes. It must still poll,
		// not stop on the missing runflag.
		task.get().onStartCommand(null, 0, 2); // the system restarts a sticky service with no intent
		poll();
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		task.destroy();
		// The join is bounded to 5 s, so a thread that outlives its service fails the assertion
		// instead of hanging the run.
		poller.join(5000);
		assertFalse(poller.isAlive());
		// This is cleared so stopPolling does not destroy the service a second time.
		task = null;
	}

	@Test
	public void noNotificationForAMessageAlreadyShownNorWhilePushIsOff() throws Exception {
		AppHost.prepare();
		config.edit().putInt("notification_last_tag", 7).commit();
		startTask(new Intent(app, TaskService.class));
		poll();
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		// The tag is reset to 0 so that only the push switch being off explains the missing
		// notification.
		config.edit().putInt("notification_last_tag", 0).putBoolean("notification_user_set", false).commit();
		poll();
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void defaultImageServiceSavesTheStartPictureThatTheNextSplashShows() {
		AppHost.prepare();
		File saved = new File(GlobleVar.ALBUM_PATH, "Default.jpg");
		saved.delete();
		List<Thread> startCalls = AppHost.callers("Type=Start");
		ShadowBuild.setModel("Nexus One"); // a model name with a space
		Robolectric.buildService(DefaultImageService.class).create().startCommand(0, 1);
		assertTrue(AppHost.waitFor(saved::exists));
		assertFalse(startCalls.contains(Looper.getMainLooper().getThread())); // asked for off the main thread
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(splash.findViewById(R.id.rl_splash).getBackground() instanceof BitmapDrawable);
	}

	/** Creates and starts the service as the system does; its thread polls the portal as a device of its own. */
	private void startTask(Intent intent) {
		// Threads are snapshotted before the service starts, so the one it starts can be told
		// apart by its class name.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		task = Robolectric.buildService(TaskService.class, intent).create();
		// The device id is set between create and startCommand, so the polling thread sees it from
		// its first request.
		shadowOf((TelephonyManager) task.get().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("services-test");
		task.startCommand(0, 1);
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getClass().getName().endsWith("TaskService$TaskThread"))
				poller = t;
	}

	/** Cuts the thread's 30 s sleep short, waits until it has polled once more and sleeps again, runs what it posted. */
	private void poll() throws InterruptedException {
		poller.interrupt();
		// This waits until the interrupt flag is cleared (the thread woke) and the thread is back
		// in its timed sleep. That takes at most 1000 × 10 ms = 10 s.
		for (int i = 0; i < 1000 && (poller.isInterrupted() || poller.getState() != Thread.State.TIMED_WAITING); i++)
			Thread.sleep(10);
		// This runs what the thread posted to the main looper, such as the notification.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stopPolling() {
		if (task != null) // the thread polls until its service is destroyed
			task.destroy();
	}
}
