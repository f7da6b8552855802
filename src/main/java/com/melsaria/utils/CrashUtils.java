/*
 * Saves and reads string values by key in the private SharedPreferences file PREFS_NAME;
 * getSaveValue reads back what setSaveValue_Crash wrote.
 */
package com.melsaria.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CrashUtils {
	public static final String PREFS_NAME = "crash-nanfang";

	public void setSaveValue_Crash(String sKey, String sValue, Context context) {

		SharedPreferences setting = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString(sKey, sValue);
		editor.commit();

	}

	public String getSaveValue(String sKey, Context context) {
		String sValue = "";
		try {
			SharedPreferences setting;
			setting = context.getSharedPreferences(PREFS_NAME,
					Context.MODE_PRIVATE);

			// A missing key, or any exception, leaves the empty string as the result.
			sValue = setting.getString(sKey, "");

		} catch (Exception e) {

		}
		return sValue;
	}
}
