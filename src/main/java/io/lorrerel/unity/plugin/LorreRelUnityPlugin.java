/*
 * Bridges calls from Unity to the LorreRel SDK singletons, LorreRel and LorreRelChannel, and sends
 * results back with UnityPlayer.UnitySendMessage. Each message goes to the game object named by
 * ListenerNameForUnity, with one Unity method name per outcome. The payload is a JSON string or an
 * empty string. Getters return their data to the caller at once, while operations that take a
 * listener report later through those messages. Calls that open UI or start a purchase are posted
 * to the activity's UI thread; the rest run on the calling thread. Every method that touches the
 * activity reads the shared m_activity field, which nothing here sets.
 */
package io.lorrerel.unity.plugin;

import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import io.lorrerel.channel.LorreRelAppStatusChannelListener;
import io.lorrerel.channel.LorreRelChannel;
import io.lorrerel.channel.LorreRelChannelListener;
import io.lorrerel.channel.LorreRelChannelType;
import io.lorrerel.channel.LorreRelUserInfo;
import io.lorrerel.channel.google.playgame.LorreRelAchievementInfo;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelAgreeBuilder;
import io.lorrerel.common.LorreRelAgreeInfo;
import io.lorrerel.common.LorreRelAppCloseListener;
import io.lorrerel.common.LorreRelAppStatus;
import io.lorrerel.common.LorreRelCommonListener;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelListener;
import io.lorrerel.common.LorreRelLocalPushBuilder;
import io.lorrerel.common.LorreRelNoticeDialog;
import io.lorrerel.common.LorreRelPurchaseDetailList;
import io.lorrerel.common.LorreRelSendLog;
import io.lorrerel.common.LorreRelSendLogCharacter;
import io.lorrerel.logger.LorreRelLogger;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LorreRelUnityPlugin implements Const {
    /**
     * UnitySendMessage finds its receiver by game object name, so the Unity scene needs an object
     * with exactly this name. It must also define a method for each message name sent below, or
     * those callbacks reach no handler.
     */
    final static String ListenerNameForUnity = "LorreRelAndroidManager";
    /**
     * Static methods not defined here come from the parent SDK class, and login below hands its
     * typed call on to the parent's login.
     */
    public static class SDK extends LorreRelSDK.SDK {
        /**
         * Used only by the error log in tracking; the other methods log under the literal tag
         * "unity-bridge".
         */
        private final static String TAG = "LorreRelUnityPlugin";

        /**
         * Return the last login type
         */
        @UiThread
        public static String getLastLoginType(){
            // Enum name() gives the constant's exact spelling, so the returned string can be
            // passed back to login, isLinked, createLinking or deleteLinking, whose valueOf needs
            // that exact spelling.
            return LorreRelChannel.getInstance().getLastLoginType().name();
        }

        /**
         * Channel login
         * */
        public static void login(String channelName){
            // Success, cancel and failure of the login go to onLoginSuccess, onLoginCancel and
            // onLoginFailure. App-status results go to onNeedUpdate and onMainternance, and the
            // Unity side needs methods with these exact names.
            LorreRelAppStatusChannelListener<LorreRelUserInfo> listener
                    = new LorreRelAppStatusChannelListener<LorreRelUserInfo>() {

                @Override
                public void onNeedUpdate(LorreRelAppStatus status) {
                    // When the update status carries the logged-in user as its payload, that
                    // payload is replaced by the user's JSON string before the status is
                    // serialized. The status JSON sent to Unity then holds the user as text, not
                    // as an object.
                    if(status.getResultPayload() instanceof LorreRelUserInfo) {
                        status.setResultPayload(((LorreRelUserInfo)status.getResultPayload()).toJSONString());
                    }
                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onNeedUpdate", status.toJSONString());
                }

                @Override
                public void onMainternance(LorreRelAppStatus status) {
                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onMainternance", status.toJSONString());
                }

                @Override
                public void onCancel() {
                    // Cancel has no data, and UnitySendMessage needs a string argument, so an
                    // empty string is sent.
                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onLoginCancel", "");
                }

                @Override
                public void onSuccess(LorreRelUserInfo o) {
                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onLoginSuccess", o.toJSONString());
                }

                @Override
                public void onFailure(LorreRelError lorreRelError) {
                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onLoginFailure", lorreRelError.toJSONString());
                }
            };
            // valueOf throws IllegalArgumentException for a name that is not a LorreRelChannelType
            // constant. The name must match exactly, including case. In that case no login
            // callback is sent.
            LorreRelSDK.SDK.login(LorreRelChannelType.valueOf(channelName), listener);
        }

        /**
         * LorreRel Channel delete Member
         * */
        public static void deleteMember(){
            // Runs on the calling thread with no runOnUiThread hop. The outcome arrives as
            // onDeleteMemberSuccess with an empty payload or onDeleteMemberFailure with the error
            // JSON.
            LorreRelChannel.getInstance().deleteMember(m_activity, new LorreRelCommonListener() {
                @Override
                public void onSuccess() {
                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onDeleteMemberSuccess", "");
                }

                @Override
                public void onFailure(LorreRelError lorreRelError) {
                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onDeleteMemberFailure", lorreRelError.toJSONString());
                }
            });
        }

        /**
         * Channel logout
         * */
        public static void logout(){
            // Same reporting pattern as deleteMember, under onLogoutSuccess and onLogoutFailure,
            // again on the calling thread.
            LorreRelChannel.getInstance().logout(m_activity, new LorreRelCommonListener() {
                @Override
                public void onSuccess() {
                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onLogoutSuccess", "");
                }

                @Override
                public void onFailure(LorreRelError lorreRelError) {
                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onLogoutFailure", lorreRelError.toJSONString());
                }
            });
        }


        public static void tracking(String name, String json) {
            // Common.isUseLibrary decides whether the ad library is in use; when it is not, the
            // call logs an error and returns at once.
            if(!Common.getInstance().isUseLibrary(LIB_LORREREL_AD)){
                Log.e(TAG, "Not set ad library yet. ignored!");
                return;
            }
        }

        public static String getConfigs(){
            // Hands Unity the string form of the whole configuration object in one call; getConfig
            // below reads a single key instead.
            return LorreRel.getInstance().getConfigs().toString();
        }

        public static String getConfig(String key){
            return LorreRel.getInstance().getConfig(key);
        }

        public static void coupon(String code, String additionValue){
            // The success string from the SDK is passed to onCouponSuccess as is, not wrapped in
            // JSON. Failures send the error's JSON to onCouponFailure.
            LorreRel.getInstance().coupon(code, additionValue, new LorreRelListener<String>() {
                @Override
                public void onSuccess(String o) {
                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onCouponSuccess", o);
                }

                @Override
                public void onFailure(LorreRelError lorreRelError) {
                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onCouponFailure", lorreRelError.toJSONString());
                }
            });
        }

        /**
         * Purchase a mobile store item
         * */
        public static void purchase(final String productId, final String additionalValue){
            // Posted to the UI thread, so this method returns before the purchase starts. No
            // listener is passed from here, so no purchase message is sent by this method.
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LorreRel.getInstance().purchase(productId, additionalValue);
                }
            });
        }

        public static String getLanguage(){
            return LorreRel.getInstance().getLanguage();
        }

        public static String getPurchaseItems(){
            LorreRelPurchaseDetailList itemList = LorreRel.getInstance().getPurchaseDetailList();
            // A null list becomes "[]", so Unity always receives a JSON array string and never the
            // text "null".
            if(itemList == null){
                return new JSONArray().toString();
            }
            return itemList.toJSONString();
        }

        /**
         * Show Achievements
         * */
        public static void showAchievement(){
            // Opening the achievements screen is posted to the UI thread, like showLeaderboard
            // below.
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LorreRelChannel.getInstance().showAchievement(m_activity);
                }
            });
        }

        /**
         * Show Leaderboard
         * */
        public static void showLeaderboard(){
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LorreRelChannel.getInstance().showLeaderboard(m_activity);
                }
            });
        }

        /**
         * Unlock Achievements
         * */
        public static void unlockAchievement(String achievementID){
            // Runs on the calling thread and registers no listener, so Unity gets no message for
            // an unlock.
            LorreRelChannel.getInstance().unlockAchievement(m_activity, achievementID);
        }

        /**
         * Increment Achievements
         * */
        public static void incrementAchievement(String achievementID, String incrementValue){
            try {
                // Integer.valueOf parses a whole decimal int. "5" gives 5, but "5.0", "", null or
                // a value beyond int range throws NumberFormatException. That exception is caught
                // and printed, so the increment is skipped and Unity is not told.
                LorreRelChannel.getInstance().incrementAchievement(m_activity, achievementID, Integer.valueOf(incrementValue));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        /**
         * Submit a Leaderboard Score
         * */
        public static void submitScoreLeaderboard(String leaderboardID, String score){
            try {
                // Same parsing as incrementAchievement. "1500" submits 1500, while "1,500" or
                // "1500.5" is printed as an error and nothing is submitted.
                LorreRelChannel.getInstance().submitScoreLeaderboard(m_activity, leaderboardID, Integer.valueOf(score));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        /**
         * Load Achievements
         * */
        public static void loadAchievement(){
            // Maps the three outcomes of loading achievements to onLoadAchievementCancel,
            // onLoadAchievementSuccess with the info JSON, and onLoadAchievementFailure with the
            // error JSON.
            LorreRelChannelListener<LorreRelAchievementInfo> listener
                    = new LorreRelChannelListener<LorreRelAchievementInfo>() {
                @Override
                public void onCancel() {
                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onLoadAchievementCancel", "");
                }

                @Override
                public void onSuccess(LorreRelAchievementInfo lorreRelAchievementInfo) {
                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onLoadAchievementSuccess", lorreRelAchievementInfo.toJSONString());
                }

                @Override
                public void onFailure(LorreRelError lorreRelError) {
                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onLoadAchievementFailure", lorreRelError.toJSONString());
                }
            };
            LorreRelChannel.getInstance().loadAchievements(m_activity, listener);
        }

        /**
         * Whether the given channel is linked
         * */
        public static boolean isLinked(String channelName){
            // Unlike login, this returns a value, so an unknown name's IllegalArgumentException,
            // or the NullPointerException for a null name, goes straight back to the Unity caller.
            return LorreRelChannel.getInstance().isLinked(LorreRelChannelType.valueOf(channelName));
        }

        public static String getLinkedList(){
            // Returns the string form of the SDK's linked list as is.
            return LorreRelChannel.getInstance().getLinkedList().toString();
        }

        public static void createLinking(String linkTypeString){
            // The type is resolved before posting, so a bad name throws on the calling thread
            // instead of inside the UI-thread runnable. The final local is what lets the anonymous
            // Runnable capture it.
            final LorreRelChannelType type = LorreRelChannelType.valueOf(linkTypeString);
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The linking flow runs on the UI thread. Its outcome is reported as
                    // onCreateLinkingCancel, onCreateLinkingSuccess with the linked user's JSON,
                    // or onCreateLinkingFailure.
                    LorreRelChannel.getInstance().createLinking(m_activity, type,
                            new LorreRelChannelListener<LorreRelUserInfo>() {
                                @Override
                                public void onCancel() {
                                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onCreateLinkingCancel", "");
                                }

                                @Override
                                public void onSuccess(LorreRelUserInfo lorreRelUserInfo) {
                                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onCreateLinkingSuccess", lorreRelUserInfo.toJSONString());
                                }

                                @Override
                                public void onFailure(LorreRelError lorreRelError) {
                                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onCreateLinkingFailure", lorreRelError.toJSONString());
                                }
                            });
                }
            });
        }

        public static void deleteLinking(String linkTypeString){
            // Resolved up front for the same reason as in createLinking; a bad name throws before
            // anything is posted.
            final LorreRelChannelType type = LorreRelChannelType.valueOf(linkTypeString);
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LorreRelChannel.getInstance().deleteLinking(m_activity, type, new LorreRelCommonListener() {
                        @Override
                        public void onSuccess() {
                            UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onDeleteLinkingSuccess", "");
                        }

                        @Override
                        public void onFailure(LorreRelError lorreRelError) {
                            UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onDeleteLinkingFailure", lorreRelError.toJSONString());
                        }
                    });
                }
            });
        }

        /**
         * Local Push
         * */
        public static int sendLocalPush(String date, String title, String message){
            // Builds the push from the activity, title, message and date string, and returns the
            // int that the SDK's sendLocalPush gives back. The date string's accepted format is
            // decided by LorreRelLocalPushBuilder.
            return LorreRel.getInstance().sendLocalPush(new LorreRelLocalPushBuilder(m_activity)
                    .setTitle(title).setMessage(message).setDateString(date).build());
        }

        public static boolean cancelLocalPush(int reservedId){
            // No result from the cancel is read; the method returns true once the call returns
            // without throwing.
            LorreRel.getInstance().cancelLocalPush(m_activity, reservedId);
            return true;
        }

        /**
         * PUSH
         * */
        public static void setPush(boolean enablePush){
            // Changes only the main push flag, reported as onPushSuccess or onPushFailure.
            LorreRel.getInstance().setPushEnable(enablePush, new LorreRelCommonListener() {
                @Override
                public void onSuccess() {
                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onPushSuccess", "");
                }

                @Override
                public void onFailure(LorreRelError lorreRelError) {
                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onPushFailure", lorreRelError.toJSONString());
                }
            });
        }

        public static void setPushNightStatus(boolean enable) {
            // Changes only the night flag, under its own message names onPushNightSuccess and
            // onPushNightFailure.
            LorreRel.getInstance().setNightPushEnable(enable, new LorreRelCommonListener() {
                @Override
                public void onSuccess() {
                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onPushNightSuccess", "");
                }

                @Override
                public void onFailure(LorreRelError lorreRelError) {
                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onPushNightFailure", lorreRelError.toJSONString());
                }
            });
        }

        public static void setPushAdStatus(boolean enable) {
            // Changes only the ad flag, reported as onPushAdSuccess or onPushAdFailure.
            LorreRel.getInstance().setAdPushEnable(enable, new LorreRelCommonListener() {
                @Override
                public void onSuccess() {
                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onPushAdSuccess", "");
                }

                @Override
                public void onFailure(LorreRelError lorreRelError) {
                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onPushAdFailure", lorreRelError.toJSONString());
                }
            });
        }

        public static void setPushStatus(boolean pushEnable, boolean nightPushEnable, boolean adPushEnable) {
            // Sets all three flags in one SDK call, reported under onPushStatusSuccess and
            // onPushStatusFailure. These names differ from those of the single-flag setters, so
            // Unity needs separate handlers.
            LorreRel.getInstance().setPushEnable(pushEnable, nightPushEnable, adPushEnable,
                    new LorreRelCommonListener() {
                        @Override
                        public void onSuccess() {
                            UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onPushStatusSuccess", "");
                        }

                        @Override
                        public void onFailure(LorreRelError lorreRelError) {
                            UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onPushStatusFailure", lorreRelError.toJSONString());
                        }
                    }
            );
        }

        public static String getPushStatus(){
            // Returns the string form of the SDK's push status object.
            return LorreRel.getInstance().getPushStatus().toString();
        }


        /**
         * Show 'Notice' webpage
         * */
        public static void showNoticeWebView(){
            // Each UI call is logged under "unity-bridge" before it is posted, so the log shows
            // the request even if the UI never appears.
            Log.i("unity-bridge", "showNoticeWebView");
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LorreRel.getInstance().showNoticeWebView(m_activity);
                }
            });
        }

        /***
         * Show a web view
         * */
        public static void showWebView(final String url){
            // The URL is logged and passed through as given, with no checking here.
            Log.i("unity-bridge", "showWebView "+url);
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LorreRel.getInstance().showWebView(m_activity, url, true);
                }
            });
        }

        /***
         * Show a webview type Customer support
         * */
        public static void showCSWebView(){
            Log.i("unity-bridge", "showCSWebView");
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LorreRel.getInstance().showCSWebView(m_activity);
                }
            });
        }

        /**
         * Show a dialog of type 'Maintenance' or 'Update'
         * */
        public static void showAppStatusPopup(final String appStatusJson){
            Log.i("unity-bridge", "showAppStatusPopup - "+appStatusJson);
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Malformed JSON throws JSONException, which the outer catch prints; no
                        // popup is shown and Unity gets no message.
                        JSONObject jobject = new JSONObject(appStatusJson);
                        LorreRelAppStatus appStatus = null;
                        // The type match is exact and case-sensitive.
                        // {"type":"maintenance","message":"m","url":"u"} builds a maintenance
                        // status, but "Maintenance", another value or a missing type leaves
                        // appStatus null. A null appStatus means no popup and no message.
                        if(jobject.optString("type").equals("maintenance")) {
                            appStatus = new LorreRelAppStatus(jobject.optString("message"), jobject.optString("url"));
                        } else if(jobject.optString("type").equals("needupdate")) {
                            // Missing keys take org.json defaults: "" for strings, 0 for the
                            // version codes and false for isForce. {"type":"needupdate"} alone
                            // still builds an update status with those values.
                            appStatus = new LorreRelAppStatus(jobject.optString("message"), jobject.optString("currentAppVersion"),
                                    jobject.optString("updateAppVersion"), jobject.optInt("currentAppVersionCode"), jobject.optInt("updateAppVersionCode"),
                                    jobject.optBoolean("isForce") );
                            try {
                                // An absent resultPayload gives optString "", and new
                                // JSONObject("") throws. The inner catch prints that and keeps the
                                // status, so the popup still shows without a user. A nested object
                                // is turned into text by optString and parsed again here.
                                JSONObject resultPayload = new JSONObject(jobject.optString("resultPayload"));
                                LorreRelUserInfo userInfo
                                        = new LorreRelUserInfo(resultPayload.optString("userid"), resultPayload.optString("name"),
                                        resultPayload.optString("profileUrl"), resultPayload.optString("email"), resultPayload.optString("token")
                                );
                                // memberid is not a constructor argument, so it is set on the user
                                // afterwards before the user becomes the status payload.
                                userInfo.setMemberid(resultPayload.optString("memberid"));
                                appStatus.setResultPayload(userInfo);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        if(appStatus != null){
                            LorreRel.getInstance().showAppStatusPopup(m_activity, appStatus, new LorreRelAppCloseListener() {
                                @Override
                                public void onClose() {
                                    // Closing the popup sends onAppClose with no data.
                                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onAppClose", "");
                                }

                                @Override
                                public void onNext(Object obj) {
                                    // Continuing past the popup reuses the onLoginSuccess message,
                                    // so Unity's login handler also receives this path. A non-null
                                    // obj is cast to LorreRelUserInfo, and null sends an empty
                                    // string.
                                    UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onLoginSuccess",
                                            obj != null ? ((LorreRelUserInfo)obj).toJSONString() : "");
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * LorreRel Agree dialog
         * */
        public static void showAgreeDialog(String agreeInfoJson){
            Log.i("unity-bridge", "showAgreeDialog - "+agreeInfoJson);
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shared by all three showAgreeDialog calls below, so Unity gets
                    // onAgreeDialogSuccess or onAgreeDialogFailure whichever dialog is shown.
                    LorreRelListener<LorreRelAgreeInfo> listener = new LorreRelListener<LorreRelAgreeInfo>() {
                        @Override
                        public void onSuccess(LorreRelAgreeInfo lorreRelAgreeInfo) {
                            UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onAgreeDialogSuccess", lorreRelAgreeInfo.toJSONString());
                        }

                        @Override
                        public void onFailure(LorreRelError lorreRelError) {
                            UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onAgreeDialogFailure", lorreRelError.toJSONString());
                        }
                    };
                    // TextUtils.isEmpty is true for null as well as "", so both open the default
                    // dialog without building from JSON.
                    if(TextUtils.isEmpty(agreeInfoJson)){
                        LorreRel.getInstance().showAgreeDialog(m_activity, listener);
                    } else {
                        try {
                            LorreRelAgreeBuilder agreeBuilder = new LorreRelAgreeBuilder(agreeInfoJson);
                            LorreRel.getInstance().showAgreeDialog(m_activity, agreeBuilder, listener);
                        } catch (Exception e) {
                            // Any exception from the builder or the custom show call falls back to
                            // the default dialog, so Unity still gets an agree result.
                            Log.e("unity-bridge", "info format was wrong! using default theme.");
                            e.printStackTrace();
                            LorreRel.getInstance().showAgreeDialog(m_activity, listener);
                        }
                    }
                }
            });
        }

        /**
         * Show policy webpage for Terms
         * */
        public static void showTerms(){
            Log.i("unity-bridge", "showTerms");
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LorreRel.getInstance().showTerms(m_activity);
                }
            });
        }

        /***
         * Show policy webpage for Privacy
         * */
        public static void showPrivacy(){
            Log.i("unity-bridge", "showPrivacy");
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LorreRel.getInstance().showPrivacy(m_activity);
                }
            });
        }

        /***
         * Show notice dialog
         * */
        public static void showNotice(){
            Log.i("unity-bridge", "showNotice");
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each scheme the notice dialog reports is forwarded unchanged to
                    // onReceiveScheme.
                    LorreRel.getInstance().showNotice(m_activity, new LorreRelNoticeDialog.onSchemeListener() {
                        @Override
                        public void onReceive(String scheme) {
                            UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onReceiveScheme", scheme);
                        }
                    });
                }
            });
        }

        /**
         * Show notice dialog with todayFlag
         * */
        public static void showNotice(final boolean todayFlag){
            Log.i("unity-bridge", "showNotice with todayFlag");
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same as the no-argument overload, but passes todayFlag through, and schemes
                    // go to the same onReceiveScheme handler.
                    LorreRel.getInstance().showNotice(m_activity, todayFlag, new LorreRelNoticeDialog.onSchemeListener() {
                        @Override
                        public void onReceive(String scheme) {
                            UnityPlayer.UnitySendMessage(ListenerNameForUnity, "onReceiveScheme", scheme);
                        }
                    });
                }
            });
        }


        public static void showFaq(){
            Log.i("unity-bridge", "showFaq");
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The FAQ view is posted to the UI thread like the other web pages.
                    LorreRel.getInstance().showFaq(m_activity);
                }
            });
        }

        public static void sendLog(String level, String tag, String message){
            Log.i("unity-bridge", "log - " +level+", "+tag+", "+message);
            // A missing logger library only logs a warning; execution continues to the
            // LorreRelLogger calls below.
            if(!Common.getInstance().isUseLibrary(LIB_LORREREL_LOGGER)){
                Log.w("unity-bridge", "Logger was not set. Did you import a 'lorrerel-logger.aar' file?");
            }
            // A null or empty level is logged and dropped before any level matching.
            if(TextUtils.isEmpty(level)) {
                Log.w("unity-bridge", "type is empty");
                return;
            }
            // Levels match exactly and case-sensitively on "d", "i", "w" and "e". "D", "debug" or
            // any other value takes the final branch and is logged as ignored.
            if(level.equals("d")){
                LorreRelLogger.d(tag, message);
            } else if(level.equals("i")){
                LorreRelLogger.i(tag, message);
            } else if(level.equals("w")){
                LorreRelLogger.w(tag, message);
            } else if(level.equals("e")){
                LorreRelLogger.e(tag, message);
            } else {
                Log.w("unity-bridge", "type is wrong. ignore");
            }
        }

        public static void setLoggerUserid(String userid){
            Log.i("unity-bridge", "setLoggerUserid - "+userid);
            // Passes the id straight to LorreRelLogger, without the library check that sendLog
            // makes.
            LorreRelLogger.setUserId(userid);
        }

        /**
         * purchase a item of third party payment
         * */
        public static void purchaseThirdPayments(final String productId, final String additionalInfo) {
            Log.i("unity-bridge", "purchaseThirdPayments - "+productId +", "+additionalInfo);
            // Unlike purchase, this passes the activity to the SDK and logs both arguments before
            // posting to the UI thread.
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LorreRel.getInstance().purchaseThirdPayments(m_activity, productId, additionalInfo);
                }
            });
        }

        public static String getPurchaseThirdPaymentsItems() {
            Log.i("unity-bridge", "getPurchaseThirdPaymentsItems");
            // Returns the third-party list's JSON exactly as the SDK's detail list produces it.
            return LorreRel.getInstance().getPurchaseThirdPaymentsDetailList().toJSONString();
        }

        /**
         * Send character info; keys are lower-cased
         * */
        public static boolean characterInfo(String characterInfo) {
            Log.i("unity-bridge", "characterInfo - "+characterInfo);
            // Returns false when the input is not a JSON object. Otherwise it returns whatever
            // LorreRelSendLog.characterInfo reports.
            boolean rtn = false;
            try {
                // A string that is not a JSON object, including null or "", throws here, so the
                // false set above is returned.
                JSONObject info = new JSONObject(characterInfo);
                Iterator<String> keys = info.keys();
                LorreRelSendLogCharacter character = new LorreRelSendLogCharacter();
                if(keys != null) {
                    while (keys.hasNext()) {
                        // Each key is lower-cased before it is stored, so "Level" and "level" in
                        // the input both end up under the same key. The value is read with the
                        // key as given.
                        String key = keys.next();
                        // optString turns every value into text: {"Level":10,"Name":"Hero"} stores
                        // "level"→"10" and "name"→"Hero", and a missing value would be stored as
                        // "".
                        character.put(key.toLowerCase(), info.optString(key));
                    }
                }
                // The character is sent only after every key has been copied; an empty object {}
                // still sends an empty character.
                rtn = LorreRelSendLog.characterInfo(character);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return rtn;
        }
    }
}
