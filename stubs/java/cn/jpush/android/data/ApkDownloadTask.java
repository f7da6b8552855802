/*
 * Stand-in for the JPush SDK's package download task (cn.jpush.android.data): an APK to fetch,
 * the package it holds, and what to do once it is downloaded.
 */
package cn.jpush.android.data;

public class ApkDownloadTask extends DownloadTask {
	public boolean hasSource;
	public String source;
	public String packageName;
	// the package (and version code) that counts as already installed
	public String verifyPackage;
	public int verifyVersion;
	public boolean showNotification;
	public boolean openAfterDownload;

	@Override
	public boolean isApkTask() {
		return true;
	}
}
