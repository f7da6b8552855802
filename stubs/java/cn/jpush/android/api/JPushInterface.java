/*
 * Stand-in for the JPush SDK's JPushInterface (cn.jpush.android.api): the JPush push service is
 * not rebuilt here (the app polls for messages in its own TaskService), so registering does nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	/**
	 * This body is empty, whereas the JPush SDK's init starts its push service.
	 */
	public static void init(Context context) {
	}
}
