package com.melsaria.nanfang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melsaria.nanfang.activity.BuildingActivityGroup;
import com.melsaria.nanfang.activity.ImageViewerActivity;
import com.melsaria.nanfang.activity.building.ShangyeDetailActivity;
import com.melsaria.nanfang.activity.building.ShangyePhotoListActivity;
import com.melsaria.nanfang.activity.building.TejiaDetailActivity;
import com.melsaria.nanfang.activity.building.TejiaDetailAdapter;
import com.melsaria.nanfang.activity.building.TejiaJoinActivity;
import com.melsaria.nanfang.activity.news.NewsDetailActivity;
import com.raptureinvenice.webimageview.image.WebImageView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 新房 → 商业地产 / 特价房, from the start. */
@RunWith(RobolectricTestRunner.class)
public class ShangyeTejiaTest {
	@Test
	public void commercialListOpensADetailWithItsBannerNewsPhoneAndPhotos() {
		Activity shangye = open("sy");
		ListView rows = list(shangye, null);
		// One row holds two projects, with ll1 on the left and ll2 on the right, as the clicks
		// below use.
		String row = AppHost.screenText(rows.getChildAt(rows.getHeaderViewsCount()));
		assertTrue(row, row.contains("经开万象城商业街") && row.contains("江滨名都沿江商铺"));
		more(rows);
		// getChildAt counts only visible children, so the first visible position is subtracted.
		rows.getChildAt(rows.getHeaderViewsCount() - rows.getFirstVisiblePosition()).findViewById(R.id.ll2).performClick();
		Activity detail = started(shangye, ShangyeDetailActivity.class);
		ListView body = list(detail, null);
		String screen = AppHost.screenText(detail.getWindow().getDecorView());
		assertTrue(screen, screen.contains("共4张") && screen.contains("22000元/㎡起") && screen.contains("地下车位750个")
				&& screen.contains("销售电话：0000-862021"));
		// An empty EditorComment hides the editor's review section.
		assertFalse(screen, screen.contains("编辑点评")); // its EditorComment is empty

		detail.findViewById(R.id.rl1).performClick();
		Intent news = shadowOf(detail).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
		assertEquals(23, news.getIntArrayExtra("rows")[0]);

		detail.findViewById(R.id.btn_tel).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's click handler start the call.
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0000-862021", call.getDataString());

		// The first picture in the banner pager opens the photo list.
		AppHost.find(AppHost.find(body, ViewPager.class), WebImageView.class).performClick();
		Activity photos = started(detail, ShangyePhotoListActivity.class);
		ListView grid = list(photos, null);
		photos.findViewById(R.id.photo_title3).performClick(); // 样板房
		// Passing the old adapter waits for the one set after the category switch.
		grid = list(photos, grid.getAdapter());
		AppHost.find(grid.getChildAt(grid.getHeaderViewsCount()), WebImageView.class).performClick();
		Intent viewer = shadowOf(photos).getNextStartedActivity();
		assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer receives only the chosen category's pictures.
		assertTrue(viewer.getStringExtra("arrayString").contains("s202_3.jpg"));
		assertFalse(viewer.getStringExtra("arrayString").contains("s202_1.jpg"));
		rows.getChildAt(rows.getHeaderViewsCount() + 1 - rows.getFirstVisiblePosition()).findViewById(R.id.ll1).performClick();
		assertEquals(203, shadowOf(shangye).getNextStartedActivity().getIntExtra("CreID", 0)); // 203 gives no area yet

		Activity gone = Robolectric.buildActivity(ShangyePhotoListActivity.class, new Intent().putExtra("CreID", 299)).setup().get();
		// The adapter always has one item beyond the photos, so subtracting one leaves 0 photos.
		assertEquals(0, list(gone, null).getAdapter().getCount() - 1); // the portal has no 299: loading ends on an empty list
	}

	@Test
	public void offerSignUpNeedsNameAndPhoneAndRaisesTheCount() {
		Activity tejia = open("tj");
		ListView rows = list(tejia, null);
		String screen = AppHost.screenText(rows);
		assertTrue(screen, screen.contains("东湖御景89㎡两房特价") && screen.contains("98万/套") && screen.contains("89平"));
		// The fourth offer has no price and shows this text instead.
		assertTrue(AppHost.screenText(rows.getChildAt(rows.getHeaderViewsCount() + 3)).contains("请致电详谈"));
		more(rows);
		Activity detail = offer(tejia, rows, 3);
		screen = AppHost.screenText(detail.getWindow().getDecorView());
		assertTrue(screen, screen.contains("南岭山水居别墅特价") && screen.contains("详细介绍") && screen.contains("图文介绍")
				&& screen.contains("销售电话：0000-830466"));
		WebView describe = (WebView) detail.findViewById(R.id.news_wv);
		assertTrue(shadowOf(describe).getLastLoadDataWithBaseURL().data.contains("五室三厅，210㎡"));
		int before = Integer.parseInt(text(detail, R.id.text_ren));

		detail.findViewById(R.id.baoming_btn).performClick();
		Activity join = started(detail, TejiaJoinActivity.class);
		((EditText) join.findViewById(R.id.join_name)).setText("李四");
		join.findViewById(R.id.titleRight).performClick();
		assertEquals("姓名和电话不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) join.findViewById(R.id.join_phone)).setText("13800000000");
		join.findViewById(R.id.titleRight).performClick();
		assertTrue(AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("报名成功")));
		// After a successful sign-up the form starts the detail screen again. Its count is
		// reloaded from the server.
		Activity back = started(join, TejiaDetailActivity.class);
		list(back, null);
		assertEquals(before + 1, Integer.parseInt(text(back, R.id.text_ren)));
	}

	@Test
	public void runningOfferCountsDownToItsEndEverySecond() {
		Activity detail = offer(1);
		String left = countdown(detail);
		// The format is days:hours:minutes:seconds, so a leading 2 means between 48 and 72 hours
		// remain.
		assertTrue(left, left.matches("2:\\d\\d:\\d\\d:\\d\\d")); // 301 ends 72 hours after the hour the portal started
		for (int tick = 0; tick < 2; tick++) {
			// The countdown reads the wall clock, so real time has to pass. Idling then runs the
			// posted tick.
			sleep(1100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			String now = countdown(detail);
			assertNotEquals(left, now);
			left = now;
		}
		assertTrue(detail.findViewById(R.id.baoming_btn).isClickable());

		ListView rows = AppHost.find(detail.getWindow().getDecorView(), ListView.class);
		// Redrawing must not queue another tick each time, so the count stays at 1.
		for (int i = 0; i < 3; i++) // the top row drawn again: still one countdown
			rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
		assertEquals(1, ticks());
		detail.findViewById(R.id.titleLeft).performClick(); // back: the screen is closed, its countdown with it
		// The screen is not destroyed by finish alone here, and destroying it must remove the
		// pending tick.
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(detail);
		assertEquals(0, ticks());
	}

	@Test
	public void offerNotBegunSaysSoAndTakesNoSignUp() throws Exception {
		Activity detail = offer(2);
		assertEquals("未开始", text(detail, R.id.ygq));
		assertEquals(View.GONE, detail.findViewById(R.id.ll1).getVisibility());
		assertFalse(detail.findViewById(R.id.baoming_btn).isClickable());

		JSONObject starting = new JSONObject(BaseActivity.connServerForResult("Module=Cheap&T=Show&ID=302"));
		// The start time is set 2 s ahead, and the 2.5 s sleep below carries the offer past its
		// start while the view is shown.
		starting.put("StartTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(new Date().getTime() + 2000)));
		// The parent is null because the view is checked on its own, outside any list.
		View top = new TejiaDetailAdapter(detail, starting).getView(0, null, null); // the offer, starting while it is shown
		assertEquals(View.GONE, top.findViewById(R.id.ll1).getVisibility());
		sleep(2500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, top.findViewById(R.id.ll1).getVisibility());
		assertEquals(View.GONE, top.findViewById(R.id.ygq).getVisibility());
		assertTrue(top.findViewById(R.id.baoming_btn).isClickable());
	}

	@Test
	public void endedOfferShowsItsNoticeAndTheButtonIsInactive() {
		Activity detail = offer(3);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ygq).getVisibility());
		assertEquals("该特价房活动已结束", text(detail, R.id.ygq));
		assertEquals(View.GONE, detail.findViewById(R.id.ll1).getVisibility());
		assertFalse(detail.findViewById(R.id.baoming_btn).isClickable());
	}

	// the n-th offer (1 = 301 running, 2 = 302 not begun, 3 = 303 ended) opened from the list
	private static Activity offer(int n) {
		Activity tejia = open("tj");
		return offer(tejia, list(tejia, null), n - 1);
	}

	private static Activity offer(Activity tejia, ListView rows, int index) {
		// Header rows come before the offers, so a list position is the offer index plus the
		// header count.
		int position = rows.getHeaderViewsCount() + index;
		rows.performItemClick(rows.getChildAt(position), position, position);
		Activity detail = started(tejia, TejiaDetailActivity.class);
		list(detail, null);
		return detail;
	}

	// 新房 tab, then the 商业地产 ("sy") or 特价房 ("tj") picture: the screen the group shows then
	private static Activity open(String tag) {
		MainTabActivity main = AppHost.start();
		((RadioButton) main.findViewById(R.id.main_radio).findViewWithTag("radio_button1")).setChecked(true);
		AppHost.waitFor(() -> main.getLocalActivityManager().getCurrentActivity() instanceof BuildingActivityGroup);
		ActivityGroup group = (ActivityGroup) main.getLocalActivityManager().getCurrentActivity();
		AppHost.waitFor(() -> group.getLocalActivityManager().getCurrentActivity() != null);
		Activity home = group.getLocalActivityManager().getCurrentActivity();
		View picture = home.getWindow().getDecorView().findViewWithTag(tag);
		AppHost.waitFor(() -> picture.getVisibility() == View.VISIBLE);
		picture.performClick();
		AppHost.waitFor(() -> group.getLocalActivityManager().getCurrentActivity() != home);
		return group.getLocalActivityManager().getCurrentActivity();
	}

	// the screen's list once an adapter other than old is set, laid out so that its rows exist
	private static ListView list(Activity a, ListAdapter old) {
		assertTrue(AppHost.waitFor(() -> {
			ListView l = AppHost.find(a.getWindow().getDecorView(), ListView.class);
			return l != null && l.getAdapter() != null && l.getAdapter() != old && l.getVisibility() == View.VISIBLE;
		}));
		ListView l = AppHost.find(a.getWindow().getDecorView(), ListView.class);
		// Nothing lays the list out under the test runner, so it is measured to 480 × 3000 to make
		// its rows exist for getChildAt.
		l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		l.layout(0, 0, 480, 3000);
		return l;
	}

	// 更多...: the next page is empty, so the rows stay and the footer goes
	private static void more(ListView rows) {
		int count = rows.getCount();
		// The footer is the text's parent, which is the view that takes the click.
		View footer = (View) rows.findViewById(R.id.pulldown_footer_text).getParent();
		footer.performClick();
		assertTrue(AppHost.waitFor(() -> footer.getVisibility() == View.GONE));
		assertEquals(count, rows.getCount());
	}

	private static <T extends Activity> T started(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private static String countdown(Activity d) {
		return text(d, R.id.text_tian) + ":" + text(d, R.id.text_shi) + ":" + text(d, R.id.text_fen) + ":" + text(d, R.id.text_miao);
	}

	// the countdown's ticks waiting on the main looper
	private static int ticks() {
		int n = 0;
		// This walks the main queue's private linked list of messages. It counts only runnables
		// whose class is nested in TejiaDetailAdapter.
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
			if (m.getCallback() != null && m.getCallback().getClass().getEnclosingClass() == TejiaDetailAdapter.class)
				n++;
		return n;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The checked exception is rethrown unchecked so that callers need no throws clause.
			throw new RuntimeException(e);
		}
	}
}
