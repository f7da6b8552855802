package com.melsaria.nanfang.activity.building;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.melsaria.nanfang.MyBaseAdapter;
import com.melsaria.nanfang.R;
import com.raptureinvenice.webimageview.image.WebImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the photos as a grid, four per row.
 */
public class PhotoListAdapter extends MyBaseAdapter{
	public PhotoListAdapter(Activity activity, JSONArray array) {
		this.activity = activity;
		this.array = array;
	}
	
	public int getCount() {
		// Rounds up: 9 photos need 3 rows, the last holding one.
		int size = array.length();
		int rownum = size/4;
		if(size%4 !=0){
			rownum ++;
		}
		return rownum;
	}
	
	public View getContentView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.photolist_row, null);
			holder = new ViewHolder();

			holder.imageviews[0] = (WebImageView) convertView.findViewById(R.id.img_image1);
			holder.imageviews[1] = (WebImageView) convertView.findViewById(R.id.img_image2);
			holder.imageviews[2] = (WebImageView) convertView.findViewById(R.id.img_image3);
			holder.imageviews[3] = (WebImageView) convertView.findViewById(R.id.img_image4);
			
			// The activity must implement View.OnClickListener, or this cast throws.
			holder.imageviews[0].setOnClickListener((View.OnClickListener) activity);
			holder.imageviews[1].setOnClickListener((View.OnClickListener) activity);
			holder.imageviews[2].setOnClickListener((View.OnClickListener) activity);
			holder.imageviews[3].setOnClickListener((View.OnClickListener) activity);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		for(int i=0;i<4;i++){
			WebImageView blog_image = holder.imageviews[i];
			// Flat index of this cell: row 2, slot 1 gives 9. getItem takes this flat index, not
			// the row position.
			int index = position*4 + i;
			if(index < array.length()){
				JSONObject object = (JSONObject) getItem(index);
				String imageurl = null;
				try {
					imageurl = object.getString("PicUrl");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(imageurl == null || "".equals(imageurl)){
					// INVISIBLE rather than GONE, so the remaining cells keep their column
					// positions.
					blog_image.setVisibility(View.INVISIBLE);
				}else{
					blog_image.setVisibility(View.VISIBLE);
					blog_image.setImageWithURL(activity, imageurl);
					// The activity reads this tag to open the viewer at the tapped photo.
					blog_image.setTag(index);
				}
			}else{
				blog_image.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}
	
	class ViewHolder{
		WebImageView[] imageviews = new WebImageView[4];
	}
}
