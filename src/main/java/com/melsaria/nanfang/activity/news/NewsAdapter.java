/*
 * Lists news items, drawing an entry that is itself a JSONArray as a swipeable image banner and
 * every other entry as a news row with icon, title and intro. In editing mode each news row shows
 * a delete button whose tag carries the entry's KeyId; tapping it removes that favorite through
 * FavoriteDAO and reloads the whole list from it.
 */
package com.melsaria.nanfang.activity.news;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melsaria.nanfang.MyBaseAdapter;
import com.melsaria.nanfang.R;
import com.melsaria.nanfang.activity.imageviewer.ImageViewerAdapter;
import com.melsaria.nanfang.dao.FavoriteDAO;
import com.raptureinvenice.webimageview.image.WebImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsAdapter extends MyBaseAdapter implements View.OnClickListener {
	private final static int TYPE_NEWS = 0;
	private final static int TYPE_BANNER = 1;

	public NewsAdapter(Activity act, JSONArray arr) {
		this.activity = act;
		this.array = arr;
	}

	@Override
	public int getViewTypeCount() {
		Object obj = null;
		try {
			// Only the first entry decides the count: a JSONArray there gives two types and
			// anything else gives one. An empty array makes get(0) throw, which is caught and
			// yields 1.
			obj = array.get(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (obj != null && obj instanceof JSONArray) {
			return 2;
		} else {
			return 1;
		}
	}

	public int getItemViewType(int position) {
		Object obj = null;
		try {
			obj = array.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Type is chosen by the entry's class alone, so any JSONArray entry becomes a banner
		// wherever it sits.
		if (obj != null && obj instanceof JSONArray) {
			return TYPE_BANNER;
		} else {
			return TYPE_NEWS;
		}
	}

	@Override
	public View getContentView(int position, View conertView, ViewGroup parent) {
		ViewHolder holder = null;
		int type = getItemViewType(position);
		if (conertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			if (type == TYPE_NEWS) {
				conertView = inflater.inflate(R.layout.news_row, null);
				holder = new ViewHolder();
				holder.iconView = (WebImageView) conertView.findViewById(R.id.img_icon);
				holder.iconView.setBorderColor(Color.GRAY);
				holder.iconView.setBorderWidth(1);
				holder.tv_text = (TextView) conertView.findViewById(R.id.tv_text);
				holder.tv_count = (TextView) conertView.findViewById(R.id.tv_count);
				holder.btn_del = (Button) conertView.findViewById(R.id.btn_del);
				holder.btn_del.setOnClickListener(this);
				conertView.setTag(holder);
			} else {
				// Banner views get their pager adapter and page listener only when first inflated;
				// a recycled banner view is returned as it is and carries no ViewHolder.
				conertView = inflater.inflate(R.layout.news_banner, null);
				ViewPager viewPager = (ViewPager) conertView.findViewById(R.id.banner_viewPager);
				try {
					viewPager.setAdapter(new ImageViewerAdapter(activity, (JSONArray) array.get(position)));
					viewPager.setOnPageChangeListener(new BannerPageChangeListener(activity, (JSONArray) array.get(position), conertView));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			if (type == TYPE_NEWS) {
				holder = (ViewHolder) conertView.getTag();
			}
		}
		if (type == TYPE_NEWS) {
			JSONObject object = (JSONObject) getItem(position);
			try {
				if (isEditing()) {
					holder.btn_del.setVisibility(View.VISIBLE);
					// The tag is the favorite's KeyId rather than the row position, so onClick can
					// delete without looking the row up.
					holder.btn_del.setTag(object.getInt("KeyId"));
				} else {
					holder.btn_del.setVisibility(View.GONE);
				}
				// newsId caches the NewsID last bound to this view, so the image, title and intro
				// are reset only when a recycled view shows a different item.
				if (object.getInt("NewsID") != holder.newsId) {
					holder.newsId = object.getInt("NewsID");
					holder.iconView.setImageWithURL(activity, object.optString("Img"));
					holder.tv_text.setText(object.optString("NewsTitle"));
					holder.tv_count.setText(object.optString("Intro"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return conertView;
	}

	@Override
	public void onClick(View sender) {
		final int keyId = (Integer) sender.getTag();

		FavoriteDAO favoriteDAO = FavoriteDAO.getInstance(activity);
		// The favorite is removed first, then the full news favorite list is queried again; if
		// that query throws, the previous array stays in place.
		favoriteDAO.deleteFavByKeyId(keyId, FavoriteDAO.TYPE_NEWS);
		try {
			array = favoriteDAO.queryAllFav(FavoriteDAO.TYPE_NEWS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();

	}

	class ViewHolder {
		int newsId;
		WebImageView iconView;
		TextView tv_text, tv_count;
		Button btn_del;
	}
}
