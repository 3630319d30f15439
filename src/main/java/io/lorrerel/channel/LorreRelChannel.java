/*
 * Routes login, logout, member deletion, linking and unlinking for each channel type to LorreRel
 * and, for GOOGLEPLAY, also to the Play Games module, and passes the achievement and leaderboard
 * calls straight to that module. A login first gets a member id from LorreRel: doGuest for GUEST,
 * or doLinkingByUser with the Play Games player id and token for GOOGLEPLAY. onSignIn then reports
 * success at once or, for a status-aware listener, asks checkAppStatus first. Logout and
 * deleteMember act on the type read back by getLastLoginType, and they end the Play Games session
 * only after LorreRel succeeds. All calls share the one instance and its single Play Games module.
 */
package io.lorrerel.channel;

import android.app.Activity;
import android.text.TextUtils;

import io.lorrerel.channel.google.playgame.LorreRelAchievementInfo;
import io.lorrerel.channel.google.playgame.LorreRelGooglePlaygame;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelAppStatus;
import io.lorrerel.common.LorreRelAppStatusResultListener;
import io.lorrerel.common.LorreRelCommonListener;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelListener;
import io.lorrerel.common.LorreRelLog;
import io.lorrerel.common.LorreRelSharedPref;

import org.json.JSONArray;

/**
 * Login channels over LorreRel: GUEST signs in through LorreRel itself, GOOGLEPLAY through the Play
 * Games module. The other channel types have no module in this project and answer
 * CODE_AUTH_CHANNEL_IS_NOT_SETTING. The provider name LorreRel stores is the lower-case type name.
 */
public class LorreRelChannel {

    /**
     * Eagerly built singleton; with the constructor private, getInstance is the only way in, so
     * every caller shares googlePlaygame.
     */
    private static final LorreRelChannel ourInstance = new LorreRelChannel();

    /**
     * The one Play Games module that login, linking, logout and every achievement and leaderboard
     * call go through.
     */
    private final LorreRelGooglePlaygame googlePlaygame = new LorreRelGooglePlaygame();

    private LorreRelChannel() {
    }

    public static LorreRelChannel getInstance() {
        return ourInstance;
    }

    /**
     * Maps a type to the provider key sent to LorreRel and matched by getLastLoginType; for
     * example, GOOGLEPLAY gives "googleplay" and NONE gives "none".
     */
    private static String provider(LorreRelChannelType type) {
        return type.name().toLowerCase();
    }

    /**
     * Failure for a type that has no module here; createLinking also uses it for any target other
     * than GOOGLEPLAY.
     */
    private static LorreRelError notSetting(LorreRelChannelType type) {
        return new LorreRelError(LorreRelChannelError.CODE_AUTH_CHANNEL_IS_NOT_SETTING, "channel module is not set - " + type.name());
    }

    /**
     * Signs in with the channel. A LorreRelAppStatusChannelListener then gets the app status:
     * onNeedUpdate (the user info as result payload), onMainternance, or onSuccess.
     */
    public void login(final Activity activity, final LorreRelChannelType type, final LorreRelChannelListener<LorreRelUserInfo> listener) {
        // Each branch ends in a single listener call: onSignIn on success, otherwise onFailure or
        // onCancel.
        LorreRelLog.v("channel login - " + type);

        // Only GUEST and GOOGLEPLAY have cases; every other type, NONE included, fails at once
        // without a network call.
        switch (type) {
            case GUEST:
                LorreRel.getInstance().doGuest(activity, provider(type), new LorreRelListener<String>() {
                    @Override
                    public void onSuccess(String memberId) {
                        // A guest has no channel profile, so the member id fills the user id slot
                        // and the name, profile url, email and token stay empty strings.
                        LorreRelUserInfo userInfo = new LorreRelUserInfo(memberId, "", "", "", "");
                        userInfo.setMemberid(memberId);
                        onSignIn(userInfo, listener);
                    }

                    @Override
                    public void onFailure(LorreRelError lorreRelError) {
                        listener.onFailure(lorreRelError);
                    }
                });
                break;
            case GOOGLEPLAY:
                // Two steps: Play Games sign-in yields the player id and server token, then
                // LorreRel turns them into a member id. A cancel from sign-in, or a failure in
                // either step, goes straight to the caller's listener.
                googlePlaygame.login(activity, new LorreRelChannelListener<LorreRelUserInfo>() {
                    @Override
                    public void onCancel() {
                        listener.onCancel();
                    }

                    @Override
                    public void onSuccess(final LorreRelUserInfo userInfo) {
                        // Sends the player id and token under provider "googleplay"; the member id
                        // that comes back is set on the same userInfo object before onSignIn runs.
                        LorreRel.getInstance().doLinkingByUser(activity, userInfo.getUserid(), userInfo.getToken(), provider(type), new LorreRelListener<String>() {
                            @Override
                            public void onSuccess(String memberId) {
                                userInfo.setMemberid(memberId);
                                onSignIn(userInfo, listener);
                            }

                            @Override
                            public void onFailure(LorreRelError lorreRelError) {
                                listener.onFailure(lorreRelError);
                            }
                        });
                    }

                    @Override
                    public void onFailure(LorreRelError lorreRelError) {
                        listener.onFailure(lorreRelError);
                    }
                });
                break;
            default:
                listener.onFailure(notSetting(type));
                break;
        }
    }

    /**
     * Ends every successful login. A plain listener gets onSuccess at once. A status-aware
     * listener gets one of onNeedUpdate, onMainternance, onSuccess or onFailure, according to
     * checkAppStatus. The cast is unchecked because generics are erased; the parameter type fixes
     * the type argument as LorreRelUserInfo.
     */
    @SuppressWarnings("unchecked")
    private void onSignIn(final LorreRelUserInfo userInfo, final LorreRelChannelListener<LorreRelUserInfo> listener) {
        if (!(listener instanceof LorreRelAppStatusChannelListener)) {
            listener.onSuccess(userInfo);
            return;
        }
        final LorreRelAppStatusChannelListener<LorreRelUserInfo> statusListener = (LorreRelAppStatusChannelListener<LorreRelUserInfo>) listener;
        LorreRel.getInstance().checkAppStatus(new LorreRelAppStatusResultListener() {
            @Override
            public void onNeedUpdate(LorreRelAppStatus status) {
                // The payload lets the update popup's Next button finish the login.
                status.setResultPayload(userInfo);
                statusListener.onNeedUpdate(status);
            }

            @Override
            public void onMainternance(LorreRelAppStatus status) {
                // Unlike onNeedUpdate, no user info is attached to the status on this path.
                statusListener.onMainternance(status);
            }

            @Override
            public void onSuccess() {
                statusListener.onSuccess(userInfo);
            }

            @Override
            public void onFailure(LorreRelError lorreRelError) {
                statusListener.onFailure(lorreRelError);
            }
        });
    }

    /**
     * The type of the last successful login as LorreRel stored it, NONE when there is none.
     */
    public LorreRelChannelType getLastLoginType() {
        // The empty default stands for "nothing stored"; enum names are never empty, so it matches
        // no provider and the method returns NONE.
        String lastType = LorreRelSharedPref.get(LorreRel.getInstance().getApplicationContext(), "name_gamepotcommon", "key_lastlogintype", "");
        // Compares against each type's provider name; a stored "googleplay" gives GOOGLEPLAY, and
        // an unknown string falls through to NONE.
        for (LorreRelChannelType type : LorreRelChannelType.values()) {
            if (provider(type).equals(lastType)) return type;
        }
        return LorreRelChannelType.NONE;
    }

    /**
     * Signs out of LorreRel under the last login type's provider first, then ends the channel
     * session; when no type was stored, the provider sent is "none".
     */
    public void logout(final Activity activity, final LorreRelCommonListener listener) {
        final LorreRelChannelType type = getLastLoginType();
        LorreRel.getInstance().doLogout(provider(type), new LorreRelCommonListener() {
            @Override
            public void onSuccess() {
                // The type was read before doLogout ran and is not read again, so signOutChannel
                // acts on the login type as it was at the start.
                signOutChannel(activity, type, listener);
            }

            @Override
            public void onFailure(LorreRelError lorreRelError) {
                listener.onFailure(lorreRelError);
            }
        });
    }

    /**
     * Same order as logout. The member is deleted on LorreRel first, and the Play Games session is
     * ended only if that succeeds; a LorreRel failure leaves the channel signed in.
     */
    public void deleteMember(final Activity activity, final LorreRelCommonListener listener) {
        final LorreRelChannelType type = getLastLoginType();
        LorreRel.getInstance().doDeleteMember(provider(type), new LorreRelCommonListener() {
            @Override
            public void onSuccess() {
                signOutChannel(activity, type, listener);
            }

            @Override
            public void onFailure(LorreRelError lorreRelError) {
                listener.onFailure(lorreRelError);
            }
        });
    }

    /**
     * Only GOOGLEPLAY has a session to end here. Every other type succeeds at once, so the
     * listener gets either onSuccess or the Play Games logout's answer.
     */
    private void signOutChannel(Activity activity, LorreRelChannelType type, LorreRelCommonListener listener) {
        if (type == LorreRelChannelType.GOOGLEPLAY) {
            googlePlaygame.logout(activity, listener);
        } else {
            listener.onSuccess();
        }
    }

    /**
     * Links the signed-in guest to the channel's account.
     */
    public void createLinking(final Activity activity, final LorreRelChannelType type, final LorreRelChannelListener<LorreRelUserInfo> listener) {
        LorreRelLog.v("createLinking - " + type);
        // The checks run in this order, and any failure stops the call: signed in, last login
        // GUEST, target GOOGLEPLAY. For example, a player signed in with GOOGLEPLAY who asks to
        // link GOOGLEPLAY gets CODE_AUTH_LINKING_ONLY_GUEST before the target type is checked.
        if (!LorreRel.getInstance().isSigned()) {
            listener.onFailure(new LorreRelError(LorreRelChannelError.CODE_AUTH_LOCALUSER_UNKNOWN_ERROR, "not signed in"));
            return;
        }
        if (getLastLoginType() != LorreRelChannelType.GUEST) {
            listener.onFailure(new LorreRelError(LorreRelChannelError.CODE_AUTH_LINKING_ONLY_GUEST, "linking is only for a guest - " + getLastLoginType()));
            return;
        }
        if (type != LorreRelChannelType.GOOGLEPLAY) {
            listener.onFailure(notSetting(type));
            return;
        }
        googlePlaygame.login(activity, new LorreRelChannelListener<LorreRelUserInfo>() {
            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onSuccess(final LorreRelUserInfo userInfo) {
                // The answer string is not read. The user info gets the member id LorreRel
                // currently holds, not a value taken from this answer.
                LorreRel.getInstance().doCreateLinking(userInfo.getUserid(), userInfo.getToken(), provider(type), new LorreRelListener<String>() {
                    @Override
                    public void onSuccess(String result) {
                        userInfo.setMemberid(LorreRel.getInstance().getMemberId());
                        listener.onSuccess(userInfo);
                    }

                    @Override
                    public void onFailure(LorreRelError lorreRelError) {
                        listener.onFailure(lorreRelError);
                    }
                });
            }

            @Override
            public void onFailure(LorreRelError lorreRelError) {
                listener.onFailure(lorreRelError);
            }
        });
    }

    /**
     * Removes the member's link to a social channel; the channel signed in with cannot be unlinked.
     */
    public void deleteLinking(Activity activity, LorreRelChannelType type, final LorreRelCommonListener listener) {
        LorreRelLog.v("deleteLinking - " + type);
        // Rejects, in order: not signed in; NONE or GUEST as the target; a target that is the
        // login type or has no linked id. For example, a GUEST with GOOGLEPLAY linked reaches
        // doDeleteLinking, while a player signed in with GOOGLEPLAY gets
        // CODE_AUTH_UNLINKING_INVALID_CHANNELTYPE.
        if (!LorreRel.getInstance().isSigned()) {
            listener.onFailure(new LorreRelError(LorreRelChannelError.CODE_AUTH_LOCALUSER_UNKNOWN_ERROR, "not signed in"));
            return;
        }
        if (type == LorreRelChannelType.NONE || type == LorreRelChannelType.GUEST) {
            listener.onFailure(new LorreRelError(LorreRelChannelError.CODE_AUTH_UNLINKING_ONLY_SOCIAL, "unlinking is only for a social channel - " + type));
            return;
        }
        // The linked id, not the provider, names the linking to delete; TextUtils.isEmpty treats
        // both null and "" as "not linked".
        String linkedId = LorreRel.getInstance().doGetLinkedId(provider(type));
        if (type == getLastLoginType() || TextUtils.isEmpty(linkedId)) {
            listener.onFailure(new LorreRelError(LorreRelChannelError.CODE_AUTH_UNLINKING_INVALID_CHANNELTYPE, "channel is signed in with or not linked - " + type));
            return;
        }
        LorreRel.getInstance().doDeleteLinking(linkedId, new LorreRelListener<Object>() {
            @Override
            public void onSuccess(Object result) {
                listener.onSuccess();
            }

            @Override
            public void onFailure(LorreRelError lorreRelError) {
                listener.onFailure(lorreRelError);
            }
        });
    }

    /**
     * Asks LorreRel by provider name, so NONE is looked up as "none".
     */
    public boolean isLinked(LorreRelChannelType type) {
        return LorreRel.getInstance().doLinked(provider(type));
    }

    /**
     * The names of the linked channel types, as a JSON array.
     */
    public JSONArray getLinkedList() {
        JSONArray linked = new JSONArray();
        for (LorreRelChannelType type : LorreRelChannelType.values()) {
            // NONE is skipped, and the names are the upper-case enum names; with only GOOGLEPLAY
            // linked the result is ["GOOGLEPLAY"].
            if (type != LorreRelChannelType.NONE && isLinked(type)) linked.put(type.name());
        }
        return linked;
    }

    /**
     * These calls go to Play Games whatever the login type. Apart from loadAchievements, they take
     * no listener and report nothing back.
     */
    public void showAchievement(Activity activity) {
        googlePlaygame.showAchievement(activity);
    }

    public void showLeaderboard(Activity activity) {
        googlePlaygame.showLeaderboard(activity);
    }

    public void unlockAchievement(Activity activity, String achievementId) {
        googlePlaygame.unlockAchievement(activity, achievementId);
    }

    public void incrementAchievement(Activity activity, String achievementId, int value) {
        googlePlaygame.incrementAchievement(activity, achievementId, value);
    }

    /**
     * The int score widens to the long that the module takes.
     */
    public void submitScoreLeaderboard(Activity activity, String leaderboardId, int score) {
        googlePlaygame.submitScoreLeaderboard(activity, leaderboardId, score);
    }

    public void loadAchievements(Activity activity, LorreRelChannelListener<LorreRelAchievementInfo> listener) {
        googlePlaygame.loadAchievements(activity, listener);
    }
}
