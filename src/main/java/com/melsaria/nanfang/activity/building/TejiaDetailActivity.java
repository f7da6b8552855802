/*
 * Shows one special-price offer, whose id arrives as the "cheapId" intent extra, in a pull-down
 * list backed by TejiaDetailAdapter, with a sales-phone bar at the bottom. The first load and
 * every pull-down refresh both go through loadData. loadData fetches the offer JSON off the UI
 * thread, and its callback fills the phone number, shows the bottom bar, swaps in a new adapter
 * and ends the refresh indicator. The adapter runs a countdown that ticks every second, so the old
 * adapter's countdown is stopped both before each swap and in onDestroy. Tapping the phone button
 * asks for confirmation before dialling the stored number.
 */
package com.melsaria.nanfang.activity.building;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melsaria.async.Callback;
import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.R;
import com.melsaria.nanfang.view.PullDownView;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public class TejiaDetailActivity extends BaseActivity implements PullDownView.OnPullDownListener{
	private LinearLayout detail_bottom_view;
	private TextView tv_telnum;
	private Button btn_tel;
	private String tel="";
	private PullDownView mPullDownView;
	private ListView listView;
	private ViewFlipper viewFlipper;
	private int id;
	private TejiaDetailAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.building_detail);
		setTitleBar(getString(R.string.title_back), "特价房", null);
		// Defaults to 0 when the extra is absent; the value goes unchanged into the request query.
		id = getIntent().getIntExtra("cheapId", 0);
		detail_bottom_view = (LinearLayout) findViewById(R.id.detail_bottom_view);
		
		tv_telnum=(TextView)findViewById(R.id.tv_telnum);
		btn_tel=(Button)findViewById(R.id.btn_tel);
		btn_tel.setOnClickListener(this);
		
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		mPullDownView = new PullDownView(this);
		mPullDownView.setOnPullDownListener(this);
		// The footer is hidden and onMore does nothing, because the detail is one fixed page with
		// nothing further to load.
		mPullDownView.setHideFooter();
		listView = mPullDownView.getListView();
		listView.setScrollingCacheEnabled(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		listView.setDivider(null);
		listView.setScrollbarFadingEnabled(true);
		// The pull-down view fills the whole flipper in both directions.
		viewFlipper.addView(mPullDownView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		refreshData();
	}
	/**
	 * Only the first load shows the loading view; onRefresh calls loadData directly.
	 */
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
	private void loadData() {
		doAsync(null, null, new Callable<JSONObject>() {
			public JSONObject call() throws Exception {
				// Only the query part is built here; connServerForResult turns it into the reply
				// text, which must parse as a JSON object or the Callable throws.
				String baseUrl = "Module=Cheap&T=Show&ID=" + id;
				String strResult = connServerForResult(baseUrl);
				JSONObject jsonObj = new JSONObject(strResult);
				return jsonObj;
			}
		}, new Callback<JSONObject>() {
			public void onCallback(JSONObject result) {

				// If Tel is missing, the exception is only printed, the label and tel keep their
				// previous values ("" on the first load), and the bar below is still shown.
				try {
					tv_telnum.setText("销售电话："+result.getString("Tel"));
					tel=result.getString("Tel");
				} catch(Exception e){
					e.printStackTrace();
				}
				detail_bottom_view.setVisibility(View.VISIBLE);
				
				// Without this, the replaced adapter's runnable would keep reposting itself every
				// second after its list is gone.
				if (adapter != null) {
					adapter.stopCountdown();
				}
				adapter = new TejiaDetailAdapter(TejiaDetailActivity.this, result);
				listView.setAdapter(adapter);
				// Ends the pull-down indicator once the new adapter is set.
				mPullDownView.RefreshComplete();
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending tick so that no further countdown updates are posted after the
		// activity is destroyed.
		if (adapter != null) {
			adapter.stopCountdown();
		}
	}
	protected void checkOtherClick(View sender) {
		if (sender == btn_tel) {
			// The anonymous listener captures this copy of tel as it was at the moment of the tap.
			final String finalTel=tel;
			
			AlertDialog.Builder alertbBuilder=new AlertDialog.Builder(this);
			alertbBuilder.setTitle("拨打电话").setMessage("拨打电话："+tel).setPositiveButton("确定",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// ACTION_CALL places the call directly without opening the dialer, which needs
					// the CALL_PHONE permission.
					Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+finalTel));
					startActivity(intent);
				}
			}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).create();
			alertbBuilder.show();
		}
	}
}
