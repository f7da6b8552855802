/*
 * Stand-in for the JPush SDK's download statistics (cn.jpush.android.data): the JPush server
 * they are reported to is not rebuilt here, so the report goes nowhere.
 */
package cn.jpush.android.data;

import android.content.Context;

public class DownloadStats {
	public static void report(Context context, String messageId, String packageName, String source) {
	}
}
