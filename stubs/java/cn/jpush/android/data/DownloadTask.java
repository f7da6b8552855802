/*
 * Stand-in for the JPush SDK's download task (cn.jpush.android.data): what a push message asks
 * DownloadService to fetch. A plain task is a rich page; ApkDownloadTask is a package.
 */
package cn.jpush.android.data;

import java.io.Serializable;

public class DownloadTask implements Serializable {
	public String messageId;
	public String title;
	public String notificationContent;
	public String url;
	public String filePath;
	public boolean autoOpen;
	public boolean needRestart;
	public int retryState;
	public boolean cancelled;
	public boolean reportOnStart;

	// tapping the "downloaded" notification opens what was fetched
	public boolean isAutoOpen() {
		return autoOpen;
	}

	public boolean isApkTask() {
		return false;
	}

	public boolean isRichTask() {
		return !isApkTask();
	}

	// where the file is (or is to be) saved; empty: a file in external storage
	public String getFilePath() {
		return filePath;
	}
}
