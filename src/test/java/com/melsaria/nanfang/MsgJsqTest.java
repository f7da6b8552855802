package com.melsaria.nanfang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melsaria.nanfang.activity.MoreActivity;
import com.melsaria.nanfang.activity.more.JsqActivity;
import com.melsaria.nanfang.activity.more.JsqResultActivity;
import com.melsaria.nanfang.activity.more.MyWebActivity;
import com.melsaria.nanfang.activity.msg.MsgActivity;

import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MsgJsqTest {
	// 资讯 → 设置 → a row of the settings screen
	private static <T extends Activity> T fromSettings(int row, Class<T> type) {
		MainTabActivity main = AppHost.start();
		Activity news = main.getLocalActivityManager().getCurrentActivity();
		news.findViewById(R.id.titleRight).performClick();
		MoreActivity more = next(news, MoreActivity.class);
		more.findViewById(row).performClick();
		return next(more, type);
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// The start may come later than the click, so wait for it. Checking the component before
		// building makes a wrong screen fail here rather than later.
		AppHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	// the texts of those views, space separated
	private static String text(Activity a, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids)
			sb.append(sb.length() > 0 ? " " : "").append(((TextView) a.findViewById(id)).getText());
		return sb.toString();
	}

	// a phone of its own: the server keeps the message states per DeviceId, apart from other tests
	private static MsgActivity messageCenter(String deviceId) {
		// This must be set before the message screen first asks the server.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId(deviceId);
		return fromSettings(R.id.rl_set_msg, MsgActivity.class);
	}

	private static ListView messages(MsgActivity msg) {
		ListView list = AppHost.find(msg.findViewById(R.id.viewFlipper), ListView.class);
		AppHost.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	// the list position of message id, -1 when it is not listed
	private static int row(ListView list, int id) {
		// Position 0 and the last position are the header and the footer. optInt reads a row
		// without "ID" as 0, so it never matches.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++)
			if (((JSONObject) list.getAdapter().getItem(i)).optInt("ID") == id)
				return i;
		return -1;
	}

	private static View rowView(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String label(ListView list, int id) {
		return ((TextView) rowView(list, row(list, id)).findViewById(R.id.tv_label)).getText().toString();
	}

	@Test
	public void messagesPagedOpenedMarkedReadAndDeleted() {
		MsgActivity msg = messageCenter("msg-test-read-delete");
		ListView list = messages(msg);
		// p stays valid after paging because page 2 adds no rows.
		int p = row(list, 7), count = list.getAdapter().getCount();
		View footer = rowView(list, count - 1);
		footer.performClick(); // 更多...: page 2 is empty, the footer goes
		AppHost.waitFor(() -> footer.getVisibility() == View.GONE);
		assertEquals(count, list.getAdapter().getCount());
		assertEquals("[未读]公积金政策调整", label(list, 7));
		list.performItemClick(null, p, p);
		assertEquals(13, shadowOf(msg).getNextStartedActivity().getIntArrayExtra("rows")[0]);
		// The [未读] mark goes at once, without a reload.
		assertEquals("公积金政策调整", label(list, 7));

		// A fresh screen under the same DeviceId reloads from the server, so the read state must
		// have reached the server.
		MsgActivity again = Robolectric.buildActivity(MsgActivity.class).setup().get(); // read on the server too
		ListView list2 = messages(again);
		assertEquals("公积金政策调整", label(list2, 7));
		again.findViewById(R.id.titleRight).performClick(); // 编辑
		assertEquals("完成", text(again, R.id.titleRight));
		View del = rowView(list2, row(list2, 7)).findViewById(R.id.btn_del);
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		AppHost.waitFor(() -> row(list2, 7) < 0);
		// A third fresh screen proves the delete reached the server, not just the list.
		assertEquals(-1, row(messages(Robolectric.buildActivity(MsgActivity.class).setup().get()), 7));
	}

	@Test
	public void aMessageOpensWhatItsToTypeNames() {
		MsgActivity msg = messageCenter("msg-test-targets");
		ListView list = messages(msg);
		StringBuilder opened = new StringBuilder();
		Intent web = null;
		// The keys are sorted through a TreeSet so the text is stable. "rows" is an int array, so
		// only its first element is written.
		for (int id = 1; id <= 6; id++) { // messages 1..6 have ToType 0..5
			list.performItemClick(null, row(list, id), 0);
			Intent intent = shadowOf(msg).getNextStartedActivity();
			// Keeps the first intent, the web page for ToType 0, so it can be opened afterwards.
			web = web == null ? intent : web;
			opened.append(intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
			for (String k : new TreeSet<String>(intent.getExtras().keySet()))
				opened.append(' ').append(k).append('=')
						.append(k.equals("rows") ? intent.getIntArrayExtra(k)[0] : intent.getExtras().get(k));
			opened.append('\n');
		}
		assertEquals("MyWebActivity title=详细内容 url=http://www.house-portal.example/news/1.html\n"
				+ "NewsDetailActivity index=0 rows=1\nBuildingDetailActivity projectId=101 title=楼盘信息\n"
				+ "HuxingActivity huxingId=1001\nFangyuanDetailActivity houseId=401 type=1\n"
				+ "FangyuanDetailActivity houseId=502 type=2\n", opened.toString());
		MyWebActivity page = Robolectric.buildActivity(MyWebActivity.class, web).setup().get();
		assertEquals(web.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	private static JsqActivity calculator() {
		JsqActivity jsq = fromSettings(R.id.rl_set_jsq, JsqActivity.class);
		// The rate label is filled in after the screen is built, so computing before that would
		// read an empty rate.
		AppHost.waitFor(() -> text(jsq, R.id.tv_chooserate).length() > 0);
		return jsq;
	}

	private static void pick(Activity a, int row, int item) {
		a.findViewById(row).performClick();
		// Items are counted from 0 in the order the picker lists them.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static JsqResultActivity compute(JsqActivity jsq) {
		jsq.findViewById(R.id.btn_compute).performClick();
		return next(jsq, JsqResultActivity.class);
	}

	// 贷款总额, 还款月数, 月均/首月还款, 支付利息, 还款总额 as shown
	private static final int[] RESULT = { R.id.tv_dkze, R.id.tv_dkys, R.id.tv_yjhk, R.id.tv_zflx, R.id.tv_fkze };

	@Test
	public void loanFromSettingsFollowsTheStandardFormulas() {
		JsqActivity jsq = calculator();
		assertEquals("2025年5月8日起执行利率 3.50", text(jsq, R.id.tv_chooserate, R.id.tv_rate));
		// The default rate gives way to the one-year rate as soon as the term is picked.
		pick(jsq, R.id.ll_mortgage, 0); // 1年(12期): short term
		assertEquals("3.10", text(jsq, R.id.tv_rate));
		((EditText) jsq.findViewById(R.id.et_lendsum)).setText("12");
		/*
		 * By hand: P = 120000, n = 12, r = 3.10 / 1200 = 0.00258333.
		 * 等额本息: (1+r)^12 = 1.0314443; M = P·r·(1+r)^n / ((1+r)^n − 1) = 310 × 1.0314443 / 0.0314443
		 * = 10168.71; interest 12 × 10168.7109 − 120000 = 2024.53; total 122024.53.
		 * 等额本金: first month P/n + P·r = 10000 + 310 = 10310.00; interest P·r·(n+1)/2 = 310 × 13 / 2 = 2015.00.
		 */
		JsqResultActivity r = compute(jsq);
		assertEquals("120000.00 12 10168.71 2024.53 122024.53", text(r, RESULT));
		assertTrue(AppHost.screenText(r.getWindow().getDecorView()).contains("月均还款"));
		jsq.findViewById(R.id.btn_loanprincipal).performClick();
		r = compute(jsq);
		// The total is principal plus interest: 120000 + 2015.00 = 122015.00.
		assertEquals("120000.00 12 10310.00 2015.00 122015.00", text(r, RESULT));
		assertTrue(AppHost.screenText(r.getWindow().getDecorView()).contains("首月还款"));
	}

	@Test
	public void calculatorPickersAndRefusals() {
		JsqActivity jsq = calculator();
		jsq.findViewById(R.id.btn_compute).performClick();
		assertEquals("请输入贷款金额", ShadowToast.getTextOfLatestToast());
		pick(jsq, R.id.ll_category, 1);
		assertEquals("公积金 2.60", text(jsq, R.id.tv_category, R.id.tv_rate));
		pick(jsq, R.id.ll_category, 2); // 组合型: two amounts, two rates
		assertEquals(View.GONE, jsq.findViewById(R.id.ll_lendsum).getVisibility());
		assertEquals(View.VISIBLE, jsq.findViewById(R.id.ll_category_compose).getVisibility());
		assertEquals("3.50 2.60", text(jsq, R.id.tv_shangye, R.id.tv_gongjijin));
		pick(jsq, R.id.ll_mortgage, 5); // 6 years, over five: the long-term rates
		pick(jsq, R.id.ll_chooserate, 1);
		assertEquals("6年(72期) 2024年10月21日起执行利率 3.85 2.85",
				text(jsq, R.id.tv_mortgage, R.id.tv_chooserate, R.id.tv_shangye, R.id.tv_gongjijin));
		((EditText) jsq.findViewById(R.id.et_shangye)).setText("10");
		// With 组合型, each part needs its own amount, so the commercial amount alone is refused.
		jsq.findViewById(R.id.btn_compute).performClick();
		assertEquals("请输入公积金贷款金额", ShadowToast.getTextOfLatestToast());
		((EditText) jsq.findViewById(R.id.et_gongjijin)).setText("10");
		jsq.findViewById(R.id.btn_loanprincipal).performClick();
		// first month with the rates shown: 2 × 100000/72 + 100000 × (3.85 + 2.85)/1200 = 2777.78 + 558.33
		assertEquals("200000.00 72 3336.11", text(compute(jsq), R.id.tv_dkze, R.id.tv_dkys, R.id.tv_yjhk));
	}
}
