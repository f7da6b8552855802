/*
 * Stand-in for the JPush SDK's download worker (cn.jpush.android.service). DownloadService only
 * constructs it, on its worker thread, so the constructor does the whole download: the task's
 * URL into the task's file path, or else into a file in external storage, with the progress
 * reported to the callback at most once per interval (ms) and at the end, then the result.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import cn.jpush.android.data.DownloadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRunnable {
	static final int RESULT_DONE = 0;
	static final int RESULT_INTERRUPTED = 1;
	static final int RESULT_REFUSED = 2;
	static final int RESULT_UNWRITABLE = 3;

	public DownloadRunnable(Context context, DownloadTask task, Bundle bundle, DownloadCallback callback, int interval) {
		String path = task.getFilePath();
		if (TextUtils.isEmpty(path))
			path = new File(Environment.getExternalStorageDirectory(), task.messageId + (task.isApkTask() ? ".apk" : ".html")).getPath();
		File file = new File(path);
		FileOutputStream out;
		try {
			out = new FileOutputStream(file);
		} catch (IOException e) {
			callback.onResult(RESULT_UNWRITABLE);
			return;
		}
		int result = RESULT_INTERRUPTED;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(task.url).openConnection();
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				long total = connection.getContentLength();
				InputStream in = connection.getInputStream();
				byte[] buffer = new byte[8192];
				long downloaded = 0;
				long reported = 0;
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					downloaded += count;
					if (System.currentTimeMillis() - reported >= interval) {
						reported = System.currentTimeMillis();
						callback.onProgress(downloaded, total);
					}
				}
				in.close();
				if (total < 0 || downloaded == total) {
					callback.onProgress(downloaded, total);
					result = RESULT_DONE;
				}
			} else {
				result = RESULT_REFUSED;
			}
			connection.disconnect();
		} catch (IOException e) {
		}
		try {
			out.close();
		} catch (IOException e) {
			result = RESULT_UNWRITABLE;
		}
		if (result == RESULT_DONE)
			task.filePath = path;
		else
			file.delete();
		callback.onResult(result);
	}

	// a cut-off or refused download may be tried again
	public static boolean isRetryable(int result) {
		return result == RESULT_INTERRUPTED || result == RESULT_REFUSED;
	}
}
