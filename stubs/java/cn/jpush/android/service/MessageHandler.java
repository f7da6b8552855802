/*
 * Stand-in for the JPush SDK's message handler of DownloadService (cn.jpush.android.service):
 * the service keeps one on the main thread; nothing in this app sends it a message.
 */
package cn.jpush.android.service;

import android.os.Handler;
import android.os.Looper;

public class MessageHandler extends Handler {
	public MessageHandler(DownloadService service) {
		super(Looper.getMainLooper());
	}
}
