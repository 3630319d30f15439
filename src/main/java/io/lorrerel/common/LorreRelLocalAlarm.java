package io.lorrerel.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Schedules and cancels local pushes with AlarmManager. Each push gets its own id, which is both
 * the PendingIntent request code and the notification id, so cancel finds the same alarm.
 */
public class LorreRelLocalAlarm {
    static final String EXTRA_ID = "lorrerel_local_push_id";
    static final String EXTRA_TITLE = "lorrerel_local_push_title";
    static final String EXTRA_MESSAGE = "lorrerel_local_push_message";

    /**
     * -1 until registerRelativeTime schedules something.
     */
    private int id = -1;

    /**
     * Sets an alarm that fires after the time left until the builder's date, measured on the
     * elapsed-realtime clock. A date that could not be read or is not in the future schedules
     * nothing.
     */
    public void registerRelativeTime(LorreRelLocalPushBuilder _builder) {
        // An unread date leaves time at 0, which makes the delay hugely negative, so it is ignored
        // here too.
        long delay = _builder.getTime() - System.currentTimeMillis();
        if (delay <= 0) {
            LorreRelLog.w("local push date is wrong or already past. so ignored.");
            return;
        }

        Context context = _builder.getContext();
        // The counter is kept across launches so a new id never matches a pending alarm.
        id = (int) (LorreRelSharedPref.get(context, "name_gamepotdevice", "key_local_push_id", 0L) % Integer.MAX_VALUE) + 1;
        // Ids run from 1 to Integer.MAX_VALUE and then wrap: 41 stored gives 42, and
        // Integer.MAX_VALUE stored gives 1.
        LorreRelSharedPref.set(context, "name_gamepotdevice", "key_local_push_id", (long) id);

        Intent intent = new Intent(context, LorreRelLocalReceiver.class);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_TITLE, _builder.getTitle());
        intent.putExtra(EXTRA_MESSAGE, _builder.getMessage());
        // A separate request code per id keeps FLAG_UPDATE_CURRENT from overwriting another push's
        // extras. FLAG_IMMUTABLE is required from Android 12.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The elapsed-realtime clock ignores changes to the wall clock, so resetting the device
        // time does not move the alarm. set() may fire late, because the system batches inexact
        // alarms.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pendingIntent);
        LorreRelLog.d("local push registered - " + id + ", after " + delay + "ms");
    }

    public int getId() {
        return id;
    }

    /**
     * Removes the alarm set for this id with the given receiver class. An id with no alarm is
     * ignored.
     */
    public void cancel(Activity _activity, int _id, Class<?> _cls) {
        Intent intent = new Intent(_activity, _cls);
        // A match needs the same receiver class and request code, since extras are ignored. Pass
        // LorreRelLocalReceiver.class to find an alarm from registerRelativeTime.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(_activity, _id, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent == null) {
            LorreRelLog.w("local push not found - " + _id);
            return;
        }

        AlarmManager alarmManager = (AlarmManager) _activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // Cancelling the PendingIntent too makes a second cancel for this id find nothing.
        pendingIntent.cancel();
        LorreRelLog.d("local push canceled - " + _id);
    }
}
