package com.melsaria.nanfang;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the app launched in its host from SplashActivity; prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		final MainTabActivity main = AppHost.start();
		// Waits for a list with more than two rows; the result is not checked, and the screen is
		// printed either way.
		AppHost.waitFor(() -> {
			ListView list = AppHost.find(main.getWindow().getDecorView(), ListView.class);
			return list != null && list.getCount() > 2;
		});
		// The activity inside the current tab.
		Activity news = main.getLocalActivityManager().getCurrentActivity();
		System.out.println("== " + main.getClass().getSimpleName() + " / " + news.getClass().getSimpleName() + " ==");
		System.out.println(AppHost.screenText(main.getWindow().getDecorView()));
	}
}
