/*
 * Static wrappers over SharedPreferences: each call opens the named file in private mode, then
 * reads a typed value or writes one through an editor, so name and key together identify a value.
 */
package io.lorrerel.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in named, private preference files (e.g. "name_gamepotdevice").
 */
public class LorreRelSharedPref {

    private static SharedPreferences pref(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns defValue when the key is absent; a key stored under another type makes the
     * SharedPreferences getter throw ClassCastException.
     */
    public static String get(Context context, String name, String key, String defValue) {
        return pref(context, name).getString(key, defValue);
    }

    public static boolean get(Context context, String name, String key, boolean defValue) {
        return pref(context, name).getBoolean(key, defValue);
    }

    public static long get(Context context, String name, String key, long defValue) {
        return pref(context, name).getLong(key, defValue);
    }

    /**
     * apply makes the value visible to reads in this process at once but writes it to disk in the
     * background, with no result reported.
     */
    public static void set(Context context, String name, String key, String value) {
        pref(context, name).edit().putString(key, value).apply();
    }

    public static void set(Context context, String name, String key, boolean value) {
        pref(context, name).edit().putBoolean(key, value).apply();
    }

    public static void set(Context context, String name, String key, long value) {
        pref(context, name).edit().putLong(key, value).apply();
    }

    public static void remove(Context context, String name, String key) {
        pref(context, name).edit().remove(key).apply();
    }

    /**
     * Empties every key of the named file, not just one.
     */
    public static void clear(Context context, String name) {
        pref(context, name).edit().clear().apply();
    }
}
