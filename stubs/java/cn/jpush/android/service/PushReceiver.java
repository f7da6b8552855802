/*
 * Stand-in for the JPush SDK's receiver (cn.jpush.android.service), in the part DownloadService
 * uses: a tap on the "downloaded" notification of a package not yet installed opens the package
 * to install it.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.data.DownloadTask;
import cn.jpush.android.util.PermissionUtils;

public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (DownloadService.STRINGS[11].equals(intent.getAction())) {
			DownloadTask task = (DownloadTask) intent.getSerializableExtra(DownloadService.STRINGS[13]);
			if (task != null)
				PermissionUtils.openFile(context, task.getFilePath());
		}
	}
}
