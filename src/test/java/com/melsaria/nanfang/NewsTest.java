package com.melsaria.nanfang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melsaria.nanfang.activity.MoreActivity;
import com.melsaria.nanfang.activity.NewsActivity;
import com.melsaria.nanfang.activity.news.NewsDetailActivity;
import com.melsaria.nanfang.common.GlobleVar;
import com.melsaria.nanfang.dao.FavoriteDAO;
import com.melsaria.nanfang.view.PullDownView;
import com.raptureinvenice.webimageview.image.WebImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * Both fields are set by start() and read by list(), open() and the tests.
	 */
	private NewsActivity news;
	private ViewFlipper flipper;

	@Test
	public void newsTabFillsCategoriesSwitchesOnTapAndSwipeAndShowsTheUnreadCount() throws Exception {
		ListView first = start();
		// The categories come from the server. The strip has one label per category, in server
		// order.
		JSONArray classes = ask("Type=GetNewsClass").getJSONArray("ArrDate");
		ViewGroup strip = (ViewGroup) news.findViewById(R.id.newscls_ly);
		assertEquals(classes.length(), strip.getChildCount());
		assertEquals(classes.getJSONObject(1).getString("Value"), ((TextView) strip.getChildAt(1)).getText());
		// Category ids start at 1, so strip child k shows category k + 1.
		assertTrue(AppHost.screenText(first).contains(firstTitle(1)));

		strip.getChildAt(1).performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.screenText(list()).contains(firstTitle(2))));
		// The swipe sends only DOWN and UP, 200 px apart, with no moves in between.
		swipe(list(), 250, 50); // finger to the left: next category
		assertTrue(AppHost.waitFor(() -> AppHost.screenText(list()).contains(firstTitle(3))));
		swipe(list(), 50, 250);
		assertTrue(AppHost.waitFor(() -> flipper.getDisplayedChild() == 1));
		long t = SystemClock.uptimeMillis(); // a fling to the left that the screen itself takes: the next category, marked
		// Calling onFling directly covers flings that reach the screen without passing through the
		// list. A negative x velocity is a leftward fling.
		news.onFling(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 200, 0), MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 200, 0), -1000, 0);
		assertEquals(2, flipper.getDisplayedChild());
		assertTrue(AppHost.waitFor(() -> ((TextView) strip.getChildAt(2)).getCurrentTextColor() == news.getResources().getColor(R.color.white_color)));
		// The label that was current goes back to its normal colour.
		assertEquals(news.getResources().getColor(R.color.blue_color1), ((TextView) strip.getChildAt(1)).getCurrentTextColor());

		TextView badge = (TextView) news.findViewById(R.id.txt_unread);
		String unread = ask("Type=Push&A=PushInfo" + GlobleVar.getPushUrlAppend()).getString("NewPushNum");
		// The badge is shown exactly when the server's count is not "0".
		assertEquals(unread.equals("0") ? View.GONE : View.VISIBLE, badge.getVisibility());
		news.findViewById(R.id.titleRight).performClick(); // 设置
		// Opening settings hides the badge before the settings screen is built.
		assertEquals(View.GONE, badge.getVisibility());
		Intent settings = shadowOf(news).getNextStartedActivity();
		assertEquals(MoreActivity.class.getName(), settings.getComponent().getClassName());
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, settings).setup().get();
		assertEquals("设置", ((TextView) more.findViewById(R.id.titleText)).getText().toString());
	}

	@Test
	public void moreFooterAddsPagesAndGoesPastTheLastThenPullStartsOver() throws Exception {
		final ListView list = start();
		final int firstPage = list.getCount();
		int secondPage = ask("Type=ListNews&ID=1&Page=2").getJSONArray("List").length();
		int thirdPage = ask("Type=ListNews&ID=1&Page=3").getJSONArray("List").length();
		// The footer's text view sits inside the clickable row. It is found through the list's
		// parent.
		final View more = (View) ((View) list.getParent()).findViewById(R.id.pulldown_footer_text).getParent(); // the 更多... row
		more.performClick();
		assertTrue(AppHost.waitFor(() -> list.getCount() == firstPage + secondPage));
		ViewGroup strip = (ViewGroup) news.findViewById(R.id.newscls_ly);
		strip.getChildAt(1).performClick();
		AppHost.waitFor(() -> list().getCount() > 2);
		// Switching categories keeps the rows already loaded, and the next page number, of each
		// category.
		strip.getChildAt(0).performClick(); // back: the rows loaded so far, and 更多... goes on from them
		assertEquals(firstPage + secondPage, list.getCount());
		more.performClick();
		assertTrue(AppHost.waitFor(() -> list.getCount() == firstPage + secondPage + thirdPage));
		assertEquals(View.VISIBLE, more.getVisibility());
		// The fourth page is expected to be empty on the server.
		more.performClick(); // the fourth page is empty: the footer goes
		assertTrue(AppHost.waitFor(() -> more.getVisibility() == View.GONE));
		assertEquals(firstPage + secondPage + thirdPage, list.getCount());

		// A pull in 40 px steps from y 120 to 500 reloads only page 1 and brings the footer back.
		long t = SystemClock.uptimeMillis(); // pull down: the first page again, with its footer
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 120; y <= 500; y += 40)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
		assertTrue(AppHost.waitFor(() -> list.getCount() == firstPage));
		assertEquals(View.VISIBLE, more.getVisibility());

		// After the pull, paging starts again from page 2.
		more.performClick();
		assertTrue(AppHost.waitFor(() -> list.getCount() == firstPage + secondPage));
	}

	@Test
	public void rowsAndBannerPicturesOpenTheirOwnArticleBehindTheHeaderRow() throws Exception {
		// The pager counts only the news, so position 3 is article 2.
		ListView list = start(); // 0 pull-down header, 1 banner, then the news
		String title = rowTitle(list, 3);
		list.performItemClick(row(list, 3), 3, 3);
		NewsDetailActivity detail = open();
		shows(detail, title);
		assertEquals("2/10", pager(detail));

		String banner = ((TextView) row(list, 1).findViewById(R.id.banner_title)).getText().toString();
		AppHost.find(row(list, 1), WebImageView.class).performClick();
		shows(open(), banner);

		((ViewGroup) news.findViewById(R.id.newscls_ly)).getChildAt(1).performClick();
		// Without a banner, the first article sits right after the header, at position 1.
		final String first = firstTitle(2); // no banner here: the news start at 1
		assertTrue(AppHost.waitFor(() -> AppHost.screenText(list()).contains(first)));
		list().performItemClick(row(list(), 1), 1, 1);
		detail = open();
		shows(detail, first);
		assertTrue(pager(detail).startsWith("1/"));
	}

	@Test
	public void articleWithRelatedNewsPagerKeptFontShareAndFavourite() throws Exception {
		ListView list = start();
		String first = rowTitle(list, 2), second = rowTitle(list, 3);
		list.performItemClick(row(list, 2), 2, 2);
		Intent intent = shadowOf(news).getNextStartedActivity();
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
		shows(detail, first);
		assertFalse(html(detail).contains("【"));
		// 17px is the default size and 20px is the big one.
		assertTrue(html(detail).contains("font-size: 17px"));
		detail.findViewById(R.id.news_iv_left).performClick();
		// At the first article, left shows a toast and stays put.
		assertEquals("已经到达第一条", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.news_iv_right).performClick();
		shows(detail, second);
		assertEquals("2/10", pager(detail));

		ViewGroup related = (ViewGroup) detail.findViewById(R.id.news_detail_relate);
		int n = related.getChildCount();
		assertTrue(n > 0);
		TextView last = (TextView) related.getChildAt(n - 1);
		last.performClick();
		shows(detail, last.getText().toString());
		// Opening a related article makes the related list the pager set, so the last of n reads
		// n/n.
		assertEquals(n + "/" + n, pager(detail));
		detail.findViewById(R.id.news_iv_right).performClick();
		assertEquals("已经到达最后一条", ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.news_iv_font).performClick();
		detail.findViewById(R.id.img_font_big).performClick();
		assertTrue(html(detail).contains("font-size: 20px"));
		assertFalse(html(detail).contains("【")); // its text has a dollar sign
		// A new screen from the same intent must keep the big font, both in the page and in the
		// marked icon.
		detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get(); // the screen again
		shows(detail, first);
		assertTrue(html(detail).contains("font-size: 20px"));
		assertNotNull(((ImageView) detail.findViewById(R.id.img_font_big)).getDrawable());
		assertNull(((ImageView) detail.findViewById(R.id.img_font_mid)).getDrawable());

		detail.findViewById(R.id.news_iv_share).performClick();
		// Sharing goes through a chooser, and the actual send intent is carried in its
		// EXTRA_INTENT.
		Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(first + "【来自南房网（http"));

		// The favourite is keyed by the first row id the article was opened with.
		int id = intent.getIntArrayExtra("rows")[0];
		detail.findViewById(R.id.cb_title_fav).performClick();
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(FavoriteDAO.getInstance(detail).isExistFav(id, FavoriteDAO.TYPE_NEWS));
		detail.findViewById(R.id.cb_title_fav).performClick();
		assertEquals("取消收藏！", ShadowToast.getTextOfLatestToast());
		assertFalse(FavoriteDAO.getInstance(detail).isExistFav(id, FavoriteDAO.TYPE_NEWS));
	}

	private ListView start() {
		news = (NewsActivity) AppHost.start().getLocalActivityManager().getCurrentActivity();
		flipper = (ViewFlipper) news.findViewById(R.id.viewFlipper);
		// Waits for a category view with more than header, banner and footer rows.
		assertTrue(AppHost.waitFor(() -> flipper.getChildCount() > 0 && list().getCount() > 3));
		return list();
	}

	private ListView list() {
		return ((PullDownView) flipper.getCurrentView()).getListView();
	}

	private NewsDetailActivity open() {
		return Robolectric.buildActivity(NewsDetailActivity.class, shadowOf(news).getNextStartedActivity()).setup().get();
	}

	private static View row(ListView list, int position) {
		// This only reaches rows that are laid out, offset by the first visible position.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String rowTitle(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.tv_text)).getText().toString();
	}

	private static JSONObject ask(String query) throws Exception {
		return new JSONObject(BaseActivity.connServerForResult(query));
	}

	private static String firstTitle(int newsClass) {
		try {
			return ask("Type=ListNews&Page=1&ID=" + newsClass).getJSONArray("List").getJSONObject(0).getString("NewsTitle");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	private static String html(NewsDetailActivity detail) {
		WebView web = (WebView) detail.findViewById(R.id.news_webView);
		// Before anything is loaded this returns "", so contains() gives false instead of failing
		// on null.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	private static String pager(NewsDetailActivity detail) {
		return ((TextView) detail.findViewById(R.id.news_tv_pager)).getText().toString();
	}

	/** Waits until the article of that title is laid into the page, then finishes the page as a WebView does. */
	private static void shows(NewsDetailActivity detail, String title) {
		assertTrue(title, AppHost.waitFor(() -> html(detail).contains("<h1>" + title + "</h1>")));
		WebView web = (WebView) detail.findViewById(R.id.news_webView);
		// The test WebView never finishes loading by itself. Calling onPageFinished is what lets
		// the screen hide its loading view.
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/");
		assertTrue(AppHost.waitFor(() -> detail.findViewById(R.id.loadingView).getVisibility() == View.GONE));
	}
}
