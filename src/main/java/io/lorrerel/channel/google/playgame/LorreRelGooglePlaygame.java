/*
 * Wraps the Play Games client calls: sign-in followed by a server access token request for login,
 * sign-out, opening the achievement and leaderboard screens, and unlocking, incrementing, scoring
 * and loading achievements. Results become LorreRel listener calls carrying LorreRelError codes;
 * the show, unlock, increment and submit calls report nothing back. Each call gets its client from
 * PlayGames for the given Activity, and the class holds only constant fields.
 */
package io.lorrerel.channel.google.playgame;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.Achievement;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;

import io.lorrerel.channel.LorreRelChannelError;
import io.lorrerel.channel.LorreRelChannelListener;
import io.lorrerel.channel.LorreRelUserInfo;
import io.lorrerel.common.LorreRelCommonListener;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelLog;

import java.util.List;

/**
 * Google Play Games channel module: signs the player in and hands achievements and leaderboards to
 * Play Games. Failures of the achievement calls carry CODE_AUTH_ACHEIVEMENT_ERROR.
 */
public class LorreRelGooglePlaygame {

    /**
     * Request codes that startActivityForResult returns with the two screens:
     * REQUESTCODE_ACHIEVEMENT for achievements and REQUESTCODE_LEADERBOARD for leaderboards.
     */
    private static final int REQUESTCODE_ACHIEVEMENT = 9003;
    private static final int REQUESTCODE_LEADERBOARD = 9004;

    /**
     * Signs in and answers the player id, name and server access token.
     */
    public void login(final Activity activity, final LorreRelChannelListener<LorreRelUserInfo> listener) {
        LorreRelLog.v("googleplay login");
        // Sign-in and the token request are chained, so the token is asked for only after a player
        // is signed in. A failure of either becomes CODE_AUTH_CHANNEL_IS_NOT_LOGIN with the
        // exception message, and no path here calls onCancel.
        PlayGames.getGamesSignInClient(activity).signIn(new PlayGames.Callback<Player>() {
            @Override
            public void onSuccess(final Player player) {
                PlayGames.getGamesSignInClient(activity).requestServerSideAccess(new PlayGames.Callback<String>() {
                    @Override
                    public void onSuccess(String token) {
                        // The player id becomes the user id and the display name becomes the name;
                        // profile url and email stay empty.
                        listener.onSuccess(new LorreRelUserInfo(player.getPlayerId(), player.getDisplayName(), "", "", token));
                    }

                    @Override
                    public void onFailure(Exception e) {
                        LorreRelLog.e("googleplay token fail", e);
                        listener.onFailure(new LorreRelError(LorreRelChannelError.CODE_AUTH_CHANNEL_IS_NOT_LOGIN, e.getMessage()));
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                LorreRelLog.e("googleplay sign-in fail", e);
                listener.onFailure(new LorreRelError(LorreRelChannelError.CODE_AUTH_CHANNEL_IS_NOT_LOGIN, e.getMessage()));
            }
        });
    }

    public void logout(Activity activity, final LorreRelCommonListener listener) {
        LorreRelLog.v("googleplay logout");
        // A failure maps to CODE_AUTH_CHANNEL_LOGOUT_FAIL; LorreRelChannel reaches this only after
        // its LorreRel call has succeeded.
        PlayGames.getGamesSignInClient(activity).signOut(new PlayGames.Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                listener.onSuccess();
            }

            @Override
            public void onFailure(Exception e) {
                listener.onFailure(new LorreRelError(LorreRelChannelError.CODE_AUTH_CHANNEL_LOGOUT_FAIL, e.getMessage()));
            }
        });
    }

    public void showAchievement(final Activity activity) {
        // The intent arrives through a callback, and ShowCallback starts it on this same activity.
        PlayGames.getAchievementsClient(activity).getAchievementsIntent(new ShowCallback(activity, REQUESTCODE_ACHIEVEMENT));
    }

    public void showLeaderboard(final Activity activity) {
        PlayGames.getLeaderboardsClient(activity).getAllLeaderboardsIntent(new ShowCallback(activity, REQUESTCODE_LEADERBOARD));
    }

    public void unlockAchievement(Activity activity, String achievementId) {
        LorreRelLog.v("unlockAchievement - " + achievementId);
        // No callback is passed, so a bad id or a failed unlock is not reported to the caller.
        PlayGames.getAchievementsClient(activity).unlock(achievementId);
    }

    public void incrementAchievement(Activity activity, String achievementId, int value) {
        LorreRelLog.v("incrementAchievement - " + achievementId + ", " + value);
        // Like unlock, this passes no callback, so the caller never learns whether the increment
        // went through.
        PlayGames.getAchievementsClient(activity).increment(achievementId, value);
    }

    public void submitScoreLeaderboard(Activity activity, String leaderboardId, long score) {
        LorreRelLog.v("submitScoreLeaderboard - " + leaderboardId + ", " + score);
        PlayGames.getLeaderboardsClient(activity).submitScore(leaderboardId, score);
    }

    public void loadAchievements(Activity activity, final LorreRelChannelListener<LorreRelAchievementInfo> listener) {
        // The false argument does not force a reload; a failure maps to
        // CODE_AUTH_ACHEIVEMENT_ERROR.
        PlayGames.getAchievementsClient(activity).load(false, new PlayGames.Callback<List<Achievement>>() {
            @Override
            public void onSuccess(List<Achievement> achievements) {
                LorreRelAchievementInfo info = new LorreRelAchievementInfo();
                for (Achievement achievement : achievements) {
                    // Only STATE_UNLOCKED gives unlocked true; every other state gives false.
                    info.add(achievement.getAchievementId(), achievement.getState() == Achievement.STATE_UNLOCKED, achievement.getCurrentSteps());
                }
                listener.onSuccess(info);
            }

            @Override
            public void onFailure(Exception e) {
                listener.onFailure(new LorreRelError(LorreRelChannelError.CODE_AUTH_ACHEIVEMENT_ERROR, e.getMessage()));
            }
        });
    }

    /**
     * Starts the Play Games screen the intent names; a failure is only logged, as the show calls
     * have no listener.
     */
    private static class ShowCallback implements PlayGames.Callback<Intent> {
        private final Activity activity;
        private final int requestCode;

        ShowCallback(Activity activity, int requestCode) {
            this.activity = activity;
            this.requestCode = requestCode;
        }

        @Override
        public void onSuccess(Intent intent) {
            // Started for a result, so the screen returns to this activity with the stored request
            // code.
            activity.startActivityForResult(intent, requestCode);
        }

        @Override
        public void onFailure(Exception e) {
            // The error goes only to the log, as JSON.
            LorreRelLog.w(new LorreRelError(LorreRelChannelError.CODE_AUTH_ACHEIVEMENT_ERROR, e.getMessage()).toJSONString());
        }
    }
}
