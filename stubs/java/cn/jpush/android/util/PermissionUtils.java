/*
 * Stand-in for the JPush SDK's intent helpers (cn.jpush.android.util): the intent that opens a
 * downloaded task, and opening a downloaded package to install it.
 */
package cn.jpush.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.jpush.android.data.ApkDownloadTask;
import cn.jpush.android.data.DownloadTask;

import java.io.File;

public class PermissionUtils {
	// a package task starts the installed package, a rich task shows its page
	public static Intent buildIntent(Context context, DownloadTask task, boolean newTask) {
		Intent intent;
		if (task.isApkTask()) {
			intent = context.getPackageManager().getLaunchIntentForPackage(((ApkDownloadTask) task).verifyPackage);
			if (intent == null)
				intent = new Intent();
		} else {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(task.getFilePath())), "text/html");
		}
		if (newTask)
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static void openFile(Context context, String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
