// Stand-in for Fetch2: posts a notification per download of a Fetch client (progress, pause / resume
// / cancel actions) and a summary per group. Subclasses adjust the builders.
package com.tonyodev.fetch2;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class DefaultFetchNotificationManager {
    private static final String CHANNEL_ID = "fetch_notification_channel";
    private static final String GROUP_TAG = "com.tonyodev.fetch2.group";
    private final Context context;
    private final String actionName;
    private final NotificationManager manager;
    private final Map<Integer, DownloadNotification> shown = new LinkedHashMap<>();

    public DefaultFetchNotificationManager(Context context) {
        this.context = context.getApplicationContext();
        actionName = "com.tonyodev.fetch2.NOTIFICATION_ACTION." + this.context.getPackageName();
        manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_DEFAULT));
        }
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Here the client is asked for without a namespace; the real abstract method takes
                // the download's namespace.
                Fetch fetch = getFetchInstanceForNamespace();
                int id = intent.getIntExtra("id", -1);
                String action = intent.getStringExtra("action");
                if (fetch == null) return;
                if ("Pause".equals(action)) fetch.pause(id);
                else if ("Resume".equals(action)) fetch.resume(id);
                else if ("Cancel".equals(action)) fetch.remove(id);
            }
        }, new IntentFilter(actionName));
    }

    /** The client whose downloads the notification actions pause, resume and cancel. */
    public abstract Fetch getFetchInstanceForNamespace();

    public void updateNotification(NotificationCompat.Builder builder, DownloadNotification notification, Context context) {
        Status status = notification.getStatus();
        boolean active = notification.isActive();
        int progress = notification.getProgress();
        // The text is the percent or the lowercase status name here; the real manager shows the
        // time left while downloading.
        builder.setSmallIcon(active ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
                .setContentTitle(notification.getTitle())
                .setContentText(active && progress >= 0 ? progress + "%" : status.name().toLowerCase())
                .setOngoing(active).setAutoCancel(!active).setOnlyAlertOnce(true)
                .setGroup(String.valueOf(notification.getGroupId()));
        if (active) builder.setProgress(100, Math.max(0, progress), progress < 0);
        if (active || status == Status.PAUSED) addAction(builder, notification, active ? "Pause" : "Resume");
        if (status != Status.COMPLETED) addAction(builder, notification, "Cancel");
    }

    /** Fills the summary of a group's notifications; returns whether it is shown. */
    public boolean updateGroupSummaryNotification(int groupId, NotificationCompat.Builder builder,
                                                  List<? extends DownloadNotification> notifications, Context context) {
        boolean active = false;
        for (DownloadNotification notification : notifications) active |= notification.isActive();
        builder.setSmallIcon(active ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
                .setContentTitle(notifications.size() + " downloads")
                .setOngoing(active).setOnlyAlertOnce(true).setGroup(String.valueOf(groupId)).setGroupSummary(true);
        return notifications.size() > 1;
    }

    private void addAction(NotificationCompat.Builder builder, DownloadNotification notification, String action) {
        int id = notification.getNotificationId();
        Intent intent = new Intent(actionName).setPackage(context.getPackageName()).putExtra("id", id).putExtra("action", action);
        builder.addAction(0, action, PendingIntent.getBroadcast(context, id * 31 + action.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /** Called by the client on the main thread for each change of a download. */
    void postDownloadUpdate(Download download) {
        DownloadNotification notification = new DownloadNotification(download);
        int id = notification.getNotificationId();
        Status status = download.getStatus();
        if (status == Status.REMOVED || status == Status.DELETED || status == Status.CANCELLED) {
            shown.remove(id);
            manager.cancel(id);
        } else {
            shown.put(id, notification);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
            updateNotification(builder, notification, context);
            manager.notify(id, builder.build());
        }
        List<DownloadNotification> group = new ArrayList<>();
        for (DownloadNotification each : shown.values()) {
            if (each.getGroupId() == download.getGroup()) group.add(each);
        }
        NotificationCompat.Builder summary = new NotificationCompat.Builder(context, CHANNEL_ID);
        if (updateGroupSummaryNotification(download.getGroup(), summary, group, context)) {
            manager.notify(GROUP_TAG, download.getGroup(), summary.build());
        } else {
            manager.cancel(GROUP_TAG, download.getGroup());
        }
    }
}
