// Stand-in for Fetch2: posts a notification per download of a Fetch client (progress, pause /
// resume / retry / cancel actions) and a summary per group. Subclasses adjust the builders.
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
    private static final String EXTRA_ID = "com.tonyodev.fetch2.extra.DOWNLOAD_ID";
    private static final String EXTRA_ACTION = "com.tonyodev.fetch2.extra.ACTION";
    private static final String GROUP_TAG = "com.tonyodev.fetch2.group";
    private static final int PAUSE = 0, RESUME = 1, RETRY = 2, CANCEL = 3;

    private final Context context;
    private final String actionName;
    private final NotificationManager manager;
    private final Map<Integer, DownloadNotification> shown = new LinkedHashMap<>();

    public DefaultFetchNotificationManager(Context context) {
        this.context = context.getApplicationContext();
        actionName = "com.tonyodev.fetch2.action.NOTIFICATION_ACTION." + this.context.getPackageName();
        manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Downloads", NotificationManager.IMPORTANCE_DEFAULT));
        }
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Fetch fetch = getFetchInstanceForNamespace();
                int id = intent.getIntExtra(EXTRA_ID, -1);
                if (fetch == null) return;
                switch (intent.getIntExtra(EXTRA_ACTION, -1)) {
                    case PAUSE: fetch.pause(id); break;
                    case RESUME: fetch.resume(id); break;
                    case RETRY: fetch.retry(id); break;
                    case CANCEL: fetch.remove(id); break;
                }
            }
        }, new IntentFilter(actionName));
    }

    /** The client whose downloads the notification actions act on. */
    public abstract Fetch getFetchInstanceForNamespace();

    public void updateNotification(NotificationCompat.Builder builder, DownloadNotification notification, Context context) {
        Status status = notification.getStatus();
        boolean active = notification.isActive();
        builder.setSmallIcon(active ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
                .setContentTitle(notification.getTitle())
                .setContentText(status == Status.DOWNLOADING && notification.getProgress() >= 0
                        ? notification.getProgress() + "%" : status.name().toLowerCase())
                .setOngoing(active)
                .setAutoCancel(!active)
                .setOnlyAlertOnce(true)
                .setGroup(String.valueOf(notification.getGroupId()));
        if (active) {
            builder.setProgress(100, Math.max(0, notification.getProgress()), notification.getProgress() < 0);
            builder.addAction(0, "Pause", action(notification, PAUSE));
        } else if (status == Status.PAUSED) {
            builder.addAction(0, "Resume", action(notification, RESUME));
        } else if (status == Status.FAILED) {
            builder.addAction(0, "Retry", action(notification, RETRY));
        }
        if (status != Status.COMPLETED) builder.addAction(0, "Cancel", action(notification, CANCEL));
    }

    /** Fills the summary of a group's notifications; returns whether it is to be shown. */
    public boolean updateGroupSummaryNotification(int groupId, NotificationCompat.Builder builder,
                                                  List<? extends DownloadNotification> notifications, Context context) {
        boolean active = false;
        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
        for (DownloadNotification notification : notifications) {
            active |= notification.isActive();
            style.addLine(notification.getTitle());
        }
        builder.setSmallIcon(active ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done)
                .setContentTitle(notifications.size() + " downloads")
                .setStyle(style)
                .setOngoing(active)
                .setGroup(String.valueOf(groupId))
                .setGroupSummary(true);
        return notifications.size() > 1;
    }

    private PendingIntent action(DownloadNotification notification, int action) {
        Intent intent = new Intent(actionName).setPackage(context.getPackageName())
                .putExtra(EXTRA_ID, notification.getNotificationId())
                .putExtra(EXTRA_ACTION, action);
        return PendingIntent.getBroadcast(context, notification.getNotificationId() * 4 + action, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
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
