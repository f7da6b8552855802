/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics): analytics is a service not
 * rebuilt here, so page visits are recorded nowhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
