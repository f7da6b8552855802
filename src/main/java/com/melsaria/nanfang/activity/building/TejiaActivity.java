/*
 * Lists discounted homes, one server page at a time, in a pull-down list. A refresh reloads page 1
 * and puts its rows in a new TejiaAdapter; pulling for more raises page and appends the next
 * page's rows to the existing adapter; an empty page hides the footer. A row click opens
 * TejiaDetailActivity with that row's ID.
 */
package com.melsaria.nanfang.activity.building;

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
import com.melsaria.nanfang.R;
import com.melsaria.nanfang.view.PullDownView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class TejiaActivity extends BaseActivity implements PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {
    private PullDownView mPullDownView;
    private ListView listView;
    private ViewFlipper viewFlipper;

    /**
     * One-based page of the request being made; it also tells the callback whether to replace the
     * list or append to it.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.base_pull_listview);
        BackActiveName = "BuildingActivity";
        setTitleBar(getString(R.string.title_back), "特价房", null);
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        mPullDownView = new PullDownView(this);
        mPullDownView.setOnPullDownListener(this);
        mPullDownView.addFooterView();
        listView = mPullDownView.getListView();
        listView.setScrollingCacheEnabled(false);
        listView.setOnItemClickListener(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        listView.setDivider(getResources().getDrawable(R.drawable.grid_line));
        listView.setDividerHeight(1);
        listView.setScrollbarFadingEnabled(true);
        viewFlipper.addView(mPullDownView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        refreshData();
    }

    private void refreshData() {
        // Going back to page 1 makes the callback build a fresh adapter instead of appending.
        page = 1;
        mPullDownView.showLoadingView();
        loadData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadData();
    }

    @Override
    public void onMore() {
        // Raised before the request, so the callback appends this page's rows.
        page++;
        loadData();
    }

    private void loadData() {
        Callable<JSONArray> callable = new Callable<JSONArray>() {
            @Override
            public JSONArray call() throws Exception {
                String baseUrl = "Module=Cheap&T=List&Page=" + page;
                String strResult = connServerForResult(baseUrl);
                // The rows are under the key "ArrDate"; the callable throws if the key is missing.
                JSONArray list = (new JSONObject(strResult)).getJSONArray("ArrDate");
                return list;
            }
        };
        Callback<JSONArray> callback = new Callback<JSONArray>() {
            @Override
            public void onCallback(JSONArray result) {
                // A null or empty page means no more data, so the footer is hidden and no further
                // pages are asked for.
                if (result == null || result.length() == 0) {
                    mPullDownView.setHideFooter();
                }
                // Page 1 replaces the adapter and ends the pull-refresh; later pages append and
                // end the load-more.
                if (page == 1) {
                    listView.setAdapter(new TejiaAdapter(TejiaActivity.this, result));
                    mPullDownView.RefreshComplete();
                } else {
                    ListAdapter listAdapter = listView.getAdapter();
                    TejiaAdapter adapter;
                    // When the list has header or footer views, getAdapter returns a wrapper, so
                    // the TejiaAdapter is taken from inside it.
                    if (listAdapter instanceof HeaderViewListAdapter) {
                        HeaderViewListAdapter hvla = (HeaderViewListAdapter) listAdapter;
                        adapter = (TejiaAdapter) hvla.getWrappedAdapter();
                    } else {
                        adapter = (TejiaAdapter) listView.getAdapter();
                    }
                    adapter.addRows(result);
                    mPullDownView.notifyDidMore();
                }
            }
        };
        doAsync(null, null, callable, callback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListAdapter listAdapter = listView.getAdapter();
        TejiaAdapter adapter;
        if (listAdapter instanceof HeaderViewListAdapter) {
            // The wrapped case takes one header row off the position: position 3 in the list picks
            // item 2 in the adapter.
            position = position - 1;
            HeaderViewListAdapter hvla = (HeaderViewListAdapter) listAdapter;
            adapter = (TejiaAdapter) hvla.getWrappedAdapter();
        } else {
            adapter = (TejiaAdapter) listView.getAdapter();
        }
        JSONObject object = (JSONObject) adapter.getItem(position);
        Intent intent = new Intent(TejiaActivity.this, TejiaDetailActivity.class);
        try {
            // If the row has no ID, the error is printed and the detail screen still opens without
            // cheapId.
            intent.putExtra("cheapId", object.getInt("ID"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }
}
