/*
 * Exposes static entry points for a Unity plugin through the nested SDK class, passing login,
 * language and ad settings on to the LorreRel channel and common singletons. The methods share
 * static state in SDK: the activity, a permission object and parsed ad event data. m_activity must
 * be assigned before login is called.
 */
package io.lorrerel.unity.plugin;

import android.app.Activity;
import android.support.annotation.UiThread;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.lorrerel.channel.LorreRelChannel;
import io.lorrerel.channel.LorreRelChannelListener;
import io.lorrerel.channel.LorreRelChannelType;
import io.lorrerel.channel.LorreRelUserInfo;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelPermission;

import java.util.Locale;
import java.util.Map;

/**
 * LorreRel SDK Class
 */
public class LorreRelSDK implements Const {
    /**
     * Wrapping Class
     */
    public static class SDK {
        /**
         * login dereferences this without a null check, so it must be set first.
         */
        protected static Activity m_activity;
        protected static LorreRelPermission mPermission;
        /**
         * Replaced on each setAdjustData call that parses; keeps its old value when parsing throws
         * or the libraries are not in use.
         */
        protected static Map<String, Object> adjustDatas;

        /**
         * Login
         * @param type login {@link LorreRelChannelType} type
         * @param listener Login callback listener
         */
        @UiThread
        public static void login(final LorreRelChannelType type, final LorreRelChannelListener<LorreRelUserInfo> listener) {

            // Posts the login to m_activity's UI thread; Activity.runOnUiThread runs it at once if
            // the caller is already on that thread.
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LorreRelChannel.getInstance().login(m_activity, type, listener);
                }
            });

        }

        /**
         * Set Language
         * @param language {@link LorreRelSDK#LOCALE_KOREAN}, {@link LorreRelSDK#LOCALE_ENGLISH}
         */
        public static void setLanguage(int language) {
            // Default for unknown codes: setLanguage(5) matches no case and keeps Korean.
            Locale locale = Locale.KOREAN;
            switch (language) {
                case LOCALE_KOREAN:
                    locale = Locale.KOREAN;
                    break;

                case LOCALE_ENGLISH:
                    locale = Locale.ENGLISH;
                    break;
            }

            LorreRel.getInstance().setLanguage(locale);
        }

        /**
         * Set Adjust Event Parameters
         * @param data JSON data
         */
        public static void setAdjustData(String data) {
            // Parses only when both the base ad library and the Adjust module are in use;
            // otherwise the data is ignored.
            if (Common.getInstance().isUseLibrary(LIB_LORREREL_AD)
                    && Common.getInstance().isUseLibrary(LIB_LORREREL_AD_ADJUST)) {
                try {
                    // Gson reads untyped JSON numbers as Double, so {"k":1} stores 1.0 under k;
                    // malformed JSON throws and is caught below.
                    adjustDatas = new Gson().fromJson(data, new TypeToken<Map<String, Object>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public static void setSandbox(boolean sandbox) {

        }

        /**
         * Add Ad
         * @param type AdType {@link LorreRelSDK#AD_ADJUST}, {@link LorreRelSDK#AD_FACEBOOK}
         */
        public static void addAd(String type) {
            if (Common.getInstance().isUseLibrary(LIB_LORREREL_AD)) {
                // A null type throws NullPointerException here, because a switch on a String calls
                // its hashCode.
                switch (type) {
                    case AD_ADJUST:break;
                    case AD_FACEBOOK: break;
                }
            }
        }
    }
}
