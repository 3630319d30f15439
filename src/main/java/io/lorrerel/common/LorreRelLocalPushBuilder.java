package io.lorrerel.common;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Holds what a local push shows and when. Setters return this so calls can be chained, and build()
 * returns the builder itself for LorreRel.sendLocalPush.
 */
public class LorreRelLocalPushBuilder {
    private final Context context;
    private String title;
    private String message;
    /**
     * When the push is due, in milliseconds since the epoch. 0 when no date was set or it could
     * not be read; the alarm then schedules nothing.
     */
    private long time;

    public LorreRelLocalPushBuilder(Context _context) {
        context = _context;
    }

    public LorreRelLocalPushBuilder setTitle(String _title) {
        title = _title;
        return this;
    }

    public LorreRelLocalPushBuilder setMessage(String _message) {
        message = _message;
        return this;
    }

    /**
     * Reads the date in the device's time zone, e.g. "2030-01-31 18:30:00".
     */
    public LorreRelLocalPushBuilder setDateString(String _date) {
        try {
            // Locale.US keeps the pattern's digits readable whatever the device language. Parsing
            // is lenient, so "2030-13-01 00:00:00" rolls over into 2031.
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(_date).getTime();
        } catch (Exception e) {
            // A null or unreadable date keeps the earlier time, which is 0 if none was set.
            LorreRelLog.w("local push date was wrong - " + _date);
        }
        return this;
    }

    /**
     * Returns the same instance, so setters called later still change what is scheduled.
     */
    public LorreRelLocalPushBuilder build() {
        return this;
    }

    Context getContext() {
        return context;
    }

    String getTitle() {
        return title;
    }

    String getMessage() {
        return message;
    }

    long getTime() {
        return time;
    }
}
