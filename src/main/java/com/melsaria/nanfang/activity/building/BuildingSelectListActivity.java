/*
 * Shows the results of a project search for the term passed in the "selectStr" extra. The term is
 * sent to the server's ProjectSearch module, and the returned "ArrDate" array is laid out three
 * projects per row by BuildingListAdapter. Tapping a project opens BuildingDetailActivity with its
 * id, name and full JSON.
 */
package com.melsaria.nanfang.activity.building;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.melsaria.async.Callback;
import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.R;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuildingSelectListActivity extends  BaseActivity{

	private ListView listView;
	private String selectStr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.select_listview);
		Intent intent = getIntent();
		selectStr = intent.getStringExtra("selectStr");
		// If the extra is absent, selectStr is null and string concatenation puts "null" into the
		// title.
		setTitleBar(getString(R.string.title_back), selectStr+"-搜索结果", null);
		listView = (ListView) findViewById(R.id.listview);
		listView.setScrollingCacheEnabled(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		listView.setDivider(null);
		listView.setScrollbarFadingEnabled(true);
		
		loadData();
	}
	
	private void loadData(){
		doAsync(null, null, new Callable<JSONArray>(){
			public JSONArray call() throws Exception{
				// The term is appended to the query exactly as received from the intent.
				String baseUrl = "Module=ProjectSearch&SearchWord="+selectStr;
				String strResult = connServerForResult(baseUrl);
				JSONArray list = (new JSONObject(strResult)).getJSONArray("ArrDate");
				return list;
			}
		},new Callback<JSONArray>(){
			public void onCallback(JSONArray result) {
				// A single request with no paging; each result replaces the list adapter.
				listView.setAdapter(new BuildingListAdapter(BuildingSelectListActivity.this, result));
			}
		});
	}

	@Override
	protected void checkOtherClick(View sender){
		// The tag is the project JSONObject that BuildingListAdapter sets on each cell.
		JSONObject object = (JSONObject) sender.getTag();
		int projectId = 0;
		String title = null;
		try {
			// If either key is missing, the error is printed and the detail screen still opens
			// with projectId 0 and a null title.
			projectId = object.getInt("ProjectID");
			title = object.getString("Project");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = new Intent(BuildingSelectListActivity.this, BuildingDetailActivity.class);
		intent.putExtra("projectId", projectId);
		intent.putExtra("objectString", object.toString());
		intent.putExtra("title", title);
		startActivity(intent);
	}
}
