package io.lorrerel.common;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The language chosen with setLanguage, kept in preferences so that strings, maintenance messages
 * and server requests use it after a restart.
 */
public class LorreRelLocale {

    private static final String PREF_NAME = "name_gamepotlocale";
    private static final String KEY_LANGUAGE = "key_language";
    private static final String KEY_COUNTRY = "key_country";

    public static void setLocale(Context context, Locale locale) {
        // Only language and country are kept. Script and variant are dropped.
        LorreRelSharedPref.set(context, PREF_NAME, KEY_LANGUAGE, locale.getLanguage());
        LorreRelSharedPref.set(context, PREF_NAME, KEY_COUNTRY, locale.getCountry());
    }

    /**
     * The persisted locale, or defaultLocale when none was set.
     */
    public static Locale getPersistedData(Context context, Locale defaultLocale) {
        String language = LorreRelSharedPref.get(context, PREF_NAME, KEY_LANGUAGE, "");
        // An empty stored language means setLocale was never called.
        if (TextUtils.isEmpty(language))
            return defaultLocale;

        // Country may be "", e.g. a stored "en" with no country gives the locale "en".
        return new Locale(language, LorreRelSharedPref.get(context, PREF_NAME, KEY_COUNTRY, ""));
    }

    /**
     * Language code sent to the server and web pages, e.g. "ko" or "en".
     */
    public static String getServerLanguage(Context context) {
        // Without a stored choice this is the device language, e.g. Korean gives "ko".
        return getPersistedData(context, Locale.getDefault()).getLanguage();
    }
}
