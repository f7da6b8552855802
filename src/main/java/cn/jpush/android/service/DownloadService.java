/*
 * Downloads a file for each push task that reaches this service, shows its progress and result as
 * notifications, and acts on the finished file. onHandleIntent runs on the IntentService worker
 * thread. It checks storage, records the task in the shared static queue, checks any APK against
 * PackageVerifier, and hands the work to DownloadRunnable with a DownloadCallback. The static
 * helpers show the failure notice or the finished-file handling for a task. flushPendingTasks
 * restarts queued tasks that are flagged for a restart. Notification layout IDs are looked up once
 * in onCreate and reused by every progress update.
 */
package cn.jpush.android.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.jpush.android.NotificationIcons;
import cn.jpush.android.api.NotificationHelper;
import cn.jpush.android.data.ApkDownloadTask;
import cn.jpush.android.data.DownloadStats;
import cn.jpush.android.data.DownloadTask;
import cn.jpush.android.data.PackageVerifier;
import cn.jpush.android.util.PermissionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadService extends IntentService
{
  /**
   * Decoded text used for extra keys, actions, resource names and notification messages; entries
   * are only ever read by index.
   */
  static final String[] STRINGS;
  /**
   * Static, so it is created by the first onCreate and then shared by every later service instance
   * and download.
   */
  private static Bundle sharedBundle;
  /**
   * Shared with code outside this service; a ConcurrentLinkedQueue lets it be polled and offered
   * from several threads without a lock.
   */
  public static ConcurrentLinkedQueue<DownloadTask> pendingTasks;
  Handler handler = new MessageHandler(this);
  /**
   * Receives message 0 from onHandleIntent when the external storage state check fails.
   */
  private StorageErrorHandler storageErrorHandler;
  NotificationManager notificationManager;
  /**
   * Overwritten by every intent, so it only describes the download that is being handled now.
   */
  DownloadTask currentTask;
  private RemoteViews remoteViews;
  private Notification progressNotification;
  /**
   * The view and layout IDs stay 0 unless onCreate finds the resources; a layoutId of 0 keeps
   * progress on the standard notification.
   */
  private Integer titleViewId = 0;
  private Integer iconViewId = 0;
  private Integer progressBarId = 0;
  private Integer progressTextViewId = 0;
  private Integer layoutId = 0;

  static
  {
    String[] encoded = { "\013a\027Y\037\025cYY\031\014j\025R\027\037$\015\\\005\020wC\035", "\011a\012I\027\011pYY\031\014j\025R\027\037$\026[V\026a\012N\027\034aY", "\021t\014N\036$`\026J\030\027k\030Y)\013a\013^\023\025p", "\022`", "\027e\000R\003\017", "\025k\015T\020\022g\030I\037\024j", "\021t\014N\036$`\026J\030\027k\030Y)\022g\026S", "\021t\014N\036$`\026J\030\027k\030Y)\013v\026Z\004\036w\012_\027\011", "\021t\014N\036$`\026J\030\027k\030Y)\017m\015Q\023", "\021t\014N\036$`\026J\030\027k\030Y)\025k\015T\020\022g\030I\037\024j", "买轹寵戭", "\030jWW\006\016w\021\023\027\025`\013R\037\037*\020S\002\036j\015\02384P0{?8E-t95[6m35A=b&)K!d", "买轹寵戭ｺ烂凿寰裸", "\031k\035D", "欘圬乲轀V", "买轹奈贘ｺ烂凿醴诨", "缪绘乔斐ｺ烂凿醴斍乽輆", "斛泑侤孥旱亍（乲轀奇赞", "\026k\014S\002\036`", "\021t\014N\036", "\025kYY\031\014j\025R\027\037a\035\035\020\022h\034\035\020\024vYI\036\036$\015\\\005\020>Y", "?k\016S\032\024e\035n\023\011r\020^\023" };
    // Sized for the 22 encoded entries above, so each index of STRINGS lines up with the same
    // index in encoded.
    String[] decoded = new String[22];
    // each character is XORed with a key chosen by its position modulo 5
    for (int index = 0; index < encoded.length; index++)
    {
      char[] chars = encoded[index].toCharArray();
      int position = 0;
      do
      {
        int key;
        switch (position % 5)
        {
        case 0:
          key = 0x7B;
          break;
        case 1:
          key = 0x4;
          break;
        case 2:
          key = 0x79;
          break;
        case 3:
          key = 0x3D;
          break;
        default:
          key = 0x76;
          break;
        }
        chars[position] = (char)(chars[position] ^ key);
        position++;
      }
      while (position < chars.length);
      decoded[index] = new String(chars).intern();
    }
    STRINGS = decoded;
    pendingTasks = new ConcurrentLinkedQueue<DownloadTask>();
  }

  /**
   * IntentService uses this name for its worker thread.
   */
  public DownloadService()
  {
    super(STRINGS[21]);
  }

  /**
   * Drains the queue completely first and then re-offers the kept tasks, so kept tasks keep their
   * order. Tasks flagged needRestart go to ServiceInterface.restartDownload and are not put back.
   */
  public static void flushPendingTasks(Context context)
  {
    ArrayList<DownloadTask> remainingTasks = new ArrayList<DownloadTask>();
    while (true)
    {
      DownloadTask task = pendingTasks.poll();
      if (task == null)
        break;
      if (task.needRestart)
      {
        ServiceInterface.restartDownload(context, task);
      }
      else
      {
        remainingTasks.add(task);
      }
    }
    Iterator<DownloadTask> iterator = remainingTasks.iterator();
    while (iterator.hasNext())
    {
      DownloadTask remainingTask = iterator.next();
      pendingTasks.offer(remainingTask);
    }
  }

  /**
   * The Notification object is built lazily once per service instance and then updated in place
   * under the same ID.
   */
  final void updateProgressNotification(DownloadTask task, int notificationId, long downloaded, long total)
  {
    if (this.progressNotification == null)
    {
      this.progressNotification = new Notification();
      this.progressNotification.icon = android.R.drawable.stat_sys_download;
      this.progressNotification.when = System.currentTimeMillis();
      this.progressNotification.flags = Notification.FLAG_ONGOING_EVENT;
      this.progressNotification.defaults = Notification.DEFAULT_LIGHTS;
      Intent emptyIntent = new Intent();
      PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, emptyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      this.progressNotification.contentIntent = pendingIntent;
    }
    String title = task.title;
    String text = STRINGS[14];
    // Float division avoids integer truncation: 512 of 2048 gives 25. When total is 0, 0/0 is NaN
    // and casts to 0, which is why the 0L, 0L call from onHandleIntent shows 0.
    int percent = (int)((float)downloaded / total * 100.0F);
    // The percent is only added to the text when the total size is known.
    if (total > 0L)
      text = text + percent + "";
    // The custom layout path is taken only if onCreate resolved a positive layout ID. The null
    // check covers a lookup that returned no value for the key.
    if ((this.layoutId != null) && (this.layoutId > 0))
    {
      // Title and icon are set only when the RemoteViews is first created; later calls change only
      // the percent text and the progress bar.
      if (this.remoteViews == null)
      {
        this.remoteViews = new RemoteViews(getPackageName(), this.layoutId);
        this.remoteViews.setTextViewText(this.titleViewId, title);
        this.remoteViews.setImageViewResource(this.iconViewId, NotificationIcons.iconId);
      }
      this.remoteViews.setTextViewText(this.progressTextViewId, percent + "");
      this.remoteViews.setProgressBar(this.progressBarId, 100, percent, false);
      this.progressNotification.contentView = this.remoteViews;
      this.notificationManager.notify(notificationId, this.progressNotification);
      return;
    }
    // Fallback when there is no custom layout: the standard title and text layout built by
    // setLatestEventInfo.
    Intent emptyIntent = new Intent();
    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, emptyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    this.progressNotification.setLatestEventInfo(this, title, text, pendingIntent);
    this.notificationManager.notify(notificationId, this.progressNotification);
  }

  /**
   * An APK that fails verification gets an intent to PushReceiver carrying the task, and its text
   * depends on auto-open. Every other case uses the intent from PermissionUtils.buildIntent.
   */
  final void showDownloadedNotification(DownloadTask task, boolean verified)
  {
    boolean autoOpen = task.isAutoOpen();
    Intent intent;
    boolean toReceiver;
    if ((task.isApkTask()) && (!verified))
    {
      toReceiver = true;
      intent = new Intent();
      intent.putExtra(STRINGS[13], task);
      intent.setClass(getApplicationContext(), PushReceiver.class);
      intent.setAction(STRINGS[11]);
      if (task.isAutoOpen())
        task.notificationContent = STRINGS[12];
      else
        task.notificationContent = STRINGS[10];
    }
    else
    {
      intent = PermissionUtils.buildIntent(getApplicationContext(), task, false);
      toReceiver = false;
    }
    // The second argument is 0 here, while the progress notification in onHandleIntent uses 1.
    int notificationId = NotificationHelper.getNotificationId(task.messageId, 0);
    Notification notification = NotificationHelper.buildNotification(getApplicationContext(), notificationId, intent, task, autoOpen, toReceiver);
    if (notification != null)
      this.notificationManager.notify(notificationId, notification);
  }

  /**
   * RESULT_DONE and any code other than refused, unwritable or interrupted return without a
   * notification. Refused and unwritable are posted as insistent, and interrupted as ongoing.
   */
  static void showDownloadResultNotification(DownloadService service, int notificationId, DownloadTask task, int result)
  {
    if (result == DownloadRunnable.RESULT_DONE)
      return;
    int flags = Notification.FLAG_INSISTENT;
    String text;
    if (DownloadRunnable.RESULT_REFUSED == result)
    {
      text = STRINGS[15];
    }
    else if (DownloadRunnable.RESULT_UNWRITABLE == result)
    {
      text = STRINGS[17];
    }
    else
    {
      if (DownloadRunnable.RESULT_INTERRUPTED != result)
        return;
      text = STRINGS[16];
      flags = Notification.FLAG_ONGOING_EVENT;
    }
    String title = task.title;
    Intent intent = new Intent();
    // For a retryable result, tapping the notice starts this service again with the same task and
    // retryState set to -1, so it comes back through onHandleIntent. Otherwise the PendingIntent
    // wraps an empty intent.
    if (DownloadRunnable.isRetryable(result))
    {
      intent.setClass(service.getApplicationContext(), DownloadService.class);
      task.retryState = -1;
      intent.putExtra(STRINGS[13], task);
    }
    Notification notification = new Notification();
    notification.icon = android.R.drawable.stat_sys_download_done;
    notification.when = System.currentTimeMillis();
    notification.flags = flags;
    PendingIntent pendingIntent = PendingIntent.getService(service, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    notification.setLatestEventInfo(service.getApplicationContext(), title, text, pendingIntent);
    service.notificationManager.notify(notificationId, notification);
  }

  /**
   * Only APK and rich tasks with a non-empty file path get any handling; all other tasks are
   * ignored here.
   */
  static void onDownloadFinished(DownloadService service, DownloadTask task)
  {
    String filePath = task.getFilePath();
    if ((task.isApkTask()) && (!TextUtils.isEmpty(filePath)))
    {
      ApkDownloadTask apkTask = (ApkDownloadTask)task;
      String source = apkTask.hasSource ? apkTask.source : STRINGS[19];
      PackageInfo packageInfo = null;
      // Parse failures are swallowed, so an unreadable archive just leaves packageInfo null.
      try
      {
        packageInfo = service.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_CONFIGURATIONS);
      }
      catch (Exception exception)
      {
      }
      String archivePackageName;
      if (packageInfo != null)
        archivePackageName = packageInfo.packageName;
      else
        archivePackageName = "";
      // The name read from the archive wins. The task's own packageName is used only when the
      // archive gave none and the task has one.
      String packageName = (TextUtils.isEmpty(archivePackageName)) && (!TextUtils.isEmpty(apkTask.packageName)) ? apkTask.packageName : archivePackageName;
      DownloadStats.report(service, task.messageId, packageName, source);
      // If the verifier passes, only the verified notification is shown. If it fails, the
      // notification and the automatic open are each controlled by their own task flags.
      if (PackageVerifier.verify(apkTask.verifyPackage, apkTask.verifyVersion, service.getApplicationContext()))
      {
        service.showDownloadedNotification(task, true);
      }
      else
      {
        if (apkTask.showNotification)
          service.showDownloadedNotification(task, false);
        if (apkTask.openAfterDownload)
          PermissionUtils.openFile(service.getApplicationContext(), filePath);
      }
    }
    else if ((task.isRichTask()) && (!TextUtils.isEmpty(filePath)))
    {
      service.showDownloadedNotification(task, false);
    }
  }

  /**
   * ConcurrentLinkedQueue.size() walks the whole queue, so this costs time linear in its length.
   */
  public static boolean hasPendingTasks()
  {
    return pendingTasks.size() > 0;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    this.storageErrorHandler = new StorageErrorHandler(this, getApplicationContext());
    this.notificationManager = ((NotificationManager)getSystemService(STRINGS[5]));
    // Created once for the process and kept across service restarts because the field is static.
    if (sharedBundle == null)
      sharedBundle = new Bundle();
    try
    {
      // The resource lookup runs once per instance. If it throws, the catch below leaves the IDs
      // at 0 and progress falls back to the standard layout.
      if (this.layoutId == 0)
      {
        HashMap<String, Integer> layoutIds = NotificationHelper.getResourceIds(STRINGS[4], new String[] { STRINGS[9] });
        if (layoutIds.size() > 0)
          this.layoutId = layoutIds.get(STRINGS[9]);
        HashMap<String, Integer> viewIds = NotificationHelper.getResourceIds(STRINGS[3], new String[] { STRINGS[8], STRINGS[7], STRINGS[6], STRINGS[2] });
        if (viewIds.size() > 0)
        {
          this.titleViewId = viewIds.get(STRINGS[8]);
          this.progressBarId = viewIds.get(STRINGS[7]);
          this.iconViewId = viewIds.get(STRINGS[6]);
          this.progressTextViewId = viewIds.get(STRINGS[2]);
        }
      }
      return;
    }
    catch (Exception exception)
    {
    }
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    this.currentTask = ((DownloadTask)intent.getSerializableExtra(STRINGS[13]));
    if (this.currentTask == null)
      return;
    // When the external storage state does not match the expected entry, the handler is told and
    // the task is dropped without being queued.
    if (!Environment.getExternalStorageState().equals(STRINGS[18]))
    {
      this.storageErrorHandler.sendEmptyMessage(0);
      return;
    }
    if (this.currentTask.cancelled)
      return;
    if (this.currentTask.reportOnStart)
      ServiceInterface.reportAction(this.currentTask.messageId, 1012, this);
    // contains uses equals, so a task already in the queue is not added a second time.
    if (!pendingTasks.contains(this.currentTask))
      pendingTasks.offer(this.currentTask);
    int notificationId = NotificationHelper.getNotificationId(this.currentTask.messageId, 1);
    DownloadTask task = this.currentTask;
    boolean verified;
    if (task.isApkTask())
    {
      ApkDownloadTask apkTask = (ApkDownloadTask)task;
      if (!PackageVerifier.verify(apkTask.verifyPackage, apkTask.verifyVersion, this))
      {
        updateProgressNotification(task, notificationId, 0L, 0L);
        verified = false;
      }
      else
      {
        verified = true;
      }
    }
    else
    {
      verified = false;
    }
    // Progress is hidden for rich tasks and for APKs that already pass verification. Only
    // unverified APKs got the initial 0% progress notice above.
    boolean noProgress = (verified) || (task.isRichTask());
    // The worker thread is lowered to minimum priority for the rest of this intent.
    Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
    new DownloadRunnable(this, this.currentTask, sharedBundle, new DownloadCallback(this, noProgress, notificationId), 3000);
  }
}
