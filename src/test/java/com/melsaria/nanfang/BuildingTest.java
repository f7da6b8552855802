package com.melsaria.nanfang;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import com.melsaria.nanfang.activity.*;
import com.melsaria.nanfang.activity.building.*;
import com.melsaria.nanfang.activity.news.NewsDetailActivity;
import com.melsaria.nanfang.common.GlobleVar;
import com.melsaria.nanfang.dao.FavoriteDAO;

import java.util.*;
import java.util.function.BooleanSupplier;

import org.json.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/**
 * Drives the 新房 tab through BuildingActivityGroup.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildingTest {
	/**
	 * Set by home(); tap, back and loaded read the current activity from it.
	 */
	private BuildingActivityGroup group;

	@Test
	public void homeShowsItsPicturesAndEachLeadsToItsScreen() {
		Activity home = home();
		// Each tagged picture on the home screen must get a drawable.
		for (String tag : "0 1 2 3 4 5 6 7 8 9 sy tj".split(" ")) {
			ImageView picture = (ImageView) home.getWindow().getDecorView().findViewWithTag(tag);
			until(() -> picture.getDrawable() != null);
		}
		assertTrue(tap(home, "sy") instanceof ShangyeActivity);
		assertTrue(tap(back(), "tj") instanceof TejiaActivity);
		ListView list = list(tap(back(), "9"));
		until(() -> shown(list).contains("南岭山水居"));
		home = back();
		click(home, R.id.btn_select);
		next(home, BuildingSelectActivity.class);
	}

	@Test
	public void listPagesAndOpensTheDetailWithCallAndFavourite() {
		Activity list = tap(home(), "0");
		ListView rows = list(list);
		// The last row reads 更多..., and clicking it loads the next page.
		until(() -> shown(rows).contains("湖畔云栖\n更多..."));
		rows.getChildAt(rows.getChildCount() - 1).performClick();
		until(() -> shown(rows).contains("湖畔悦澜"));
		BuildingDetailActivity detail = detail(list, R.id.building_row2);
		String facts = shown(list(detail));
		assertTrue(facts.contains("开发商：\n西山云庭置业") && facts.contains("西山云庭 2#楼 2-19层\n四室两厅两卫 143㎡"));
		row(detail, "西山云庭主体结构全面封顶");
		// Checks the first value of the rows extra passed to NewsDetailActivity.
		assertEquals(7, next(detail, NewsDetailActivity.class).getIntent().getIntArrayExtra("rows")[0]);
		click(detail, R.id.btn_tel);
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("拨打电话：0000-8103101", shadowOf(call).getMessage());
		// The positive button starts an ACTION_CALL intent, which relies on CALL_PHONE granted in
		// prepare.
		call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tel:0000-8103101#Intent;action=android.intent.action.CALL;end",
				shadowOf(detail).getNextStartedActivity().toUri(0));
		// Checked against the current stored state, so the result does not depend on an earlier
		// run.
		boolean was = FavoriteDAO.getInstance(detail).isExistFav(103, 2);
		click(detail, R.id.cb_title_fav);
		assertEquals(was ? "取消收藏！" : "收藏成功！", toast());
		// A fresh detail from the same intent shows the stored favourite state.
		CheckBox fav = (CheckBox) Robolectric.buildActivity(BuildingDetailActivity.class, detail.getIntent()).setup().get()
				.findViewById(R.id.cb_title_fav);
		assertEquals(!was, fav.isChecked());
	}

	@Test
	public void photosAndFloorPlansOpenTheViewerThatPagesSharesAndSaves() {
		Activity list = tap(home(), "0");
		until(() -> shown(list(list)).contains("东湖御景"));
		BuildingDetailActivity detail = detail(list, R.id.building_row1);
		click(detail, R.id.building_head_icon);
		PhotoListActivity photos = next(detail, PhotoListActivity.class);
		until(() -> pictures(list(photos)) == 1);
		list(photos).findViewById(R.id.img_image1).performClick();
		ImageViewerActivity viewer = next(photos, ImageViewerActivity.class);
		assertEquals("鸟瞰图 1/1", picture(viewer));
		click(viewer, R.id.news_iv_left);
		// Going left from the first picture only toasts.
		assertEquals("已经到达第一个", toast());

		row(detail, "东湖御景 1#楼");
		HuxingActivity plan = next(detail, HuxingActivity.class);
		until(() -> shown(list(plan)).contains("三室两厅两卫\n所属楼盘：\n东湖御景"));
		boolean was = FavoriteDAO.getInstance(plan).isExistFav(1001, 3);
		click(plan, R.id.cb_title_fav);
		assertEquals(!was, FavoriteDAO.getInstance(plan).isExistFav(1001, 3));
		AppHost.find(plan.getWindow().getDecorView(), ViewPager.class).getChildAt(0).performClick();
		viewer = next(plan, ImageViewerActivity.class);
		assertEquals("平面图 1/2", picture(viewer));
		click(viewer, R.id.news_iv_right);
		assertEquals("立体图 2/2", picture(viewer));
		click(viewer, R.id.news_iv_right);
		assertEquals("已经到达最后一个", toast());
		click(viewer, R.id.news_iv_share);
		// Sharing starts a chooser; the text is in the wrapped EXTRA_INTENT.
		String shared = shadowOf(viewer).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
				.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.contains("三室两厅两卫 图片2") && shared.endsWith("/pic/h1001_2.jpg"));

		// The page tagged 1 is the one now shown.
		ImageView shownPicture = (ImageView) viewer.findViewById(R.id.image_viewPager).findViewWithTag(1);
		until(() -> shownPicture.getDrawable() != null);
		click(viewer, R.id.titleDownLoad);
		until(() -> "保存成功!".equals(toast()));
		ShadowContentResolver gallery = shadowOf(viewer.getContentResolver());
		// Saving inserts one image into MediaStore and deletes nothing.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getInsertStatements().get(0).getUri());
		assertEquals(0, gallery.getDeleteStatements().size());
		shownPicture.performClick();
		// Tapping the picture hides the toolbar.
		assertEquals(View.GONE, viewer.findViewById(R.id.ll_iv_toolbar).getVisibility());
	}

	@Test
	public void searchFromAHotKeywordOpensResultsThenTheDetail() throws Exception {
		Activity home = home();
		click(home, R.id.btn_select);
		BuildingSelectActivity search = next(home, BuildingSelectActivity.class);
		ListView words = (ListView) search.findViewById(R.id.listView);
		until(() -> shown(words).startsWith("1\n御景\n2\n湖畔\n3\n江滨\n"));
		words.performItemClick(words.getChildAt(2), 2, 2);
		// A null word submits what the item click put into the box.
		BuildingSelectListActivity results = enter(search, null);
		ListView found = (ListView) results.findViewById(R.id.listview);
		until(() -> shown(found).equals("江滨名都\n"));
		found.getChildAt(0).findViewById(R.id.building_row1).performClick();
		assertEquals(106, shadowOf(results).getNextStartedActivity().getIntExtra("projectId", 0));
		// The history tab lists the word just searched first.
		click(search, R.id.select_title2);
		until(() -> shown(words).startsWith("1\n江滨\n"));
		Object before = words.getAdapter();
		click(search, R.id.btn_clean);
		// The adapter changes before the confirm dialog is read.
		until(() -> words.getAdapter() != before);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("清除历史记录？", shadowOf(confirm).getMessage());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> words.getCount() == 0);
		assertEquals(0, FavoriteDAO.getInstance(search).queryAllFav(6).length());
	}

	@Test
	public void rowsWithoutAValueAreLeftOutAndListsTakeTheirPlace() throws Exception {
		// Empty WuyeType and Price rows are left out.
		JSONObject data = new JSONObject().put("Developer", "甲置业").put("WuyeType", "").put("Huxing", "两室")
				.put("FloorNum", "3层").put("Price", "");
		JSONArray news = new JSONArray("[{}, {}]");
		assertEquals("head title value:Developer title news_row news_row title title",
				rows(new BuildingDetailAdapter(null, config("BuildingDetail.xml"), data, news, null)));
		assertEquals("head title:Huxing value:FloorNum", rows(new HuxingAdapter(null, config("HuxingDetail.xml"), data)));
	}

	@Test
	public void photoKindsShowOnlyTheirPictures() {
		AppHost.prepare();
		PhotoListActivity photos = Robolectric.buildActivity(PhotoListActivity.class,
				new Intent().putExtra("projectId", 112)).setup().get();
		// Each entry is a kind's tab id and the number of pictures it should show.
		int[][] kinds = { { R.id.photo_title1, 2 }, { R.id.photo_title3, 0 }, { R.id.photo_title2, 1 } };
		for (int[] kind : kinds) {
			photos.findViewById(kind[0]).performClick();
			until(() -> pictures(list(photos)) == kind[1]);
		}
	}

	@Test
	public void searchWordsAreKeptOnceNewestFirst() throws Exception {
		AppHost.prepare();
		BuildingSelectActivity search = Robolectric.buildActivity(BuildingSelectActivity.class).setup().get();
		// Every submit, the repeated word included, opens results with that word.
		for (String word : new String[] { "花园", "华府", "花园" })
			assertEquals(word, enter(search, word).getIntent().getStringExtra("selectStr"));
		// No activity is started beyond the three.
		assertNull(shadowOf(search).getNextStartedActivity());
		JSONArray history = FavoriteDAO.getInstance(search).queryAllFav(6);
		assertEquals("花园 华府", history.getJSONObject(0).getString("KeyWord") + " " + history.getJSONObject(1).getString("KeyWord"));
		// Splitting on 花园 gives two parts, so it is stored only once.
		assertEquals(2, history.toString().split("花园").length);
	}

	/** From the start, the 新房 tab as a user opens it; its home once loaded. */
	private Activity home() {
		MainTabActivity main = AppHost.start();
		((RadioButton) main.findViewById(R.id.main_radio).findViewWithTag("radio_button1")).setChecked(true);
		group = (BuildingActivityGroup) main.getLocalActivityManager().getCurrentActivity();
		return loaded();
	}

	private Activity loaded() {
		Activity home = group.getLocalActivityManager().getCurrentActivity();
		until(() -> home.findViewById(R.id.building_xf_tj).getVisibility() == View.VISIBLE);
		return home;
	}

	private Activity tap(Activity home, String tag) {
		home.getWindow().getDecorView().findViewWithTag(tag).performClick();
		return group.getLocalActivityManager().getCurrentActivity();
	}

	private Activity back() {
		group.getLocalActivityManager().getCurrentActivity().findViewById(R.id.titleLeft).performClick();
		return loaded();
	}

	private static BuildingDetailActivity detail(Activity list, int cell) {
		ListView rows = list(list);
		// The first row after the headers.
		rows.getChildAt(rows.getHeaderViewsCount()).findViewById(cell).performClick();
		BuildingDetailActivity detail = next(list, BuildingDetailActivity.class);
		until(() -> shown(list(detail)).contains("开发商"));
		return detail;
	}

	private static void row(Activity a, String text) {
		ListView list = list(a);
		// Lays the list out before scanning. Every row that matches is clicked.
		shown(list);
		for (int i = 0; i < list.getChildCount(); i++)
			if (AppHost.screenText(list.getChildAt(i)).startsWith(text))
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
	}

	private static BuildingSelectListActivity enter(BuildingSelectActivity search, String word) {
		EditText box = (EditText) search.findViewById(R.id.et_contact_search);
		if (word != null)
			box.setText(word);
		// Enter is sent as a down and an up.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		return next(search, BuildingSelectListActivity.class);
	}

	private static void until(BooleanSupplier condition) {
		assertTrue(AppHost.waitFor(condition));
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Reads and consumes the next intent, checks its class, then builds that activity.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static ListView list(Activity a) {
		return AppHost.find(a.getWindow().getDecorView(), ListView.class);
	}

	// the texts of the list laid out on a phone-sized screen
	private static String shown(ListView list) {
		// 480 wide and 4000 tall, so every row is laid out as a child.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return AppHost.screenText(list);
	}

	private static int pictures(ListView list) {
		shown(list);
		int n = 0;
		for (int i = 0; i < list.getChildCount(); i++)
			for (int id : new int[] { R.id.img_image1, R.id.img_image2, R.id.img_image3, R.id.img_image4 })
				n += list.getChildAt(i).findViewById(id) != null && list.getChildAt(i).findViewById(id).isShown() ? 1 : 0;
		return n;
	}

	private static String picture(ImageViewerActivity viewer) {
		return ((TextView) viewer.findViewById(R.id.banner_title)).getText() + " "
				+ ((TextView) viewer.findViewById(R.id.news_tv_pager)).getText();
	}

	private static List<Map<String, String>> config(String file) {
		return GlobleVar.openConfig(RuntimeEnvironment.getApplication(), file);
	}

	@SuppressWarnings("unchecked")
	private static String rows(android.widget.Adapter adapter) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			Map<String, String> row = (Map<String, String>) adapter.getItem(i);
			String key = row.get("key");
			// Each row is written as its type and ":key", leaving out the key when it is empty.
			sb.append(i == 0 ? "" : " ").append(row.get("type")).append(key == null || key.isEmpty() ? "" : ":" + key);
		}
		return sb.toString();
	}
}
