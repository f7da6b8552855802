package com.melsaria.nanfang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import com.melsaria.nanfang.activity.ImageViewerActivity;
import com.melsaria.nanfang.activity.fangyuan.FangyuanDetailActivity;
import com.melsaria.nanfang.dao.FavoriteDAO;
import com.raptureinvenice.webimageview.image.WebImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 二手房 / 出租房: the lists of the tabs and a house's detail. */
@RunWith(RobolectricTestRunner.class)
public class FangyuanTest {
	@Test
	public void secondHandTabListsTheServersHousesAndPages() throws Exception {
		listsAndPages("radio_button2", "ListCS", "TotalPrice");
	}

	@Test
	public void rentalTabListsTheServersHousesAndPages() throws Exception {
		listsAndPages("radio_button3", "ListCZ", "RentPrice");
	}

	// every row as the server sends it, "更多..." fetches the next page, an empty page hides the footer
	private void listsAndPages(String tab, String module, String price) throws Exception {
		final ListView list = openTab(tab);
		JSONArray houses = new JSONArray();
		for (int page = 1; page <= 2; page++) {
			// The expected rows are fetched from the same server the app uses. Each page must be
			// non-empty, or the paging check would pass without loading anything.
			JSONArray rows = new JSONObject(BaseActivity.connServerForResult("Module=" + module + "&Page=" + page)).getJSONArray("List");
			assertTrue(rows.length() > 0);
			for (int i = 0; i < rows.length(); i++)
				houses.put(rows.get(i));
			// Page 1 loads when the tab opens, so only later pages need the footer click.
			if (page == 1)
				AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
			else
				footer(list).performClick();
			// Two pages of 10 houses give an adapter count of 22.
			final int shown = houses.length() + 2; // with the pull-down header and the footer
			assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == shown));
		}
		for (int i = 0; i < houses.length(); i++) {
			JSONObject h = houses.getJSONObject(i);
			// Position i + 1 skips the pull-down header. Each field ends in a newline, in the
			// order the row shows them.
			assertEquals(h.getString("Title") + "\n" + h.getString("Huxing") + "\n" + h.getString("BuildArea") + "\n" + h.getString(price)
					+ "\n" + h.getString("Floor") + "\n" + h.getString("WuyeType") + "\n", row(list, i + 1));
		}
		// The server's third page is expected to be empty. The footer is hidden rather than
		// removed, so it still counts in the adapter.
		footer(list).performClick();
		assertTrue(AppHost.waitFor(() -> footer(list).getVisibility() == View.GONE));
		assertEquals(houses.length() + 2, list.getAdapter().getCount());
	}

	// house 403: no 朝向/装修 and an empty 小区名称 (rows hidden), no 建筑年代 beside 物业类型 (row kept, both labels shown), no 地段
	@Test
	public void detailLaysOutTheAssetsRowsOpensPhotosAndKeepsTheFavourite() throws Exception {
		final ListView list = openTab("radio_button2");
		AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// Position 3 is the third house after the header, which is house 403 on both tabs.
		list.performItemClick(null, 3, list.getAdapter().getItemId(3));
		FangyuanDetailActivity detail = Robolectric.buildActivity(FangyuanDetailActivity.class, nextStarted()).setup().get();
		final ListView rows = AppHost.find(detail.getWindow().getDecorView(), ListView.class);
		assertTrue(AppHost.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1));
		List<String> shown = new ArrayList<String>();
		// Rows expected as "" are separator rows that show no text.
		for (int i = rows.getHeaderViewsCount(); i < rows.getAdapter().getCount(); i++)
			shown.add(row(rows, i).replace('\n', '|'));
		assertEquals(Arrays.asList("客厅|", "翠湖苑 一室一厅一卫 45㎡|", "总价：|48万|[江滨区]|", "", "户型：|一室一厅一卫|面积：|45㎡|",
				"单价：|10666元/㎡|楼层：|8/18层|", "建筑年代：|物业类型：|普通住宅|", "", "房源地址：|江滨区翠湖苑3栋3单元|",
				"发布时间：|2025-05-18|", "", "房源描述：|业主诚心出售，毛坯，满五唯一，随时看房。|"), shown);
		assertTrue(AppHost.screenText(detail.getWindow().getDecorView()).contains("联系人：赵先生\n电话：13900001209\n"));

		AppHost.find(rows, WebImageView.class).performClick();
		ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, nextStarted()).setup().get();
		assertEquals("1/1", ((android.widget.TextView) viewer.findViewById(R.id.news_tv_pager)).getText().toString());

		detail.findViewById(R.id.btn_tel).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("拨打电话：13900001209", shadowOf(call).getMessage().toString());
		call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work queued on the main thread by the dialog button before the started call
		// intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tel:13900001209", nextStarted().getDataString());

		FavoriteDAO dao = FavoriteDAO.getInstance(detail);
		// Favourites are kept per type, so second-hand 403 and rental 403 are separate entries.
		assertFalse(dao.queryAllFav(FavoriteDAO.TYPE_FANGYUAN_ERSHOU).toString().contains("\"HouseID\":403"));
		detail.findViewById(R.id.cb_title_fav).performClick();
		assertTrue(dao.queryAllFav(FavoriteDAO.TYPE_FANGYUAN_ERSHOU).toString().contains("\"HouseID\":403"));
		assertFalse(dao.queryAllFav(FavoriteDAO.TYPE_FANGYUAN_CHUZU).toString().contains("\"HouseID\":403"));

		final ListView rentals = openTab("radio_button3"); // rental 403 is another house: not a favourite until ticked
		AppHost.waitFor(() -> rentals.getAdapter() != null && rentals.getAdapter().getCount() > 2);
		rentals.performItemClick(null, 3, rentals.getAdapter().getItemId(3));
		FangyuanDetailActivity rental = Robolectric.buildActivity(FangyuanDetailActivity.class, nextStarted()).setup().get();
		assertEquals(403, rental.getIntent().getIntExtra("houseId", 0));
		assertFalse(((CheckBox) rental.findViewById(R.id.cb_title_fav)).isChecked());
		rental.findViewById(R.id.cb_title_fav).performClick();
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(dao.queryAllFav(FavoriteDAO.TYPE_FANGYUAN_CHUZU).toString().contains("\"HouseID\":403"));

		// Unticking the second-hand house must leave the rental favourite with the same id
		// untouched.
		detail.findViewById(R.id.cb_title_fav).performClick();
		assertFalse(dao.queryAllFav(FavoriteDAO.TYPE_FANGYUAN_ERSHOU).toString().contains("\"HouseID\":403"));
		assertTrue(dao.queryAllFav(FavoriteDAO.TYPE_FANGYUAN_CHUZU).toString().contains("\"HouseID\":403"));
	}

	private static ListView openTab(String tag) {
		MainTabActivity main = AppHost.start();
		((RadioButton) main.findViewById(R.id.main_radio).findViewWithTag(tag)).setChecked(true);
		// Each tab's list lives in the current child activity of the tab host, not in the tab host
		// itself.
		return AppHost.find(main.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView(), ListView.class);
	}

	private static View footer(ListView list) {
		// The footer is the last adapter position. For a header or footer position, the list's
		// wrapping adapter hands back the footer view itself, so clicks and visibility checks
		// reach the real row.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static String row(ListView list, int position) {
		return AppHost.screenText(list.getAdapter().getView(position, null, list));
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
