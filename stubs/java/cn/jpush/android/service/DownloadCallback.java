/*
 * Stand-in for the JPush SDK's download callback (cn.jpush.android.service): carries the
 * worker's progress to the service's progress notification and its result to the service.
 */
package cn.jpush.android.service;

import cn.jpush.android.data.DownloadTask;

public class DownloadCallback {
	private DownloadService service;
	private boolean noProgress;
	private int notificationId;

	public DownloadCallback(DownloadService service, boolean noProgress, int notificationId) {
		this.service = service;
		this.noProgress = noProgress;
		this.notificationId = notificationId;
	}

	void onProgress(long downloaded, long total) {
		if (!noProgress)
			service.updateProgressNotification(service.currentTask, notificationId, downloaded, total);
	}

	// a task cut off by the network stays pending, to be started again
	void onResult(int result) {
		DownloadTask task = service.currentTask;
		task.needRestart = result == DownloadRunnable.RESULT_INTERRUPTED;
		if (!task.needRestart)
			DownloadService.pendingTasks.remove(task);
		if (result == DownloadRunnable.RESULT_DONE) {
			service.notificationManager.cancel(notificationId);
			DownloadService.onDownloadFinished(service, task);
		} else {
			DownloadService.showDownloadResultNotification(service, notificationId, task, result);
		}
	}
}
