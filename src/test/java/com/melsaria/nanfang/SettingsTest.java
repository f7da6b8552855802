package com.melsaria.nanfang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melsaria.nanfang.activity.MoreActivity;
import com.melsaria.nanfang.activity.fangyuan.FangyuanDetailActivity;
import com.melsaria.nanfang.activity.more.AboutActivity;
import com.melsaria.nanfang.activity.more.FavActivity;
import com.melsaria.nanfang.activity.more.FeedBackActivity;
import com.melsaria.nanfang.activity.more.FontSetActivity;
import com.melsaria.nanfang.common.GlobleVar;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Test
	public void settingsScreenShowsVersionFontAndUnreadClearsTheCacheAndOpensAccounts() throws Exception {
		MainTabActivity main = AppHost.start();
		// The same unread query the settings screen makes is sent directly, so the badge can be
		// compared with the server's count.
		String unread = new JSONObject(BaseActivity.connServerForResult("Type=Push&A=PushInfo" + GlobleVar.getPushUrlAppend())).getString("NewPushNum");
		MoreActivity more = openSettings(main);
		TextView badge = (TextView) more.findViewById(R.id.more_txt_unread);
		// The wait's result is not asserted, because with no unread messages the badge may stay
		// hidden, and the next line reads hidden as "0".
		AppHost.waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals(unread, badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "0");
		assertTrue(AppHost.screenText(more.getWindow().getDecorView()).contains("当前版本:2.0.1"));

		TextView font = (TextView) more.findViewById(R.id.text_set_curfont);
		assertEquals("中", font.getText().toString());
		more.findViewById(R.id.rl_set_font).performClick();
		Intent fontIntent = shadowOf(more).getNextStartedActivityForResult().intent;
		FontSetActivity fontSet = Robolectric.buildActivity(FontSetActivity.class, fontIntent).setup().get();
		fontSet.findViewById(R.id.rl_font_small).performClick();
		assertEquals(View.VISIBLE, fontSet.findViewById(R.id.img_font_small).getVisibility());
		assertEquals(View.GONE, fontSet.findViewById(R.id.img_font_mid).getVisibility());
		fontSet.findViewById(R.id.titleLeft).performClick();
		shadowOf(more).receiveResult(fontIntent, shadowOf(fontSet).getResultCode(), null);
		assertEquals("小", font.getText().toString());

		// The file is put into the cache before clearing. Afterwards the folder remains but must
		// be empty.
		File cache = new File(more.getCacheDir(), "web_image_cache"); // where WebImageCache keeps the pictures
		cache.mkdirs();
		assertTrue(new File(cache, "f401").createNewFile());
		more.findViewById(R.id.rl_set_clean).performClick();
		// Clearing only happens after the confirmation dialog's positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> "图片缓存清除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, cache.list().length);

		more.findViewById(R.id.rl_set_share).performClick();
		assertEquals(Settings.ACTION_SYNC_SETTINGS, next().getAction());
	}

	@Test
	public void pushSwitchIsKeptOnlyAfterTheServerAgrees() {
		MainTabActivity main = AppHost.start();
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// With an empty device id the server refuses, and the box must stay checked, as a fresh
		// settings screen then shows.
		shadowOf(tm).setDeviceId(""); // the portal keeps the switch per device: without one it refuses
		CheckBox push = (CheckBox) openSettings(main).findViewById(R.id.cb_set_push);
		assertTrue(push.isChecked());
		push.performClick();
		AppHost.waitFor(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(tm).setDeviceId("settings-test");
		// A newly built screen reads the stored switch, so this checks what was kept rather than
		// the clicked box.
		push = (CheckBox) Robolectric.buildActivity(MoreActivity.class).setup().get().findViewById(R.id.cb_set_push);
		assertTrue(push.isChecked());
		push.performClick();
		AppHost.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
		MoreActivity again = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertFalse(((CheckBox) again.findViewById(R.id.cb_set_push)).isChecked());
	}

	@Test
	public void versionCheckOffersTheNewerVersionForDownload() {
		AppHost.prepare();
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.rl_set_checkver).performClick();
		// The progress dialog is shown first, and the wait lasts until the server's answer
		// replaces it.
		AppHost.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 2.1.0，是否下载更新？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the button's handler run and start the download view.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = next();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://www.house-portal.example/download/nanfang-2.1.0.apk", download.getDataString());
	}

	@Test
	public void aboutShowsTheServersTextAndFeedbackIsSentAndCloses() {
		MoreActivity more = openSettings(AppHost.start());
		more.findViewById(R.id.rl_set_about).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next()).setup().get();
		WebView web = (WebView) about.findViewById(R.id.about_webView);
		AppHost.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertEquals("掌上南房 2.0.1", ((TextView) about.findViewById(R.id.about_des)).getText().toString());
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<body>\n<p>掌上南房是南房网的手机客户端"));

		more.findViewById(R.id.rl_set_feedback).performClick();
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, next()).setup().get();
		((EditText) feedback.findViewById(R.id.et_feedback)).setText("列表加载太慢了");
		feedback.findViewById(R.id.titleRight).performClick();
		// The screen finishes on its own once the server has accepted the text.
		AppHost.waitFor(feedback::isFinishing);
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFeedbackIsRefusedWithTheServersReason() {
		AppHost.prepare();
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		feedback.findViewById(R.id.titleRight).performClick();
		AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		// Idling for 2 s gives any delayed finish time to run, so a refused send must leave the
		// screen open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void favouritesSavedFromTheDetailScreensShowUnderTheirKindOpenAndDelete() throws Exception {
		MainTabActivity main = AppHost.start();
		JSONObject house = saveFromDetail(main, "radio_button2");
		JSONObject rental = saveFromDetail(main, "radio_button3");
		((RadioButton) main.findViewById(R.id.main_radio).findViewWithTag("radio_button0")).setChecked(true);
		MoreActivity more = openSettings(main);
		more.findViewById(R.id.rl_set_fav).performClick();
		FavActivity fav = Robolectric.buildActivity(FavActivity.class, next()).setup().get();
		ListView list = AppHost.find(fav.getWindow().getDecorView(), ListView.class);
		AppHost.waitFor(() -> list.getAdapter() != null);

		fav.findViewById(R.id.fav_title5).performClick(); // 出租房
		// Each kind's list reloads after its title is pressed, hence the wait.
		assertTrue(AppHost.waitFor(() -> rowOf(list, rental) > 0));
		fav.findViewById(R.id.fav_title4).performClick(); // 二手房
		assertTrue(AppHost.waitFor(() -> rowOf(list, house) > 0));
		// A rental never appears under 二手房.
		assertEquals(-1, rowOf(list, rental));

		list.performItemClick(null, rowOf(list, house), 0);
		Intent detail = next();
		assertEquals(FangyuanDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(house.getInt("HouseID"), detail.getIntExtra("houseId", 0));
		// A house saved from the 二手房 tab opens its detail with type 1.
		assertEquals(1, detail.getIntExtra("type", 0));

		Button edit = (Button) fav.findViewById(R.id.titleRight);
		edit.performClick();
		assertEquals("完成", edit.getText().toString());
		// The row is rebuilt from the adapter, because edit mode changes what getView draws.
		View del = list.getAdapter().getView(rowOf(list, house), null, list).findViewById(R.id.btn_del);
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		// Deleting removes the row at once, without leaving edit mode.
		assertEquals(-1, rowOf(list, house));
		edit.performClick();
		assertEquals("编辑", edit.getText().toString());
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	// 资讯 → 设置
	private static MoreActivity openSettings(MainTabActivity main) {
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.titleRight).performClick();
		return Robolectric.buildActivity(MoreActivity.class, next()).setup().get();
	}

	// the tab's second house, opened and saved with the title bar's 收藏
	private static JSONObject saveFromDetail(MainTabActivity main, String tab) throws Exception {
		((RadioButton) main.findViewById(R.id.main_radio).findViewWithTag(tab)).setChecked(true);
		ListView list = AppHost.find(main.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView(), ListView.class);
		AppHost.waitFor(() -> list.getAdapter() != null && list.getCount() > 3);
		list.performItemClick(null, 2, 0);
		FangyuanDetailActivity detail = Robolectric.buildActivity(FangyuanDetailActivity.class, next()).setup().get();
		CheckBox fav = (CheckBox) detail.findViewById(R.id.cb_title_fav);
		// FavoriteDAO keeps favourites between tests, so the house may already be saved. Clicking
		// again would remove it.
		if (!fav.isChecked()) // the favourites outlive a test: FavoriteDAO is a singleton
			fav.performClick();
		assertTrue(fav.isChecked());
		// The house as the detail screen received it; rowOf uses its Title and price.
		return new JSONObject(detail.getIntent().getStringExtra("objectString"));
	}

	// the list position showing that house (title and price), or -1
	private static int rowOf(ListView list, JSONObject house) {
		for (int i = 0; i < list.getCount(); i++) {
			String row = AppHost.screenText(list.getAdapter().getView(i, null, list));
			// For sale houses the price is TotalPrice; for rentals it falls back to RentPrice.
			if (row.contains(house.optString("Title")) && row.contains(house.optString("TotalPrice", house.optString("RentPrice"))))
				return i;
		}
		return -1;
	}
}
