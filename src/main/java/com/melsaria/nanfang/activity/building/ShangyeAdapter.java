/*
 * Lays out a JSONArray of entries two per list row, with the left slot ll1 and the right slot ll2.
 * getCount halves the array length and rounds up, and getContentView maps row p to elements 2p and
 * 2p+1. Each slot's entry ID is stored as that slot's view tag. onClick reads the tag back and
 * opens ShangyeDetailActivity for that ID.
 */
package com.melsaria.nanfang.activity.building;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsaria.nanfang.MyBaseAdapter;
import com.melsaria.nanfang.R;
import com.raptureinvenice.webimageview.image.WebImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShangyeAdapter extends MyBaseAdapter implements View.OnClickListener {
	
	/**
	 * Caches the views of one row layout in the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	class ViewHolder {
		WebImageView iv1;
		WebImageView iv2;
		LinearLayout ll1;
		LinearLayout ll2;
		TextView text_title1;
		TextView text_title2;
		TextView text_mianji1;
		TextView text_mianji2;
	}

	public ShangyeAdapter(Activity activity, JSONArray array) {
		super();
		this.activity = activity;
		this.array = array;
	}

	@Override
	public int getCount() {
		// With an odd length the last row holds one entry. For example, 5 entries give 5/2 + 1 = 3
		// rows.
		if (array.length() % 2 == 0) {
			return array.length() / 2;
		}
		else {
			return array.length() / 2 + 1;
		}
	}

	@Override
	public View getContentView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		if (convertView== null)
		{
			// Inflated only when no recycled view is supplied; the new holder is attached as the
			// row's tag below.
			convertView = activity.getLayoutInflater().inflate(R.layout.building_shangye_row, null);
			holder = new ViewHolder();
			holder.ll1 = (LinearLayout) convertView.findViewById(R.id.ll1);
			holder.ll2 = (LinearLayout) convertView.findViewById(R.id.ll2);
			
			holder.iv1 = (WebImageView) convertView.findViewById(R.id.iv1);
			holder.iv2 = (WebImageView) convertView.findViewById(R.id.iv2);
			holder.text_title1 = (TextView) convertView.findViewById(R.id.text_title1);
			holder.text_title2 = (TextView) convertView.findViewById(R.id.text_title2);
			holder.text_mianji1 = (TextView) convertView.findViewById(R.id.text_mianji1);
			holder.text_mianji2 = (TextView) convertView.findViewById(R.id.text_mianji2);
			// The adapter is the listener for both slots of every row; the tag set during binding
			// tells onClick which entry was tapped.
			holder.ll1.setOnClickListener(this);
			holder.ll2.setOnClickListener(this);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Row p shows elements 2p and 2p+1. For example, row 2 shows elements 4 and 5.
		JSONObject object = (JSONObject) getItem(position * 2);
		// A missing field throws partway through, so the fields set before it keep their new
		// values and later ones keep whatever the recycled row showed.
		try {
			holder.ll1.setTag(object.getInt("ID"));
			String DefaultPic = object.getString("DefaultPic");
			holder.iv1.setImageWithURL(activity, DefaultPic);
			holder.text_title1.setText(object.getString("CreName"));
            String mj = object.getString("inArea");
            holder.text_mianji1.setText(mj);
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
		
		JSONObject object2 = (JSONObject) getItem(position * 2 + 1);
		// For the last row of an odd-length array the right slot is made INVISIBLE, which keeps
		// its space in the layout but shows nothing.
		if (object2 != null) {
            try {
            	holder.ll2.setTag(object2.getInt("ID"));
            	holder.iv2.setImageWithURL(activity, object2.getString("DefaultPic"));
            	holder.text_title2.setText(object2.getString("CreName"));
                String mj = object2.getString("inArea");
                holder.text_mianji2.setText(mj);
            }
        	catch(Exception e){
        		e.printStackTrace();
        	}
            holder.ll2.setVisibility(View.VISIBLE);
        }
		else {
			holder.ll2.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	@Override
	public void onClick(View sender) {
		// The tag is the Integer stored from getInt during binding and is unboxed here.
		int id = (Integer)sender.getTag();
		Intent intent = new Intent(activity, ShangyeDetailActivity.class);
		// Passed under "CreID", the extra that ShangyeDetailActivity reads for the entry to show.
		intent.putExtra("CreID", id);

		activity.startActivity(intent);
	}
}
