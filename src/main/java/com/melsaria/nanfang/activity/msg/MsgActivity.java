/*
 * Shows a paged list of push messages with pull-to-refresh and load-more, lets the title bar's
 * right button switch the adapter in and out of a delete mode, and opens the content a tapped
 * message points to. The page field is shared by refreshData, onRefresh and onMore, which set it
 * before calling loadData. loadData's background call reads page to build the request, and its
 * callback reads it again to choose between replacing the adapter (page 1) and appending rows.
 * Tapping a message marks it read, both locally and on the server, then routes on its ToType.
 */
package com.melsaria.nanfang.activity.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.melsaria.async.Callback;
import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.MyBaseAdapter;
import com.melsaria.nanfang.R;
import com.melsaria.nanfang.activity.building.BuildingDetailActivity;
import com.melsaria.nanfang.activity.building.HuxingActivity;
import com.melsaria.nanfang.activity.fangyuan.FangyuanDetailActivity;
import com.melsaria.nanfang.activity.more.MyWebActivity;
import com.melsaria.nanfang.activity.news.NewsDetailActivity;
import com.melsaria.nanfang.common.GlobleVar;
import com.melsaria.nanfang.view.PullDownView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullDownView.OnPullDownListener {
	private PullDownView mPullDownView;
	private ListView listView;
	/**
	 * One-based page number sent to the server; a value of 1 means the list is rebuilt rather than
	 * extended.
	 */
	private int page=1;
	private ViewFlipper viewFlipper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setView(R.layout.base_pull_listview);
		this.setTitleBar(this.getString(R.string.title_back),"消息中心","编辑");
		
		viewFlipper= (ViewFlipper)findViewById(R.id.viewFlipper);
		mPullDownView = new PullDownView(this);
		mPullDownView.setOnPullDownListener(this);
		mPullDownView.addFooterView();
		listView = mPullDownView.getListView();
		listView.setScrollingCacheEnabled(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE); 
		listView.setDivider(this.getResources().getDrawable(R.drawable.grid_line));
		listView.setDividerHeight(1);
		listView.setScrollbarFadingEnabled(true);
		listView.setOnItemClickListener(this);
		viewFlipper.addView(mPullDownView, new  LinearLayout. LayoutParams(LinearLayout.LayoutParams. FILL_PARENT,LinearLayout.LayoutParams. FILL_PARENT));
		
		// First load of page 1, with the loading view shown while it runs.
		refreshData();
	}
	@Override
	protected void handleTitleBarEvent(int buttonId){
		super.handleTitleBarEvent(buttonId);
		switch (buttonId) {
		case RIGHT_BUTTON:
			ListAdapter listAdapter=listView.getAdapter();
			MyBaseAdapter adapter;
			// The ListView hands back a HeaderViewListAdapter when header or footer views are
			// attached, so the data adapter is unwrapped before use.
			if (listAdapter instanceof HeaderViewListAdapter) {
	            HeaderViewListAdapter hvla = (HeaderViewListAdapter) listAdapter;
	            adapter = (MyBaseAdapter) hvla.getWrappedAdapter();
	        }else{
	        	adapter = (MyBaseAdapter) listView.getAdapter();
	        }
			// Flipping the flag inside the adapter lets its rows show or hide their delete
			// buttons; the button label then follows the new state.
			adapter.setEditing(!adapter.isEditing());
			boolean editing=adapter.isEditing();
			if(editing){
				ly.rightButton.setText("完成");
			}else{
				ly.rightButton.setText("编辑");
			}
			break;
		}
	}
	
	public void refreshData() {
		page=1;
		// Unlike onRefresh, this path shows the loading view before fetching, which suits the
		// first load from onCreate.
		mPullDownView.showLoadingView();
		loadData();
	}

	public void onRefresh() {
		page=1;
		loadData();
	}

	public void onMore() {
		// Incremented before loading so the request asks for the next page; for example, after
		// pages 1 and 2 have loaded, the next call fetches page 3.
		page++;
		loadData();
	}
	private void loadData(){
		this.doAsync(null, null, new Callable<JSONArray>() {
			@Override
			public JSONArray call() throws Exception {
				// page is read when the task runs, so it holds whatever refreshData, onRefresh or
				// onMore set last.
				String baseUrl =  "Type=Push&A=List"+GlobleVar.getPushUrlAppend()+"&Page="+page;
				String strResult = BaseActivity.connServerForResult(baseUrl);
				JSONObject jsonObject;
				JSONArray list = null;
				jsonObject = new JSONObject(strResult);
				// The message list sits under the RateData key; a missing key makes getJSONArray
				// throw.
				list = jsonObject.getJSONArray("RateData");
				return list;
			}
		}, new Callback<JSONArray>(){

			@Override
			public void onCallback(JSONArray result) {
				// A null or empty page means nothing more to load, so the footer is hidden; this
				// check runs before, and independently of, the branch below.
				if(result==null||result.length()==0){
					mPullDownView.setHideFooter();
				}
				// Page 1 replaces the whole adapter and ends the pull-refresh state; later pages
				// append to the existing adapter and end the load-more state.
				if(page==1){
					listView.setAdapter(new MsgAdapter(MsgActivity.this,result));
					mPullDownView.RefreshComplete();
				}else{
					ListAdapter listAdapter=listView.getAdapter();
					MsgAdapter adapter;
					if (listAdapter instanceof HeaderViewListAdapter) {
			            HeaderViewListAdapter hvla = (HeaderViewListAdapter) listAdapter;
			            adapter = (MsgAdapter) hvla.getWrappedAdapter();
			        }else{
			        	adapter = (MsgAdapter) listView.getAdapter();
			        }
					adapter.addRows(result);
					mPullDownView.notifyDidMore();
				}
			}
			
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts one so that the first data row maps to adapter item 0, which relies on exactly
		// one list row sitting before the data.
		position--;
		ListAdapter listAdapter=listView.getAdapter();
		MsgAdapter adapter;
		if (listAdapter instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter hvla = (HeaderViewListAdapter) listAdapter;
            adapter = (MsgAdapter) hvla.getWrappedAdapter();
        }else{
        	adapter = (MsgAdapter) listAdapter;
        }
		final JSONObject object=(JSONObject)adapter.getItem(position);
		try { 
			// State 2 marks the message read in the local copy, so the notifyDataSetChanged below
			// redraws it without the unread prefix even before the server answers.
			object.put("State", "2");//已读
			this.doAsync(null, null, new Callable<JSONObject>() {
				@Override
				public JSONObject call() throws Exception {
					String baseUrl =  "Type=Push&A=UpdateMSG&SetState=2"+GlobleVar.getPushUrlAppend()+"&MsgID="+object.getString("ID");
					String strResult = BaseActivity.connServerForResult(baseUrl);
					JSONObject jsonObj =new JSONObject(strResult);
					return jsonObj;
				}
			}, new Callback<JSONObject>(){
				@Override
				public void onCallback(JSONObject result) {
					//不做处理
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
		String toType,infoID,toUrl;
		try { 
			// All three keys are read before the type check, so a message lacking any of them
			// throws JSONException here and nothing opens, whatever its ToType.
			toType=object.getString("ToType");
			infoID=object.getString("InfoID");
			toUrl=object.getString("ToUrl");
			// ToType picks the screen: 0 opens ToUrl in the web view only when it is non-empty,
			// while 1 to 5 parse InfoID as an int; a non-numeric InfoID throws
			// NumberFormatException, which is caught below, so no screen opens.
			if("0".equals(toType)){//0，网页
				if(toUrl!=null&&!"".equals(toUrl)){
					Intent intent=new Intent(this,MyWebActivity.class);
					intent.putExtra("url", toUrl);
					intent.putExtra("title", "详细内容");
					startActivity(intent);
				}
			}else if("1".equals(toType)){//1，资讯
				Intent intent=new Intent(this,NewsDetailActivity.class);
				// The news screen takes an array of ids plus a start index; a one-element array
				// with index 0 shows just this item.
				intent.putExtra("rows", new int[]{Integer.parseInt(infoID)});
				intent.putExtra("index", 0);
				startActivity(intent);
			}else if("2".equals(toType)){//2，楼盘
				Intent intent=new Intent(this,BuildingDetailActivity.class);
				intent.putExtra("projectId",Integer.parseInt(infoID));
				intent.putExtra("title", "楼盘信息");
				startActivity(intent);
			}else if("3".equals(toType)){//3，户型
				Intent intent=new Intent(this,HuxingActivity.class);
				intent.putExtra("huxingId",Integer.parseInt(infoID));
				startActivity(intent);
			}else if("4".equals(toType)){
				Intent intent=new Intent(this,FangyuanDetailActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("houseId",Integer.parseInt(infoID));
				startActivity(intent);
			}else if("5".equals(toType)){
				Intent intent=new Intent(this,FangyuanDetailActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("houseId",Integer.parseInt(infoID));
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
