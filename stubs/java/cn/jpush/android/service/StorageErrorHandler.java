/*
 * Stand-in for the JPush SDK's storage error handler (cn.jpush.android.service): when there is
 * no external storage to download into, it tells the user on the main thread and stops
 * DownloadService.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

public class StorageErrorHandler extends Handler {
	private DownloadService service;
	private Context context;

	public StorageErrorHandler(DownloadService service, Context context) {
		super(Looper.getMainLooper());
		this.service = service;
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		Toast.makeText(context, "没有SD卡，无法下载", Toast.LENGTH_SHORT).show();
		service.stopSelf();
	}
}
