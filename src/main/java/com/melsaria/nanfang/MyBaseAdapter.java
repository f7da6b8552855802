/*
 * Base list adapter over a JSONArray of row objects that subclasses assign. Rows are drawn by
 * getContentView, addRows appends to the array and refreshes the list, and changing the editing
 * flag also redraws it.
 */
package com.melsaria.nanfang;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MyBaseAdapter extends BaseAdapter {
	protected Activity activity;
	protected JSONArray array;
	protected boolean editing;
	public boolean isEditing() {
		return editing;
	}
	public void setEditing(boolean isediting) {
		editing = isediting;
		this.notifyDataSetChanged();
	}
	public JSONArray getJSONArray() {
		return array;
	}
	public MyBaseAdapter() {
		super();
	}
	@Override
	public int getCount() {
		return array.length();
	}
	/**
	 * Returns null for a position past the end, or for a row that is not a JSONObject.
	 */
	@Override
	public Object getItem(int position) {
		JSONObject object = null;
		try {
			if(position < array.length())
				object = array.getJSONObject(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
	@Override
	public long getItemId(int position) {
		long i = 0;
		if(array != null && array.length() > 0) {
			if(position < array.length())
				i =  position;
			else
				i = -1;
		} else
			i = -100;
		return i;
	}
	/**
	 * A null or empty newArrays only triggers the refresh.
	 */
	public void addRows(JSONArray newArrays) {
		if(newArrays != null && newArrays.length() > 0) {
			for(int j = 0; j < newArrays.length(); j++){
				try {
					array.put(newArrays.get(j));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} 
		this.notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getContentView(position, convertView, parent);
	}
	public abstract View getContentView(int position, View convertView, ViewGroup parent);
}
