/*
 * Turns a list of row descriptions from a config file into the rows of a house detail list,
 * filling each row from one JSON record. Each description is a map with 'type', 'key' and 'title'.
 * The constructor first drops descriptions whose data is empty, then getItemViewType maps the
 * remaining type strings to seven view types. getView inflates a layout per view type on first use
 * and binds the photo banner and price rows at that point. It binds the four label-value row kinds
 * on every call through holders kept in the view tag.
 */
package com.melsaria.nanfang.activity.fangyuan;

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
import com.melsaria.utils.HtmlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FangyuanDetailAdapter extends BaseAdapter {
	private List<Map<String, String>> configs;
	private Activity activity;
	private JSONObject data;

	/**
	 * View type ids run from 0 to 6; getViewTypeCount returns 7, so every id must stay below that.
	 */
	private static final int TYPE_HEAD = 0;
	private static final int TYPE_LV1 = 1;
	private static final int TYPE_LV2 = 2;
	private static final int TYPE_LV3 = 3;
	private static final int TYPE_LV4 = 4;
	private static final int TYPE_LINE = 5;
	private static final int TYPE_PRICE = 6;

	public FangyuanDetailAdapter(Activity activity,
			List<Map<String, String>> configs, JSONObject data) {
		this.activity = activity;
		this.data = data;
		this.configs = this.hideEmptyConfig(configs);
	}

	/**
	 * True only when the record has the key and its value, read as a string, is non-empty.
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
	 * Builds a new list and keeps the input order. 'head' survives only with a non-empty
	 * AllHousePhoto array; 'value', 'value3' and 'value4' survive only when canAdd(key); 'line'
	 * and 'price' always survive; any other type is dropped.
	 */
	private List<Map<String, String>> hideEmptyConfig(
			List<Map<String, String>> xconfigs) {
		List<Map<String, String>> newConfigs = new ArrayList<Map<String, String>>();

		for (Map<String, String> map : xconfigs) {
			String type = map.get("type");

			if ("head".equals(type)) {// 处理轮播
				try {
					JSONArray array = data.getJSONArray("AllHousePhoto");
					if (array != null && array.length() > 0) {
						newConfigs.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				continue;
			}

			if ("value".equals(type) || "value3".equals(type)
					|| "value4".equals(type)) {
				String key = map.get("key");

				if (this.canAdd(key)) {
					newConfigs.add(map);
				}
			} else if ("value2".equals(type)) {
				String key = map.get("key");
				// A 'value2' key must be exactly two comma-separated names, and the row is kept
				// when either has data. For example, 'A,B' with A empty and B '3' is kept, and A's
				// value shows blank.
				String[] keys = key.split(",");
				if (keys.length == 2) {
					if (this.canAdd(keys[0]) || this.canAdd(keys[1])) {
						newConfigs.add(map);
					}
				}
			} else if ("line".equals(type) || "price".equals(type)) {
				newConfigs.add(map);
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
		Map<String, String> currentMap = configs.get(position);

		String type = currentMap.get("type");

		// Unknown types fall back to TYPE_HEAD, but hideEmptyConfig has already removed them.
		int typeTag = TYPE_HEAD;
		if ("head".equals(type)) {// 轮播
			typeTag = TYPE_HEAD;
		} else if ("value".equals(type)) {
			typeTag = TYPE_LV1;
		} else if ("value2".equals(type)) {
			typeTag = TYPE_LV2;
		} else if ("value3".equals(type)) {
			typeTag = TYPE_LV3;
		} else if ("value4".equals(type)) {
			typeTag = TYPE_LV4;
		} else if ("line".equals(type)) {// 分割线
			typeTag = TYPE_LINE;
		} else if ("price".equals(type)) {// 价格
			typeTag = TYPE_PRICE;
		}

		return typeTag;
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

		int type = this.getItemViewType(position);
		Map<String, String> map = configs.get(position);
		// bn holds the row's holder. It is created below for new label-value rows and taken from
		// the tag for recycled ones; banner, price and line rows have no holder.
		Object bn = null;
		// ListView only hands back a convertView of the same view type, so the cast of its tag
		// below matches the type.
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			switch (type) {
			case TYPE_PRICE:
				TextView tv_label, tv_value, tv_position;
				convertView = inflater.inflate(R.layout.fangyuan_price_row,
						null);

				tv_label = (TextView) convertView.findViewById(R.id.tv_label);
				tv_value = (TextView) convertView.findViewById(R.id.tv_value);
				tv_position = (TextView) convertView
						.findViewById(R.id.tv_position);

				// The price row is filled once here, on creation, because it carries no holder for
				// the second switch.
				String title = "" + map.get("title") + "：";
				String key = map.get("key");

				tv_label.setText(title);

				try {
					tv_value.setText(data.getString(key));
					String diduan = data.getString("Diduan");
					String district = data.getString("District");
					// Shows '[District·Diduan]', or '[District]' when Diduan is empty. A missing
					// District or Diduan throws and leaves the position text unset.
					if (diduan != null && !diduan.equals("")) {
						tv_position.setText("[" + district + "·" + diduan + "]");
					} else {
						tv_position.setText("[" + district + "]");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case TYPE_LV1:
				convertView = inflater.inflate(R.layout.label_value_row1, null);

				LabelValue1 lv1 = new LabelValue1();
				lv1.tv_label = (TextView) convertView
						.findViewById(R.id.tv_label);
				lv1.tv_value = (TextView) convertView
						.findViewById(R.id.tv_value);

				bn = lv1;
				convertView.setTag(bn);
				break;
			case TYPE_LV2:
				convertView = inflater.inflate(R.layout.label_value_row2, null);

				LabelValue2 lv2 = new LabelValue2();
				lv2.tv_label1 = (TextView) convertView
						.findViewById(R.id.tv_label1);
				lv2.tv_value1 = (TextView) convertView
						.findViewById(R.id.tv_value1);
				lv2.tv_label2 = (TextView) convertView
						.findViewById(R.id.tv_label2);
				lv2.tv_value2 = (TextView) convertView
						.findViewById(R.id.tv_value2);

				bn = lv2;
				convertView.setTag(bn);
				break;
			case TYPE_LV3:
				convertView = inflater.inflate(R.layout.label_value_row3, null);

				LabelValue3 lv3 = new LabelValue3();
				lv3.tv_label = (TextView) convertView
						.findViewById(R.id.tv_label);
				lv3.tv_value = (TextView) convertView
						.findViewById(R.id.tv_value);

				bn = lv3;
				convertView.setTag(bn);
				break;
			case TYPE_LV4:
				convertView = inflater.inflate(R.layout.label_value_row4, null);

				LabelValue4 lv4 = new LabelValue4();
				lv4.tv_value = (TextView) convertView
						.findViewById(R.id.tv_value);

				bn = lv4;
				convertView.setTag(bn);
				break;
			case TYPE_HEAD:
				convertView = inflater.inflate(R.layout.news_banner, null);
				ViewPager viewPager = (ViewPager) convertView.findViewById(R.id.banner_viewPager);
				// The banner's height is fixed at 200 dp converted to pixels for this screen.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, DipUtils.dip2px(activity, 200.0F));
				viewPager.setLayoutParams(params);
				
				try {
					JSONArray array = data.getJSONArray("AllHousePhoto");
					viewPager.setAdapter(new ImageViewerAdapter(activity, array));
					// The page listener gets the same photo array and the row view.
					viewPager.setOnPageChangeListener(new BannerPageChangeListener(activity, data.getJSONArray("AllHousePhoto"), convertView));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			case TYPE_LINE:
				convertView = inflater.inflate(R.layout.label_value_line, null);
				break;
			}
		} else {
			bn = convertView.getTag();
		}

		// Runs for new and recycled rows alike, so label-value rows always show the current
		// position's data.
		switch (type) {
		case TYPE_LV1:
			LabelValue1 lv1 = (LabelValue1) bn;
			String key = map.get("key");
			String title = "" + map.get("title") + "：";

			try {
				lv1.tv_label.setText(title);
				lv1.tv_value.setText(data.getString(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case TYPE_LV2:
			LabelValue2 lv2 = (LabelValue2) bn;

			String key2 = map.get("key");
			String title2 = map.get("title");

			// The title must hold at least two comma-separated parts, because titles[1] is read
			// without a length check. Missing keys show as empty text.
			String[] titles = title2.split(",");
			String[] keys = key2.split(",");

			try {
				lv2.tv_label1.setText(titles[0] + "：");
				lv2.tv_value1.setText(data.has(keys[0]) ? data.getString(keys[0]) : "");
				lv2.tv_label2.setText(titles[1] + "：");
				lv2.tv_value2.setText(data.has(keys[1]) ? data.getString(keys[1]) : "");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		case TYPE_LV3:
			LabelValue3 lv3 = (LabelValue3) bn;

			String key3 = map.get("key");
			String title3 = "" + map.get("title") + "：";

			try {
				lv3.tv_label.setText(title3);
				// Only 'value3' rows pass their value through HtmlUtils.Html2Text before display.
				lv3.tv_value.setText(HtmlUtils.Html2Text(data.getString(key3)));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		case TYPE_LV4:
			LabelValue4 lv4 = (LabelValue4) bn;
			String key4 = map.get("key");

			try {
				// 'value4' rows show the value alone, with no label.
				lv4.tv_value.setText(data.getString(key4));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		}
		return convertView;
	}

	/**
	 * Holders cache a row's text views so that binding skips findViewById. LabelValue2 carries two
	 * label-value pairs, and LabelValue4 carries only a value.
	 */
	class LabelValue1 {
		TextView tv_label;
		TextView tv_value;
	}

	class LabelValue2 {
		TextView tv_label1;
		TextView tv_value1;
		TextView tv_label2;
		TextView tv_value2;
	}

	class LabelValue3 {
		TextView tv_label;
		TextView tv_value;
	}

	class LabelValue4 {
		TextView tv_value;
	}
}
