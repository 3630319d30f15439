/*
 * Runs once for each fired alarm: it reads the extras LorreRelLocalAlarm wrote, builds a
 * notification (with a channel on Android 8 and later) and posts it.
 */
package io.lorrerel.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives the alarms of LorreRelLocalAlarm and posts each as a notification with the SDK's small
 * icon, under the alarm's id.
 */
public class LorreRelLocalReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "lorrerel_local_push";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id extra gives 0, which lies outside the alarm counter's values of 1 and up.
        int id = intent.getIntExtra(LorreRelLocalAlarm.EXTRA_ID, 0);
        String title = intent.getStringExtra(LorreRelLocalAlarm.EXTRA_TITLE);
        String message = intent.getStringExtra(LorreRelLocalAlarm.EXTRA_MESSAGE);
        LorreRelLog.d("local push received - " + id + ", " + title);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android 8 a notification needs a channel; the app's name names it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists adds no new channel, so doing this on
            // every alarm only refreshes the channel's name.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(io.fenrovik.resources.R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(io.fenrovik.resources.R.drawable.ic_stat_lorrerel_small)
                .setContentTitle(title)
                .setContentText(message);

        // A notification already shown with the same id is replaced; distinct alarm ids let
        // separate pushes stand side by side.
        notificationManager.notify(id, builder.build());
    }
}
