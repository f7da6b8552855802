/*
 * Search screen for projects. A text box sits above a list that shows either the server's hot
 * keywords or the locally stored search history, switched by two tabs. Pressing Enter saves the
 * typed term to history and opens BuildingSelectListActivity for it. Tapping a list entry copies
 * its keyword into the box and brings up the keyboard. The tpye field is set by the tabs and read
 * both by loadData, which picks the data source, and by Place_Clear_Button, which sizes the list
 * around the clear-history button.
 */
package com.melsaria.nanfang.activity.building;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsaria.async.Callback;
import com.melsaria.nanfang.BaseActivity;
import com.melsaria.nanfang.R;
import com.melsaria.nanfang.dao.FavoriteDAO;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuildingSelectActivity extends  BaseActivity implements AdapterView.OnItemClickListener{

	private View btn_contact_clean_search;// 清除搜索框文本
	private EditText et_contact_search;// 搜索输入框
	private View ll_btn_clean;// 清除搜索记录btn
	private TextView btn_clean; // 清除搜索记录文字
	private TextView news_title1;// 热门搜索标签
	private TextView news_title2;// 搜索历史标签
	private ListView listView;
	/**
	 * "0" means hot keywords from the server and "1" means local search history; onCreate starts
	 * on "0".
	 */
	private String tpye;
	/**
	 * Counts Enter key events so that only every second event opens the results.
	 */
	private int num = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.building_select);
		setTitleBar(getString(R.string.title_back), "搜索", null);
		// 清除搜索框文本
		btn_contact_clean_search = findViewById(R.id.btn_contact_clean_search);
		btn_contact_clean_search.setOnClickListener(this);
		// 搜索输入框
		et_contact_search = (EditText) findViewById(R.id.et_contact_search);
		// The watcher only toggles the clear-text button through reloadListView; it does not
		// filter the list.
		et_contact_search.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

			}

			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

			}

			public void afterTextChanged(Editable s) {
				reloadListView(s.toString());
			}
		});
		// 热门搜索/搜索历史切换栏
		news_title1 = (TextView) findViewById(R.id.select_title1);
		news_title1.setOnClickListener(this);
		news_title2 = (TextView) findViewById(R.id.select_title2);
		news_title2.setOnClickListener(this);
		// 清除搜索记录btn
		ll_btn_clean = findViewById(R.id.ll_btn_clean);
		// 清除搜索记录文字
		btn_clean = (TextView) findViewById(R.id.btn_clean);
		btn_clean.setOnClickListener(this);

		// listView
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		
		// 搜索框的按键事件
		et_contact_search.setOnKeyListener(new View.OnKeyListener() {
			// 按下enter键 保存搜索记录并打开搜索结果（按下和抬起各触发一次，只在第二次打开）
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					String selectStr = et_contact_search.getText().toString();
			    		try{
			    			// Delete-then-insert keeps a single stored entry per term. This runs
			    			// on both key events of a press, so the term is written each time.
			    			if(FavoriteDAO.getInstance(BuildingSelectActivity.this).isExistSelectFav(selectStr))
			    				FavoriteDAO.getInstance(BuildingSelectActivity.this).deleteSelectFav(selectStr);
			    			FavoriteDAO.getInstance(BuildingSelectActivity.this).insertSelectFav(selectStr);
			    		}catch(Exception e){e.printStackTrace();}
				    	// Example: the first event sees num 0 and skips, leaving num at 1; the
				    	// second sees 1 and opens the results, leaving num at 2.
				    	if(num%2==1){
				    		Intent intent = new Intent(BuildingSelectActivity.this, BuildingSelectListActivity.class);
				    		intent.putExtra("selectStr", selectStr);
				    		startActivity(intent);
				    	}
					num++;
				}
				// Returning false leaves the key event to the EditText's normal handling.
				return false;
			}
		});
		// 默认显示热门搜索
		tpye = "0";
		// 列表
		loadData();
	}
	
	// 输入框
	private void reloadListView(String s){
		// 搜索框有内容时显示清除按钮
		if (s != null && !s.equals("")){
			btn_contact_clean_search.setVisibility(View.VISIBLE);
		}else{
			btn_contact_clean_search.setVisibility(View.GONE);
		}
	}
	@Override
	protected void checkOtherClick(View sender){
		if (sender == btn_contact_clean_search) {
			et_contact_search.setText("");
		}else if(sender == news_title1){
			news_title1.setBackgroundResource(R.drawable.searchbar_btn_1);
			news_title2.setBackgroundResource(R.drawable.searchbar_btn_2);
			tpye = "0";
			ll_btn_clean.setVisibility(View.GONE);
		}else if(sender == news_title2){
			news_title1.setBackgroundResource(R.drawable.searchbar_btn_2);
			news_title2.setBackgroundResource(R.drawable.searchbar_btn_1);
			tpye = "1";
			ll_btn_clean.setVisibility(View.VISIBLE);
		}else if(sender == btn_clean){
			AlertDialog alertbBuilder = new AlertDialog.Builder(this)
			.setTitle(null)
			.setMessage("清除历史记录？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				// Confirming empties the history table, shows an empty adapter and re-sizes the
				// list around the now-empty content.
				public void onClick(DialogInterface dialog, int which) {
					FavoriteDAO.getInstance(BuildingSelectActivity.this).removeAllSelect();
					listView.setAdapter(new BuildingSelectAdapter(BuildingSelectActivity.this, new JSONArray()));
					Place_Clear_Button();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).create();
			alertbBuilder.getWindow().setGravity(Gravity.BOTTOM);
			alertbBuilder.show();
		}
		// This runs right after the dialog is shown for btn_clean, so the list reloads before the
		// user answers.
		loadData();
	}
	
	private void Place_Clear_Button(){
		// In history mode the list is sized to its content so that the clear button sits directly
		// under it. Any other mode gives the list weight 1 to fill the remaining space.
		if("1".equals(tpye)){
			BuildingSelectAdapter bsa =  (BuildingSelectAdapter)listView.getAdapter();
			int itemcount = bsa.getCount();
			listView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			int totalHeight = 0;
			for (int i = 0; i < itemcount; i++) { // 逐项累加列表高度
				// Passing null as convertView inflates a new row for every item, just for
				// measuring.
				View listItem = bsa.getView(i, null, listView);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight()+ listView.getDividerHeight(); // 统计所有子项的总高度
			}
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			int screenHeight = display.getHeight();
			// If the list top, the summed row heights, 150 and the clear button's height together
			// stay below the screen height, the list gets exactly totalHeight. Otherwise it falls
			// back to the weighted layout.
			if (listView.getTop() + totalHeight + 150 + ll_btn_clean.getHeight() < screenHeight) {
				listView.getLayoutParams().height = totalHeight;
			} else {
				listView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
			}
		}else{
			listView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
		}
	}
	
	private void loadData(){
		doAsync(null, null, new Callable<JSONArray>(){
			// Hot keywords come from the server's "ArrDate" field. History comes from FavoriteDAO,
			// and if that query throws the empty array is returned.
			public JSONArray call() throws Exception{
				JSONArray list = new JSONArray();
				if("0".equals(tpye)){
					String baseUrl = "Module=HotKey";
					String strResult = connServerForResult(baseUrl);
					list = (new JSONObject(strResult)).getJSONArray("ArrDate");
				}else{
					try {
						// 收藏类型 6：搜索记录
						list = FavoriteDAO.getInstance(BuildingSelectActivity.this).queryAllFav(FavoriteDAO.TYPE_SELECT);
					} catch (Exception e) {e.printStackTrace();}
				}
				return list;
			}
		},new Callback<JSONArray>(){
			public void onCallback(JSONArray result) {
				// A null result keeps the previous adapter, but the list is still re-sized.
				if (result != null) {
					listView.setAdapter(new BuildingSelectAdapter(BuildingSelectActivity.this, result));
				}				
				Place_Clear_Button();
			}
		});
	}

	private String search_text;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		ListAdapter listAdapter = listView.getAdapter();
		BuildingSelectAdapter adapter = (BuildingSelectAdapter) listAdapter;
		try {
			// Setting the text triggers the watcher, which shows the clear button. Focus and the
			// soft keyboard follow, so the user can press Enter to search for the keyword.
			search_text = ((JSONObject) adapter.getItem(position)).getString("KeyWord");
			et_contact_search.setText(search_text);
		} catch (Exception e) {
			e.printStackTrace();
		}
		et_contact_search.setFocusable(true);
		et_contact_search.setFocusableInTouchMode(true);
		et_contact_search.requestFocus();
		et_contact_search.requestFocusFromTouch();

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(et_contact_search, 0);
	}
}
