/*
 * Holds the colours, gradient stops, icon resource ids and texts for a layout split into a header,
 * a content area and a footer. Each constructor first applies a preset through setDefaultTheme or
 * setGreenTheme. The JSON constructor then overwrites only the keys it finds filled in, so the
 * preset supplies the fallback for every colour the JSON omits. Field initializers fill the icon
 * ids and texts from resources before any constructor body runs. The fluent setters change single
 * values on the same instance, and the getters hand the final values to the code that reads them.
 */
package io.lorrerel.common;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LorreRelAgreeBuilder {
  /**
   * Named presets: BLUE selects setDefaultTheme and GREEN selects setGreenTheme, both in the enum
   * constructor and in the JSON constructor.
   */
  public enum THEME {
    BLUE,
    GREEN
  }

  /**
   * Gradient stops as colour ints, in order. Both presets set two stops, while JSON may give any
   * count through its comma list; a list with no comma yields a single stop.
   */
  int[] headerBackGradient;
  /**
   * Only the green preset, JSON or the setter assign this, so under BLUE it keeps the int default
   * 0.
   */
  int headerBottomColor;
  int headerIconDrawable = R.drawable.ic_stat_lorrerel_agree;
  String headerTitle = LorreRelUtils.getStringByRes(R.string.agreeui_title);
  int headerTitleColor;

  int[] contentBackGradient;
  int contentIconDrawable = R.drawable.ic_stat_lorrerel_small;
  int contentIconColor;
  int contentCheckColor;
  int contentTitleColor;

  int contentShowColor;

  int[] footerBackGradient;
  int[] footerButtonGradient;
  int footerButtonOutlineColor;
  String footerTitle = LorreRelUtils.getStringByRes(R.string.agreeui_start);
  int footerTitleColor;

  /**
   * Stays off unless JSON or setShowNightPush turns it on; neither preset touches it.
   */
  boolean showNightPush = false;
  String allMessage = LorreRelUtils.getStringByRes(R.string.agreeui_all);
  String termMessage = LorreRelUtils.getStringByRes(R.string.agreeui_agree);
  String privacyMessage = LorreRelUtils.getStringByRes(R.string.agreeui_privacy);
  String nightPushMessage = LorreRelUtils.getStringByRes(R.string.agreeui_night);

  /**
   * Uses the BLUE preset.
   */
  public LorreRelAgreeBuilder() {
    setDefaultTheme();
  }

  /**
   * A null theme makes this enum switch throw NullPointerException before any preset is applied.
   */
  public LorreRelAgreeBuilder(THEME theme) {
    switch (theme) {
      case BLUE:
        setDefaultTheme();
        break;
      case GREEN:
        setGreenTheme();
        break;
    }
  }

  /**
   * Keys that are absent or empty leave the preset or initializer value in place. Colour strings
   * may use a 0x prefix, which becomes # so that Color.parseColor can read them. parseColor throws
   * on any string it cannot read, and that exception leaves the constructor.
   */
  public LorreRelAgreeBuilder(String json) throws JSONException, NumberFormatException {
    JSONObject jsonObject = new JSONObject(json);
    // optString gives an empty string for a missing key, and valueOf throws
    // IllegalArgumentException for that or for any name other than BLUE or GREEN after
    // upper-casing. So "green" works, but a JSON object without a theme key is rejected.
    switch (THEME.valueOf(jsonObject.optString("theme").toUpperCase())) {
      case BLUE:
        setDefaultTheme();
        break;
      case GREEN:
        setGreenTheme();
        break;
      default:
        setDefaultTheme();
    }

    if(!TextUtils.isEmpty(jsonObject.optString("headerBackGradient"))) {
      // Example: "0xff00050b,0xff0f1b21" splits into two items, each is rewritten with a # prefix,
      // and the result is a two-stop array. Items are not trimmed, so the list must have no spaces
      // around its commas.
      String[] colors = jsonObject.optString("headerBackGradient").split(",");
      int[] backGradient = new int[colors.length];
      for (int i = 0; i < colors.length; i++) {
        // replaceFirst rewrites the first "0x" wherever it occurs in the item, not only at the
        // start; items already written as #rrggbb pass through unchanged.
        backGradient[i] = Color.parseColor(colors[i].replaceFirst("0x", "#"));
      }
      headerBackGradient = backGradient;
    }
    if(!TextUtils.isEmpty(jsonObject.optString("headerBottomColor"))) {
      headerBottomColor = Color.parseColor(jsonObject.optString("headerBottomColor").replaceFirst("0x", "#"));
    }

    if(!TextUtils.isEmpty(jsonObject.optString("headerIconDrawable"))) {
      // The name is looked up in the app's own package via LorreRel's application context, so
      // LorreRel must already hold a context. The stored id is whatever LorreRelUtils.getResourceId
      // returns for that name.
      headerIconDrawable = LorreRelUtils.getResourceId(LorreRel.getInstance().getApplicationContext(), "@drawable/" + jsonObject.optString("headerIconDrawable"), "drawable", LorreRel.getInstance().getApplicationContext().getPackageName());
    }

    // Unlike the other keys, this one is not tested for emptiness. A missing key gives an empty
    // string and so an empty title; only the literal {none} keeps the resource title.
    if(!jsonObject.optString("headerTitle").equals("{none}")) {
      headerTitle = jsonObject.optString("headerTitle");
    }

    if(!TextUtils.isEmpty(jsonObject.optString("headerTitleColor"))) {
      headerTitleColor = Color.parseColor(jsonObject.optString("headerTitleColor").replaceFirst("0x", "#"));
    }


    // Parsed the same way as the header gradient, with the same no-spaces rule for the comma list.
    if(!TextUtils.isEmpty(jsonObject.optString("contentBackGradient"))) {
      String[] colors = jsonObject.optString("contentBackGradient").split(",");
      int[] backGradient = new int[colors.length];
      for (int i = 0; i < colors.length; i++) {
        backGradient[i] = Color.parseColor(colors[i].replaceFirst("0x", "#"));
      }
      contentBackGradient = backGradient;
    }

    if(!TextUtils.isEmpty(jsonObject.optString("contentIconDrawable"))) {
      // Resolved like headerIconDrawable above, so the same need for a context held by LorreRel
      // applies here.
      contentIconDrawable = LorreRelUtils.getResourceId(LorreRel.getInstance().getApplicationContext(), "@drawable/" + jsonObject.optString("contentIconDrawable"), "drawable", LorreRel.getInstance().getApplicationContext().getPackageName());
    }

    if(!TextUtils.isEmpty(jsonObject.optString("contentIconColor"))) {
      contentIconColor = Color.parseColor(jsonObject.optString("contentIconColor").replaceFirst("0x", "#"));
    }

    if(!TextUtils.isEmpty(jsonObject.optString("contentCheckColor"))) {
      contentCheckColor = Color.parseColor(jsonObject.optString("contentCheckColor").replaceFirst("0x", "#"));
    }

    if(!TextUtils.isEmpty(jsonObject.optString("contentTitleColor"))) {
      contentTitleColor = Color.parseColor(jsonObject.optString("contentTitleColor").replaceFirst("0x", "#"));
    }

    if(!TextUtils.isEmpty(jsonObject.optString("contentShowColor"))) {
      contentShowColor = Color.parseColor(jsonObject.optString("contentShowColor").replaceFirst("0x", "#"));
    }


    if(!TextUtils.isEmpty(jsonObject.optString("footerBackGradient"))) {
      String[] colors = jsonObject.optString("footerBackGradient").split(",");
      int[] backGradient = new int[colors.length];
      for (int i = 0; i < colors.length; i++) {
        backGradient[i] = Color.parseColor(colors[i].replaceFirst("0x", "#"));
      }
      footerBackGradient = backGradient;
    }

    if(!TextUtils.isEmpty(jsonObject.optString("footerButtonGradient"))) {
      String[] colors = jsonObject.optString("footerButtonGradient").split(",");
      int[] buttonGradient = new int[colors.length];
      for (int i = 0; i < colors.length; i++) {
        buttonGradient[i] = Color.parseColor(colors[i].replaceFirst("0x", "#"));
      }
      footerButtonGradient = buttonGradient;
    }

    if(!TextUtils.isEmpty(jsonObject.optString("footerButtonOutlineColor"))) {
      footerButtonOutlineColor = Color.parseColor(jsonObject.optString("footerButtonOutlineColor").replaceFirst("0x", "#"));
    }

    // An empty or missing value keeps the resource text, in contrast to headerTitle.
    if(!TextUtils.isEmpty(jsonObject.optString("footerTitle"))) {
      footerTitle = jsonObject.optString("footerTitle");
    }

    if(!TextUtils.isEmpty(jsonObject.optString("footerTitleColor"))) {
      footerTitleColor = Color.parseColor(jsonObject.optString("footerTitleColor").replaceFirst("0x", "#"));
    }


    // The optString check only tells whether the key is present. optBoolean then accepts a JSON
    // boolean or the strings true and false in any case; any other value sets false.
    if(!TextUtils.isEmpty(jsonObject.optString("showNightPush"))) {
      showNightPush = jsonObject.optBoolean("showNightPush");
    }

    if(!TextUtils.isEmpty(jsonObject.optString("allMessage"))) {
      allMessage = jsonObject.optString("allMessage");
    }

    if(!TextUtils.isEmpty(jsonObject.optString("termMessage"))) {
      termMessage = jsonObject.optString("termMessage");
    }

    if(!TextUtils.isEmpty(jsonObject.optString("privacyMessage"))) {
      privacyMessage = jsonObject.optString("privacyMessage");
    }

    if(!TextUtils.isEmpty(jsonObject.optString("nightPushMessage"))) {
      nightPushMessage = jsonObject.optString("nightPushMessage");
    }
  }

  /**
   * Sets colours only. It leaves headerBottomColor, the drawables and the texts at their
   * initializer values, so headerBottomColor is 0 under BLUE.
   */
  private void setDefaultTheme(){
    headerBackGradient = new int[] { 0xff00050b, 0xff0f1b21 };
    headerTitleColor = 0xff98b3c6;
    contentBackGradient = new int[] { 0xff112432, 0xff112432 };
    contentIconColor = 0xff042941;
    contentCheckColor = 0xff91adb5;
    contentTitleColor = 0xff98b3c6;
    contentShowColor = 0xff98b3c6;
    footerBackGradient = new int[] { 0xff112432, 0xff112432 };
    footerButtonGradient = new int[] { 0xff1e3a57, 0xff57b2e2 };
    footerButtonOutlineColor = 0xff0b171a;
    footerTitleColor = 0xffffffd5;
  }
  /**
   * headerBottomColor is assigned first because contentTitleColor, contentShowColor and the first
   * footer button stop copy it. If those copies ran earlier, they would take the old value, which
   * is 0 on a fresh instance.
   */
  private void setGreenTheme(){
    headerBackGradient = new int[] { 0xff0f0f0f, 0xff0f0f0f };
    headerBottomColor = 0xff76c70d;
    headerTitleColor = 0xffffffff;
    contentBackGradient = new int[] { 0xffffffff, 0xffffffff };
    contentIconColor = 0xffeeeeee;
    contentCheckColor = 0xffbcbcbc;
    contentTitleColor = headerBottomColor;
    contentShowColor = headerBottomColor;
    footerBackGradient = new int[] { 0xffffffff, 0xffffffff };
    footerButtonGradient = new int[] { headerBottomColor, 0xff398d0c };
    footerButtonOutlineColor = 0xff669d1b;
    footerTitleColor = 0xffffffff;
  }

  public int[] getHeaderBackGradient() { return headerBackGradient; }
  /**
   * Stores the caller's array itself, so later writes to that array change this builder; the
   * getter likewise returns the stored array, not a copy.
   */
  public LorreRelAgreeBuilder setHeaderBackGradient(int[] headerBackGradient) { this.headerBackGradient = headerBackGradient; return this; }

  public int getHeaderIconDrawable() {
    return headerIconDrawable;
  }
  public int getHeaderBottomColor() { return headerBottomColor; }
  public LorreRelAgreeBuilder setHeaderBottomColor(int headerBottomColor) { this.headerBottomColor = headerBottomColor; return this; }
  /**
   * Expects a drawable resource id, the same kind of value the JSON path obtains from
   * LorreRelUtils.getResourceId.
   */
  public LorreRelAgreeBuilder setHeaderIconDrawable(int headerIconDrawable) { this.headerIconDrawable = headerIconDrawable; return this; }

  public String getHeaderTitle() {
    return headerTitle;
  }
  /**
   * Assigns the value as given, null or empty included; no {none} handling applies here, unlike
   * the JSON path.
   */
  public LorreRelAgreeBuilder setHeaderTitle(String headerTitle) { this.headerTitle = headerTitle; return this; }

  public int getHeaderTitleColor() {
    return headerTitleColor;
  }
  public LorreRelAgreeBuilder setHeaderTitleColor(int headerTitleColor) { this.headerTitleColor = headerTitleColor; return this; }

  public int[] getContentBackGradient() { return contentBackGradient; }
  public LorreRelAgreeBuilder setContentBackGradient(int[] contentBackGradient) { this.contentBackGradient = contentBackGradient; return this; }

  public int getContentIconDrawable() {
    return contentIconDrawable;
  }
  public LorreRelAgreeBuilder setContentIconDrawable(int contentIconDrawable) { this.contentIconDrawable = contentIconDrawable; return this; }

  public int getContentIconColor() {
    return contentIconColor;
  }
  public LorreRelAgreeBuilder setContentIconColor(int contentIconColor) { this.contentIconColor = contentIconColor; return this; }

  public int getContentCheckColor() {
    return contentCheckColor;
  }
  public LorreRelAgreeBuilder setContentCheckColor(int contentCheckColor) { this.contentCheckColor = contentCheckColor; return this; }

  public int getContentTitleColor() {
    return contentTitleColor;
  }
  public LorreRelAgreeBuilder setContentTitleColor(int contentTitleColor) { this.contentTitleColor = contentTitleColor; return this; }

  public int getContentShowColor() {
    return contentShowColor;
  }
  public LorreRelAgreeBuilder setContentShowColor(int contentShowColor) { this.contentShowColor = contentShowColor; return this; }

  public int[] getFooterBackGradient() { return footerBackGradient; }
  public LorreRelAgreeBuilder setFooterBackGradient(int[] footerBackGradient) { this.footerBackGradient = footerBackGradient; return this; }

  public int[] getFooterButtonGradient() { return footerButtonGradient; }
  public LorreRelAgreeBuilder setFooterButtonGradient(int[] footerButtonGradient) { this.footerButtonGradient = footerButtonGradient; return this; }

  public int getFooterButtonOutlineColor() { return footerButtonOutlineColor; }
  public LorreRelAgreeBuilder setFooterButtonOutlineColor(int footerButtonOutlineColor) { this.footerButtonOutlineColor = footerButtonOutlineColor; return this; }

  public String getFooterTitle() {
    return footerTitle;
  }
  public LorreRelAgreeBuilder setFooterTitle(String footerTitle) { this.footerTitle = footerTitle; return this; }

  public int getFooterTitleColor() {
    return footerTitleColor;
  }
  public LorreRelAgreeBuilder setFooterTitleColor(int footerTitleColor) { this.footerTitleColor = footerTitleColor; return this; }

  public boolean isShowNightPush() {
    return showNightPush;
  }

  /**
   * Like every setter in this class, it returns this so that calls chain, for example new
   * LorreRelAgreeBuilder(THEME.GREEN).setShowNightPush(true).setFooterTitle(title).
   */
  public LorreRelAgreeBuilder setShowNightPush(boolean showNightPush) {
    this.showNightPush = showNightPush;
    return this;
  }

  public String getAllMessage() {
    return allMessage;
  }

  public LorreRelAgreeBuilder setAllMessage(String allMessage) {
    this.allMessage = allMessage;
    return this;
  }

  public String getTermMessage() {
    return termMessage;
  }

  public LorreRelAgreeBuilder setTermMessage(String termMessage) {
    this.termMessage = termMessage;
    return this;
  }

  public String getPrivacyMessage() {
    return privacyMessage;
  }

  public LorreRelAgreeBuilder setPrivacyMessage(String privacyMessage) {
    this.privacyMessage = privacyMessage;
    return this;
  }

  public String getNightPushMessage() {
    return nightPushMessage;
  }

  public LorreRelAgreeBuilder setNightPushMessage(String nightPushMessage) {
    this.nightPushMessage = nightPushMessage;
    return this;
  }

    /**
     * Colours print as signed decimal ints, so 0xff112432 appears as -15653838. Gradients go
     * through Arrays.toString, which prints null for an unset array.
     */
    @Override
    public String toString() {
        return "LorreRelAgreeBuilder{" +
                "headerBackGradient=" + Arrays.toString(headerBackGradient) +
                ", headerBottomColor=" + headerBottomColor +
                ", headerIconDrawable=" + headerIconDrawable +
                ", headerTitle='" + headerTitle + '\'' +
                ", headerTitleColor=" + headerTitleColor +
                ", contentBackGradient=" + Arrays.toString(contentBackGradient) +
                ", contentIconDrawable=" + contentIconDrawable +
                ", contentIconColor=" + contentIconColor +
                ", contentCheckColor=" + contentCheckColor +
                ", contentTitleColor=" + contentTitleColor +
                ", contentShowColor=" + contentShowColor +
                ", footerBackGradient=" + Arrays.toString(footerBackGradient) +
                ", footerButtonGradient=" + Arrays.toString(footerButtonGradient) +
                ", footerButtonOutlineColor=" + footerButtonOutlineColor +
                ", footerTitle='" + footerTitle + '\'' +
                ", footerTitleColor=" + footerTitleColor +
                ", showNightPush=" + showNightPush +
                ", allMessage='" + allMessage + '\'' +
                ", termMessage='" + termMessage + '\'' +
                ", privacyMessage='" + privacyMessage + '\'' +
                ", nightPushMessage='" + nightPushMessage + '\'' +
                '}';
    }
}
