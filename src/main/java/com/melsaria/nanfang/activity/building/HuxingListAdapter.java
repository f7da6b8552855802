/*
 * Lists favourited huxing items as two-line rows with an optional delete button. It builds on
 * MyBaseAdapter, which supplies the activity and array fields and the editing flag. getContentView
 * binds one JSON object per row; in editing mode it shows the delete button and tags it with the
 * row's "KeyId". Clicking the button deletes that favourite through FavoriteDAO, requeries the
 * huxing favourites into array and redraws the list.
 */
package com.melsaria.nanfang.activity.building;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melsaria.nanfang.MyBaseAdapter;
import com.melsaria.nanfang.R;
import com.melsaria.nanfang.dao.FavoriteDAO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuxingListAdapter extends MyBaseAdapter implements View.OnClickListener{
	public HuxingListAdapter(Activity activity, JSONArray array) {
		this.activity = activity;
		this.array = array;
	}
	
	@Override
	public View getContentView(int position, View convertView, ViewGroup parent) {
		BuildingHuxing holder = null;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.building_huxing, null);
			holder = new BuildingHuxing();
			holder.building_huxing_label1 = (TextView) convertView.findViewById(R.id.building_huxing_label1);
			holder.building_huxing_label2 = (TextView) convertView.findViewById(R.id.building_huxing_label2);
			holder.btn_del = (Button) convertView.findViewById(R.id.btn_del);
			// The adapter itself is the one listener for all row buttons. The tag set at bind time
			// tells which row was clicked.
			holder.btn_del.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (BuildingHuxing) convertView.getTag();
		}
		try {
			JSONObject object = (JSONObject) getItem(position);
			// For example, Project "A" and FloorNum "12" give "A 12".
			holder.building_huxing_label1.setText(object.getString("Project") + " " + object.getString("FloorNum"));
			holder.building_huxing_label2.setText(object.getString("Huxing") + " " + object.getString("BuildArea"));
			if(isEditing()){
				holder.btn_del.setVisibility(View.VISIBLE);
				// The tag is set only in editing mode, the only time the button is visible and
				// clickable.
				holder.btn_del.setTag(object.getInt("KeyId"));
			}else{
				holder.btn_del.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	public void onClick(View sender) {
		// The tag holds the Integer from getInt("KeyId") set when the row was bound.
		int keyId = (Integer)sender.getTag();
		FavoriteDAO favoriteDAO = FavoriteDAO.getInstance(activity);
		favoriteDAO.deleteFavByKeyId(keyId, FavoriteDAO.TYPE_HUXING);
		try {
			// Replaces the whole array with a fresh query rather than removing one item. If the
			// query throws, the previous array stays in place.
			array = favoriteDAO.queryAllFav(FavoriteDAO.TYPE_HUXING);
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}
	
	class BuildingHuxing{
		TextView building_huxing_label1,building_huxing_label2;
		Button btn_del;
	}
}
