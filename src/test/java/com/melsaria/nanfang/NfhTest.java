package com.melsaria.nanfang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.melsaria.nanfang.activity.news.NewsDetailActivity;
import com.melsaria.nanfang.activity.nfh.NfhActivity;
import com.melsaria.nanfang.activity.nfh.NfhActivityGroup;
import com.melsaria.nanfang.activity.nfh.NfhAdapter;
import com.melsaria.nanfang.activity.nfh.NfhJoinActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The club tab (南房会) and joining it. */
@RunWith(RobolectricTestRunner.class)
public class NfhTest {
	private NfhActivityGroup group;

	// the club page as a user reaches it: the app started, the 南房会 tab checked, its list loaded
	private ListView openClub() {
		MainTabActivity main = AppHost.start();
		((RadioButton) main.findViewById(R.id.main_radio).findViewWithTag("radio_button4")).setChecked(true);
		group = (NfhActivityGroup) main.getLocalActivityManager().getCurrentActivity();
		// The list fills in after the tab's request returns, so the test goes on only once more
		// than 8 children are drawn, not just the empty list.
		assertTrue(AppHost.waitFor(() -> list() != null && list().getChildCount() > 8));
		return list();
	}

	private Activity current() {
		return group.getLocalActivityManager().getCurrentActivity();
	}

	private ListView list() {
		// This returns null while another screen, such as the join form, is current in the group,
		// so waitFor keeps polling instead of failing on a cast.
		return current() instanceof NfhActivity ? AppHost.find(current().getWindow().getDecorView(), ListView.class) : null;
	}

	@Test
	public void clubPageShowsTheServersTextsAndBothListsAndARowOpensItsArticle() throws Exception {
		ListView list = openClub();
		String screen = AppHost.screenText(group.getWindow().getDecorView());
		assertTrue(screen, screen.contains("南房会是南房网的购房者俱乐部") && screen.contains("六月会员日：购房讲座与抽奖"));
		assertTrue(screen, screen.contains("南房会动态\n05-25\n南房会新增会员专属折扣\n05-06\n南房会会员日活动预告\n"
				+ "联盟商户动态\n05-24\n联盟商户：南房家居城会员九折\n05-23\n联盟商户：江滨沿江商铺会员优惠\n"));

		// The last child is the second merchants' row, and the index it passes is its place within
		// that section, so 1 matches the article loaded below.
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.rl).performClick();
		Intent intent = shadowOf(current()).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("index", -1));
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
		WebView web = AppHost.find(detail.getWindow().getDecorView(), WebView.class);
		assertTrue(AppHost.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null
				&& shadowOf(web).getLastLoadDataWithBaseURL().data.contains("联盟商户：江滨沿江商铺会员优惠")));

		JSONObject reply = new JSONObject(BaseActivity.connServerForResult("Module=NFH"));
		// With no Merchants key, the merchants' heading still shows but has no rows under it.
		reply.remove("Merchants"); // a reply without the merchants' news: the club's own news still show
		list.setAdapter(new NfhAdapter(current(), reply));
		assertTrue(AppHost.waitFor(() -> AppHost.screenText(list).endsWith("05-06\n南房会会员日活动预告\n联盟商户动态\n")));
	}

	@Test
	public void joiningNeedsBothFieldsIsStoredByTheServerAndReturnsAndTheLeftButtonSendsNothing() {
		openClub();
		current().findViewById(R.id.titleRight).performClick(); // 加入
		Activity join = current();
		assertTrue(join instanceof NfhJoinActivity);
		assertTrue(AppHost.screenText(group.getWindow().getDecorView()).contains("加入南房会"));
		((EditText) join.findViewById(R.id.join_name)).setText("南房会员甲");
		join.findViewById(R.id.titleRight).performClick(); // 发送, no phone
		assertEquals("姓名和电话不能为空!", ShadowToast.getTextOfLatestToast());
		assertTrue(current() == join);

		((EditText) join.findViewById(R.id.join_phone)).setText("13900000013");
		// The toasts are counted before leaving, and the looper is idled for a second afterwards,
		// so any late send or toast would change the count.
		int toasts = ShadowToast.shownToastCount();
		join.findViewById(R.id.titleLeft).performClick(); // 返回
		assertTrue(current() instanceof NfhActivity);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(toasts, ShadowToast.shownToastCount());

		current().findViewById(R.id.titleRight).performClick();
		join = current();
		((EditText) join.findViewById(R.id.join_name)).setText("Anna Li"); // a space, sent as typed
		((EditText) join.findViewById(R.id.join_phone)).setText("13900000014");
		join.findViewById(R.id.titleRight).performClick();
		// Submitting waits on the server, so the group only returns to the club list after the
		// reply.
		assertTrue(AppHost.waitFor(() -> current() instanceof NfhActivity));
		assertEquals("入会申请已提交，我们将尽快与您联系", ShadowToast.getTextOfLatestToast());
	}
}
