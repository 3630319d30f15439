/*
 * Holds constants for the Unity plugin: the class names of optional LorreRel modules, ad type
 * keys, locale codes, activity request codes and two enums. LorreRelSDK implements this interface
 * so its code can use these names unqualified, for example passing LIB_LORREREL_AD to
 * Common.isUseLibrary.
 */
package io.lorrerel.unity.plugin;

public interface Const {
    /**
     * Each value is a fully qualified class name, so moving or renaming one of these classes must
     * be mirrored here.
     */
    public static final String LIB_LORREREL_SIGN_FACEBOOK = "io.lorrerel.channel.facebook.LorreRelFacebook";
    public static final String LIB_LORREREL_SIGN_LINE = "io.lorrerel.channel.line.LorreRelLine";
    public static final String LIB_LORREREL_SIGN_NAVER = "io.lorrerel.channel.naver.LorreRelNaver";
    public static final String LIB_LORREREL_SIGN_TWITTER = "io.lorrerel.channel.twitter.LorreRelTwitter";
    public static final String LIB_LORREREL_SIGN_GOOGLE = "io.lorrerel.channel.google.signin.LorreRelGoogleSignin";
    public static final String LIB_LORREREL_SIGN_GOOGLE_PLAY = "io.lorrerel.channel.google.playgame.LorreRelGooglePlaygame";
    public static final String LIB_LORREREL_NAVERCAFE = "io.lorrerel.navercafe.LorreRelNaverCafe";
    public static final String LIB_LORREREL_AD = "io.lorrerel.ad.LorreRelAd";
    public static final String LIB_LORREREL_AD_ADJUST = "io.lorrerel.ad.adjust.LorreRelAdAdjust";
    public static final String LIB_LORREREL_AD_FACEBOOK = "io.lorrerel.ad.facebook.LorreRelAdFacebook";
    public static final String LIB_LORREREL_AD_IGAW = "io.lorrerel.ad.igaworks.LorreRelAdIgaworks";
    public static final String LIB_LORREREL_LOGGER = "io.lorrerel.logger.LorreRelLogger";

    /**
     * String keys matched by the switch in SDK.addAd; the caller's string must equal one of these
     * exactly.
     */
    public static final String AD_ADJUST = "AD_ADJUST";
    public static final String AD_FACEBOOK = "AD_FACEBOOK";

    /**
     * Codes read by SDK.setLanguage; any other value falls back to Korean.
     */
    final static int LOCALE_KOREAN = 0;
    final static int LOCALE_ENGLISH = 1;

    final static int REQUESTCODE_LOGIN = 8602;
    final static int REQUESTCODE_LINKING = 3942;

    enum loginType {
        NONE,
        GOOGLE,
        GOOGLEPLAY,
        FACEBOOK,
        NAVER,
        GUEST
    }

    enum AdType {
        ADJUST, FACEBOOK
    }

    final static int RC_PERMISSION = 9909;
}
