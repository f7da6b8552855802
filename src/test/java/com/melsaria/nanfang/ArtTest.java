package com.melsaria.nanfang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.melsaria.nanfang.activity.NewsActivity;
import com.melsaria.nanfang.activity.news.NewsDetailActivity;
import com.melsaria.nanfang.view.PullDownView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The stand-in pictures, as the screens draw them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtTest {
	@Test
	public void standInArtShowsMarksTheChosenStateAndImageButtonsCarryAWord() {
		NewsActivity news = (NewsActivity) AppHost.start().getLocalActivityManager().getCurrentActivity();
		ViewFlipper flipper = (ViewFlipper) news.findViewById(R.id.viewFlipper);
		// Waits until the flipper shows a list with more than three rows.
		assertTrue(AppHost.waitFor(() -> flipper.getChildCount() > 0 && list(flipper).getCount() > 3));
		ViewGroup strip = (ViewGroup) news.findViewById(R.id.newscls_ly);
		assertNotEquals(pixel(strip.getChildAt(0), 1, 1), pixel(strip.getChildAt(1), 1, 1)); // the category shown is marked
		View logo = news.findViewById(R.id.img_title_logo); // a picture alone, sized by itself
		// The centre of the logo must differ from the title bar background.
		assertNotEquals(pixel(news.findViewById(R.id.lyTitleBar), 1, 1), pixel(logo, logo.getWidth() / 2, logo.getHeight() / 2));

		ListView list = list(flipper);
		// The child index is relative to the first visible row; position 2 is passed as both
		// position and id.
		list.performItemClick(list.getChildAt(2 - list.getFirstVisiblePosition()), 2, 2);
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class,
				shadowOf(news).getNextStartedActivity()).setup().get();
		for (int id : new int[] { R.id.news_iv_left, R.id.news_iv_right, R.id.news_iv_font, R.id.news_iv_share }) {
			View button = detail.findViewById(id), cell = (View) button.getParent();
			assertNotEquals(pixel(cell, 1, 1), pixel(button, 1, 1));
			// Each image button's only on-screen text is its content description.
			assertEquals(button.getContentDescription() + "\n", AppHost.screenText(cell));
		}
		detail.findViewById(R.id.news_iv_font).performClick();
		View mid = detail.findViewById(R.id.img_font_mid), big = detail.findViewById(R.id.img_font_big);
		assertEquals("中\n", AppHost.screenText((View) mid.getParent()));
		int marked = pixel(mid, 1, 1), plain = pixel(big, 1, 1); // the font in use is marked
		assertNotEquals(marked, plain);
		// After choosing big and reopening the panel, the mark has moved from mid to big.
		big.performClick();
		detail.findViewById(R.id.news_iv_font).performClick();
		assertEquals(marked, pixel(big, 1, 1));
		assertEquals(plain, pixel(mid, 1, 1));
	}

	private static ListView list(ViewFlipper flipper) {
		return ((PullDownView) flipper.getCurrentView()).getListView();
	}

	// the colour of the screen at that point of the view
	private static int pixel(View view, int x, int y) {
		// Idles first so pending layout is done, then draws the whole root. The point is in window
		// coordinates.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = view.getRootView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return bitmap.getPixel(at[0] + x, at[1] + y);
	}
}
