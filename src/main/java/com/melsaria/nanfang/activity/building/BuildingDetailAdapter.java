/*
 * Turns the layout config list, the project JSON and the news and huxing arrays into ListView
 * rows. The constructor first drops value rows whose key has no data. It then replaces the
 * "news_list" and "house_list" placeholders with one "news_row" or "house_row" entry per array
 * element, each holding its array index as "row". getItemViewType maps each entry's "type" to one
 * of seven view types; getView inflates the matching layout once, keeps its text views in a holder
 * set as the view's tag, and binds the text. BuildingDetailActivity reads the same entries back
 * through getItem when a row is clicked.
 */
package com.melsaria.nanfang.activity.building;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsaria.nanfang.R;
import com.melsaria.utils.HtmlUtils;
import com.raptureinvenice.webimageview.image.WebImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuildingDetailAdapter extends BaseAdapter {
	private List<Map<String, String>> configs;
	private Activity activity;
	private JSONObject data;
	private JSONArray newsList;
	private JSONArray huxingList;
	/**
	 * View type ids run from 0 to 6. getViewTypeCount returns 7 to cover them, and getItemViewType
	 * returns 0 for any type it does not recognise.
	 */
	public static final int TYPE_HEAD = 0;
	public static final int TYPE_TITLE = 1;
	public static final int TYPE_LV1 = 2;
	public static final int TYPE_LV3 = 3;
	public static final int TYPE_LV5 = 4;
	public static final int TYPE_NEWS = 5;
	public static final int TYPE_HUXING = 6;

	public BuildingDetailAdapter(Activity activity, List<Map<String, String>> xconfig, JSONObject data,
			JSONArray newsList, JSONArray huxingList) {
		this.activity = activity;
		this.data = data;
		// Filtering runs before the placeholder search, so the positions found below index the
		// filtered list; data must be non-null here because canAdd reads it.
		configs = hideEmptyConfig(xconfig);
		this.newsList = newsList;
		this.huxingList = huxingList;
		// Scans for the first "news_list" placeholder; the row entries then go in at that index.
		int position_news = 0;
		for (; position_news < configs.size(); position_news++) {
			String type = configs.get(position_news).get("type");
			if ("news_list".equals(type)) {
				break;
			}
		}
		configs.remove(position_news);
		if (newsList != null) {
			// Inserting each item at the same index while counting down leaves the rows in
			// ascending order. For three news items, inserting row 2, then 1, then 0 at index 5
			// gives rows 0, 1, 2 at indexes 5, 6, 7. A null array just removes the placeholder.
			for (int i = newsList.length()-1; i >= 0; i--) {
				Map<String, String> item = new HashMap<String, String>();
				item.put("type", "news_row");
				item.put("row", String.valueOf(i));
				configs.add(position_news, item);
			}
		}
		// The house search runs after the news insertion, so it scans the list with the news rows
		// already in it.
		int position_house = 0;
		for (; position_house < configs.size(); position_house++) {
			String type = configs.get(position_house).get("type");
			if ("house_list".equals(type)) {
				break;
			}
		}
		configs.remove(position_house);
		if (huxingList != null) {
			for (int i = huxingList.length()-1 ; i >= 0; i--) {
				Map<String, String> item = new HashMap<String, String>();
				item.put("type", "house_row");
				item.put("row", String.valueOf(i));
				configs.add(position_house, item);
			}
		}
	}

	/**
	 * True only when data has the key and its string value is not empty; a read error is logged
	 * and counts as false.
	 */
	private boolean canAdd(String key) {
		if (data.has(key)) {
			try {
				String value = data.getString(key);
				if (value != null && !value.equals("")) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 摘除掉没有数据的xml
	 */
	private List<Map<String, String>> hideEmptyConfig(List<Map<String, String>> xconfigs) {
		// "head", "title" and the two list placeholders are always kept. "value", "value3" and
		// "latestnews" entries are kept only when canAdd finds data for their key, and any other
		// type is dropped.
		List<Map<String, String>> newConfigs = new ArrayList<Map<String, String>>();
		for (Map<String, String> config : xconfigs) {
			String type = config.get("type");
			if ("head".equals(type) || "news_list".equals(type) || "house_list".equals(type)) {
				newConfigs.add(config);
			} else if ("title".equals(type)) {
				newConfigs.add(config);
			} else if ("value".equals(type) || "value3".equals(type) || "latestnews".equals(type)) {
				String key = config.get("key");
				if (canAdd(key)) {
					newConfigs.add(config);
				}
			}
		}
		return newConfigs;
	}

	@Override
	public int getViewTypeCount() {
		return 7;
	}

	@Override
	public int getItemViewType(int position) {
		// The "news_row" and "house_row" entries added in the constructor are mapped here
		// alongside the config types.
		Map<String, String> config = configs.get(position);
		String type = config.get("type");
		int myType = 0;
		if ("head".equals(type)) {
			myType = TYPE_HEAD;
		} else if ("title".equals(type)) {
			myType = TYPE_TITLE;
		} else if ("value".equals(type)) {
			myType = TYPE_LV1;
		} else if ("news_row".equals(type)) {
			myType = TYPE_NEWS;
		} else if ("value3".equals(type)) {
			myType = TYPE_LV3;
		} else if ("latestnews".equals(type)) {
			myType = TYPE_LV5;
		} else if ("house_row".equals(type)) {
			myType = TYPE_HUXING;
		}
		return myType;
	}

	@Override
	public int getCount() {
		return configs.size();
	}

	@Override
	public Object getItem(int position) {
		return configs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View currentView = convertView;
		Object holder = null;
		int type = getItemViewType(position);
		// Reused views come from the same view type, so their tag already holds the matching
		// holder class.
		if (currentView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			switch (type) {
			// The head row keeps no holder: it is filled from data once when inflated. The bind
			// switch below does nothing for it, so a reused head view keeps its first content.
			case TYPE_HEAD:
				currentView = inflater.inflate(R.layout.building_head, null);
				WebImageView building_head_icon = (WebImageView) currentView.findViewById(R.id.building_head_icon);
				building_head_icon.setBorderColor(Color.GRAY);
				building_head_icon.setBorderWidth(1);
				// The activity passed to the constructor must be a View.OnClickListener, or this
				// cast fails on the first head row.
				building_head_icon.setOnClickListener((View.OnClickListener) activity);
				TextView building_head_imgcount = (TextView) currentView.findViewById(R.id.building_head_imgcount);
				TextView building_head_positon = (TextView) currentView.findViewById(R.id.building_head_positon);
				TextView building_head_active = (TextView) currentView.findViewById(R.id.building_head_active);
				TextView building_head_tel = (TextView) currentView.findViewById(R.id.building_head_tel);
				TextView building_head_price = (TextView) currentView.findViewById(R.id.building_head_price);
				try {
					building_head_icon.setImageWithURL(activity, data.getString("DefaultPic"));
					JSONArray photos = data.getJSONArray("AllProjPhoto");
					building_head_imgcount.setText(String.valueOf(photos.length()));
					String district = data.getString("District");
					String area = data.getString("Area");
					String title;
					// Builds the position label from district and area: district "A" with area "B"
					// gives "[A·B]", and an empty area gives "[A]".
					if (area == null || area.equals("")) {
						title = new StringBuilder("[").append(district).append("]").toString();
					} else {
						title = new StringBuilder("[").append(district).append("·").append(area).append("]").toString();
					}
					building_head_positon.setText(title);
					building_head_active.setText(data.getString("State"));
					building_head_tel.setText(data.getString("SellPhone1") + " " + data.getString("SellPhone2"));
					building_head_price.setText(data.getString("Average"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TYPE_TITLE:
				currentView = inflater.inflate(R.layout.label_value_title, null);
				LabelValueTitle holder_title = new LabelValueTitle();
				holder_title.tv_title = (TextView) currentView.findViewById(R.id.tv_title);
				currentView.setTag(holder_title);
				holder = holder_title;
				break;
			case TYPE_LV1:
				currentView = inflater.inflate(R.layout.label_value_row1, null);
				LabelValue1 holder_lvyp = new LabelValue1();
				holder_lvyp.tv_label = (TextView) currentView.findViewById(R.id.tv_label);
				holder_lvyp.tv_value = (TextView) currentView.findViewById(R.id.tv_value);
				currentView.setTag(holder_lvyp);
				holder = holder_lvyp;
				break;
			case TYPE_LV3:
				currentView = inflater.inflate(R.layout.label_value_row3, null);
				LabelValue3 holder_lvmp = new LabelValue3();
				holder_lvmp.tv_label = (TextView) currentView.findViewById(R.id.tv_label);
				holder_lvmp.tv_value = (TextView) currentView.findViewById(R.id.tv_value);
				currentView.setTag(holder_lvmp);
				holder = holder_lvmp;
				break;
			case TYPE_LV5:
				currentView = inflater.inflate(R.layout.label_value_row5, null);
				LabelValue5 holder_latestnews = new LabelValue5();
				holder_latestnews.tv_value = (TextView) currentView.findViewById(R.id.tv_value);
				currentView.setTag(holder_latestnews);
				holder = holder_latestnews;
				break;
			case TYPE_NEWS:
				currentView = inflater.inflate(R.layout.building_news, null);
				BuildingNews holder_news = new BuildingNews();
				holder_news.building_news_date = (TextView) currentView.findViewById(R.id.building_news_date);
				holder_news.building_news_title = (TextView) currentView.findViewById(R.id.building_news_title);
				currentView.setTag(holder_news);
				holder = holder_news;
				break;
			case TYPE_HUXING:
				currentView = inflater.inflate(R.layout.building_huxing, null);
				BuildingHuxing holder_huxing = new BuildingHuxing();
				holder_huxing.building_huxing_label1 = (TextView) currentView
						.findViewById(R.id.building_huxing_label1);
				holder_huxing.building_huxing_label2 = (TextView) currentView
						.findViewById(R.id.building_huxing_label2);
				currentView.setTag(holder_huxing);
				holder = holder_huxing;
				break;
			}
		} else {
			holder = currentView.getTag();
		}
		Map<String, String> config = configs.get(position);
		switch (type) {
		case TYPE_HEAD:
			break;
		case TYPE_TITLE:
			LabelValueTitle tag_title = (LabelValueTitle) holder;
			String title = config.get("title");
			tag_title.tv_title.setText(title);
			break;
		case TYPE_LV1:
			LabelValue1 tag_lvyp = (LabelValue1) holder;
			String key_lvyp = config.get("key");
			// The label text is the config "title" plus a full-width colon; the value is the raw
			// string under the config "key".
			String label_lvyp = config.get("title") + "：";
			try {
				tag_lvyp.tv_label.setText(label_lvyp);
				tag_lvyp.tv_value.setText(data.getString(key_lvyp));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case TYPE_LV3:
			LabelValue3 tag_lvmp = (LabelValue3) holder;
			String key_lvmp = config.get("key");
			String label_lvmp = config.get("title") + "：";
			try {
				tag_lvmp.tv_label.setText(label_lvmp);
				// value3 rows pass the stored string through HtmlUtils.Html2Text before display.
				tag_lvmp.tv_value.setText(HtmlUtils.Html2Text(data.getString(key_lvmp)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case TYPE_LV5:
			LabelValue5 tag_latestnews = (LabelValue5) holder;
			String key_latestnews = config.get("key");
			try {
				// latestnews rows have no label, only the value after a fixed run of leading
				// spaces.
				tag_latestnews.tv_value.setText("                       " + data.getString(key_latestnews));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case TYPE_NEWS:
			BuildingNews tag_news = (BuildingNews) holder;
			// "row" is the element's index in newsList, set in the constructor, so it lies within
			// the array the entries were built from.
			int row = Integer.parseInt(config.get("row"));
			try {
				JSONObject object = newsList.getJSONObject(row);
				tag_news.building_news_date.setText(object.getString("UpdateTime"));
				tag_news.building_news_title.setText(object.getString("NewsTitle"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case TYPE_HUXING:
			BuildingHuxing tag_huxing = (BuildingHuxing) holder;
			row = Integer.parseInt(config.get("row"));
			try {
				JSONObject object = huxingList.getJSONObject(row);
				// Fills two lines, "Project FloorNum" and "Huxing BuildArea", with each pair
				// joined by a space.
				tag_huxing.building_huxing_label1.setText(new StringBuilder(object.getString("Project")).append(" ")
						.append(object.getString("FloorNum")).toString());
				tag_huxing.building_huxing_label2.setText(new StringBuilder(object.getString("Huxing")).append(" ")
						.append(object.getString("BuildArea")).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}

		return currentView;
	}

	/**
	 * View holders, one per view type except the head, are stored as each inflated view's tag so
	 * getView can rebind without calling findViewById again.
	 */
	class BuildingHuxing {
		TextView building_huxing_label1;
		TextView building_huxing_label2;
	}

	class BuildingNews {
		TextView building_news_date;
		TextView building_news_title;
	}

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

	class LabelValue5 {
		TextView tv_value;
	}

}
