package com.melsaria.nanfang;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsaria.portal.PortalServer;

import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The host's part of a run: the portal replacement, the install-time grants, the start from SplashActivity. */
public class AppHost {
	/**
	 * Safe to call more than once; start() calls it too.
	 */
	public static void prepare() {
		PortalServer.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Launches SplashActivity as the launcher does, lets it hand over and starts what it hands over to. */
	public static MainTabActivity start() {
		prepare();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Lets the splash screen's handover within one second of virtual time run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(splash).getNextStartedActivity();
		return Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
	}

	/** From now on, the thread of each portal call whose query holds that text: GlobleVar logs every address it makes. */
	public static List<Thread> callers(String call) {
		List<Thread> threads = new CopyOnWriteArrayList<Thread>();
		// Replaces ShadowLog.stream for the rest of the run and drops its output. Only
		// println(String) is overridden, and threads can be added at any time.
		ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
			@Override
			public void println(String line) {
				if (line.contains(call))
					threads.add(Thread.currentThread());
			}
		};
		return threads;
	}

	/** Runs the main looper while background work goes on, until the condition holds or ten seconds pass. */
	public static boolean waitFor(BooleanSupplier condition) {
		// 200 rounds: each advances the looper 100 ms and sleeps 50 ms for real, about ten seconds
		// in all. Being interrupted gives false.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean())
				return true;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return condition.getAsBoolean();
	}

	/** The first view of that class under a view, depth first, or null. */
	public static <T extends View> T find(View view, Class<T> type) {
		// The view itself counts as a match.
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The texts on screen under a view, one a line. */
	public static String screenText(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// Subtrees that are not visible are skipped, and so are empty texts.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), sb);
	}
}
