package com.melsaria.nanfang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.melsaria.nanfang.activity.NewsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void splashHandsOverToTheTabsWithTheNewsFirst() {
		MainTabActivity main = AppHost.start();
		assertEquals(5, main.getTabHost().getTabWidget().getTabCount());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof NewsActivity);
		assertTrue(((RadioButton) main.findViewById(R.id.main_radio).findViewWithTag("radio_button0")).isChecked());
	}
}
