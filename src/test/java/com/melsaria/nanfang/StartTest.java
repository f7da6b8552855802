package com.melsaria.nanfang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.RadioButton;

import com.melsaria.nanfang.activity.NewsActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric runs the framework's own TabActivity and TabHost here, so the tabs start their child
 * activities as they would on a phone.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void splashHandsOverToTheTabsWithTheNewsFirst() {
		// Taken before start() because the start picture is requested while the app starts up; the
		// wait below reads this list.
		List<Thread> startCalls = AppHost.callers("Type=Start");
		MainTabActivity main = AppHost.start();
		// Five tabs. The first one, shown at start, must be the news tab, with its radio button
		// checked.
		assertEquals(5, main.getTabHost().getTabWidget().getTabCount());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof NewsActivity);
		assertTrue(((RadioButton) main.findViewById(R.id.main_radio).findViewWithTag("radio_button0")).isChecked());
		assertTrue(AppHost.waitFor(() -> !startCalls.isEmpty())); // the start picture is asked for off the main thread
		assertFalse(startCalls.contains(Looper.getMainLooper().getThread()));
	}
}
