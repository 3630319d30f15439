package io.lorrerel.common;

import android.util.Log;

/**
 * SDK log output over android.util.Log with one tag. initialize() turns every level on; in external
 * mode (a live, non-sandbox project) verbose and debug lines are dropped.
 */
public class LorreRelLog {

    private static final String TAG = "LorreRel";

    /**
     * Levels rise from VERBOSE through DEBUG to INFO. Only v and d check this, so i, w and e
     * always print.
     */
    private static int minLevel = Log.VERBOSE;

    public static void initialize() {
        minLevel = Log.VERBOSE;
    }

    public static void setExternal() {
        // From here on, v and d print nothing until initialize or onDestroy runs.
        minLevel = Log.INFO;
    }

    public static void onDestroy() {
        // Resets the level, so a later session starts with every level printed again.
        minLevel = Log.VERBOSE;
    }

    public static void v(String msg) {
        if (minLevel <= Log.VERBOSE) Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        if (minLevel <= Log.DEBUG) Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
