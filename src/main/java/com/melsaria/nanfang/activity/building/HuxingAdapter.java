/*
 * Turns row configurations (maps with "type", "key" and "title") into list rows that show values
 * from one JSON record. The constructor filters the configurations once against the record, so
 * getCount, getItemViewType and getView all index the same filtered list. Each config type maps to
 * one view type: "head" becomes a photo banner from "AllPhoto", "title" a heading, and "value" and
 * "value3" label and value rows using two layouts. Recycled views carry their holder in the tag.
 * This works because the list recycles a view only into rows of the same view type.
 */
package com.melsaria.nanfang.activity.building;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsaria.nanfang.R;
import com.melsaria.nanfang.activity.imageviewer.ImageViewerAdapter;
import com.melsaria.nanfang.activity.news.BannerPageChangeListener;
import com.melsaria.utils.DipUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuxingAdapter extends BaseAdapter {
	public static final int TYPE_HEAD = 0;
	public static final int TYPE_TITLE = 1;
	public static final int TYPE_LV1 = 2;
	public static final int TYPE_LV3 = 3;
	
	/**
	 * Filtered rows. The list is fixed after construction.
	 */
	private List<Map<String, String>> configs;
	private Activity activity;
	private JSONObject data;
	
	public HuxingAdapter(Activity activity, List<Map<String, String>> xconfig, JSONObject data) {
		this.activity = activity;
		this.data = data;
		// data must be assigned before filtering, because canAdd reads it.
		configs = hideEmptyConfig(xconfig);
	}
	
	/**
	 * True only when the record has the key and its string value is non-empty. For example, a
	 * missing key or {"Area":""} both give false. A failed read is logged and also gives false.
	 */
	private boolean canAdd(String key){
		if(data.has(key)){
			try {
				String value = data.getString(key);
				if(value!=null && !value.equals("")){
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return false;
	}
	
	/**
	 * Head and title rows are kept whatever the record holds. Value and value3 rows are kept only
	 * if canAdd passes, and configs of any other type are dropped. For example, [head, value
	 * Area="", title, value3 Price="1万"] becomes [head, title, value3 Price].
	 */
	private List<Map<String, String>> hideEmptyConfig(List<Map<String, String>> xconfigs){
		List<Map<String, String>> newConfigs = new ArrayList<Map<String, String>>();
		for (Map<String, String> config : xconfigs) {
			String type = config.get("type");
			if (  "head".equals(type) ||
					"title".equals(type)) {
				newConfigs.add(config);
			} else if("value".equals(type)){
				String key = config.get("key");
				if(canAdd(key)){
					newConfigs.add(config);
				}
			} else if("value3".equals(type)){
				String key = config.get("key");
				if(canAdd(key)){
					newConfigs.add(config);
				}
			}
		}
		return newConfigs;
	}

	public int getViewTypeCount() {
		// Must cover TYPE_HEAD through TYPE_LV3 (0 to 3), since Android requires each item view
		// type to be below this count.
		return 4;
	}

	public int getItemViewType(int position) {
		Map<String, String> config = configs.get(position);
		String type = config.get("type");
		// After filtering, every remaining type matches one branch, so this default only chooses
		// for head rows.
		int typeInt = TYPE_HEAD;
		if ("head".equals(type)) {
			typeInt = TYPE_HEAD;
		} else if ("title".equals(type)) {
			typeInt = TYPE_TITLE;
		} else if ("value".equals(type)) {
			typeInt = TYPE_LV1;
		} else if("value3".equals(type)){
			typeInt = TYPE_LV3;
		}
		return typeInt;
	}

	public int getCount() {
		return configs.size();
	}

	public Object getItem(int position) {
		return configs.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * When no view is recycled, inflates the layout for the row's type and stores a holder in the
	 * tag. Otherwise it reuses the tag. It then fills the text for the type. Head rows are filled
	 * only when first inflated, because the second switch has no head case.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Object holder = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			switch (type) {
				case TYPE_HEAD:
					convertView = inflater.inflate(R.layout.news_banner, null);
					ViewPager viewPager = (ViewPager) convertView.findViewById(R.id.banner_viewPager);
					// The banner height is fixed at 160 dp, converted to pixels for the device
					// density.
					viewPager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, DipUtils.dip2px(activity,160)));
					try {
						JSONArray array = data.getJSONArray("AllPhoto");
						ImageViewerAdapter adapter1 = new ImageViewerAdapter(activity, array);
						viewPager.setAdapter(adapter1);
						BannerPageChangeListener listener1 = new BannerPageChangeListener(activity, array, convertView);
						listener1.hideTextView();
						viewPager.setOnPageChangeListener(listener1);
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				break;
				case TYPE_TITLE:
					convertView = inflater.inflate(R.layout.label_value_title, null);
					LabelValueTitle holderTitle = new LabelValueTitle();
					holderTitle.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
					convertView.setTag(holderTitle);
					holder = holderTitle;
				break;
				case TYPE_LV1:
					convertView = inflater.inflate(R.layout.label_value_row1, null);
					LabelValue1 holder1 = new LabelValue1();
					holder1.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
					holder1.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
					convertView.setTag(holder1);
					holder = holder1;
				break;
				case TYPE_LV3:
					convertView = inflater.inflate(R.layout.label_value_row3, null);
					LabelValue3 holder3 = new LabelValue3();
					holder3.tv_label = (TextView) convertView.findViewById(R.id.tv_label);
					holder3.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
					convertView.setTag(holder3);
					holder = holder3;
				break;
			}
		} else {
			// Head views never get a tag, so holder is null for them. It is cast only in the title
			// and value branches.
			holder = convertView.getTag();
		}
		Map<String, String> config = configs.get(position);
		String key = null, title = null;
		switch (type) {
			case TYPE_TITLE:
				LabelValueTitle holderTitle = (LabelValueTitle)holder;
				key = config.get("key");
				try {
					// The heading text is the record's value under the config key, not the config
					// title. A missing key is logged and leaves any recycled text in place.
					holderTitle.tv_title.setText(data.getString(key));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case TYPE_LV1:
				LabelValue1 holder1 = (LabelValue1)holder;
				key = config.get("key");
				// For example, a title "面积" becomes the label "面积：" with a full-width colon.
				title = config.get("title") + "：";
				try {
					holder1.tv_label.setText(title);
					holder1.tv_value.setText(data.getString(key));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			break;
			case TYPE_LV3:
				LabelValue3 holder3 = (LabelValue3)holder;
				key = config.get("key");
				title = config.get("title") + "：";
				try {
					holder3.tv_label.setText(title);
					holder3.tv_value.setText(data.getString(key));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			break;
		}
		return convertView;
	}

	/**
	 * The holder classes keep found views, so rebinding a recycled row skips findViewById.
	 */
	class LabelValueTitle {
		TextView tv_title;
	}
	
	class LabelValue1 {
		TextView tv_label;
		TextView tv_value;
	}
	
	class LabelValue3 {
		TextView tv_label;
		TextView tv_value;
	}
}
