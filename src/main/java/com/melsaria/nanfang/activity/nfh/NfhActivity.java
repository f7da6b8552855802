/*
 * Shows the NFH module as a pull-to-refresh list, hosted as the child view of NfhActivityGroup.
 * onCreate sets up the PullDownView's list and calls refreshData, which shows the loading view and
 * then runs loadData. A pull-down calls loadData directly through onRefresh. loadData fetches one
 * JSON object through doAsync, and its callback swaps in a fresh NfhAdapter and ends the refresh.
 * The title-bar button replaces the group's content with NfhJoinActivity.
 */
package com.melsaria.nanfang.activity.nfh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.melsaria.async.Callback;
import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.R;
import com.melsaria.nanfang.view.PullDownView;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public class NfhActivity extends BaseActivity implements
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.nfh);
		setTitleBar(getString(R.string.title_nfh_logo),
				getString(R.string.title_nfh_brand), "加入");
		BackActiveName = "NfhActivity";
	
		mPullDownView = (PullDownView) findViewById(R.id.listview);
		mPullDownView.setOnPullDownListener(this);
		mPullDownView.setHideFooter();

		listView = mPullDownView.getListView();
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		listView.setDivider(getResources()
				.getDrawable(R.drawable.grid_line));

		listView.setDividerHeight(1);
		listView.setScrollbarFadingEnabled(true);

		refreshData();

	}

	/**
	 * Every title-bar button opens the join form, because buttonId is never checked. The form is
	 * started in the group's LocalActivityManager under the id "NfhActivity", and its decor view
	 * becomes the group's content.
	 */
	@Override
	protected void handleTitleBarEvent(int buttonId) {
		ly.txt_unread.setVisibility(View.GONE);
		Intent intent = new Intent(NfhActivity.this, NfhJoinActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    Window w= NfhActivityGroup.Nfhgroup.getLocalActivityManager().startActivity("NfhActivity", intent);
	    View view= w.getDecorView();
	    NfhActivityGroup.Nfhgroup.setContentView(view);
	}

	private PullDownView mPullDownView;
	private ListView listView;

	
	private ViewFlipper viewFlipper;

	private void refreshData() {
		
		mPullDownView.showLoadingView();
		loadData();
	}

	@Override
	public void onRefresh() {	
		loadData();
	}

	@Override
	public void onMore() {
		
	}
	
	/**
	 * Each load builds a new NfhAdapter from the whole response instead of appending to the old
	 * one, so the first load and a refresh end in the same state.
	 */
	private void loadData() {
		
		doAsync(null, null, new Callable<JSONObject>() {
			@Override
			public JSONObject call() throws Exception {
				String baseUrl = "Module=NFH";
				String strResult = connServerForResult(baseUrl);
				JSONObject jsonObj = new JSONObject(strResult);
				return jsonObj;
			}
			
		}, new Callback<JSONObject>() {
			@Override
			public void onCallback(JSONObject result) {
				if (result == null || result.length() == 0) {
					mPullDownView.setHideFooter();
				}
				listView.setAdapter(new NfhAdapter(NfhActivity.this,result));
				// RefreshComplete runs after the adapter is set, so the pull-down state only ends
				// once the new rows are in place.
				mPullDownView.RefreshComplete();
			}
		});
	}

	/**
	 * Row taps are handled by the click listener that NfhAdapter sets on each item row's
	 * RelativeLayout, so nothing is needed here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
