/*
 * Stand-in for the JPush SDK's service entry points (cn.jpush.android.service): starting a
 * download again, and reporting a message's action to the JPush server, which is not rebuilt
 * here, so that report goes nowhere.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.data.DownloadTask;

public class ServiceInterface {
	public static void restartDownload(Context context, DownloadTask task) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.putExtra(DownloadService.STRINGS[13], task);
		context.startService(intent);
	}

	public static void reportAction(String messageId, int action, Context context) {
	}
}
