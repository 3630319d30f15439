/*
 * Stand-in for Google Play Games services (com.google.android.gms.games): not the real library (it
 * is not served) and no sign-in service is reached or rebuilt. Only the calls the SDK's Play Games
 * module makes are here. signIn signs in the player the caller set (GamesSignInClient.setPlayer);
 * unlocked achievements, increments and submitted leaderboard scores are kept in memory, and load
 * answers from them. Answers arrive on the main looper; without a signed-in player they fail.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class PlayGames {
    public interface Callback<T> {
        void onSuccess(T result);

        void onFailure(Exception e);
    }

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return GamesSignInClient.INSTANCE;
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return AchievementsClient.INSTANCE;
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return LeaderboardsClient.INSTANCE;
    }

    static <T> void answer(final Callback<T> callback, final T result, final Exception error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onFailure(error);
                } else {
                    callback.onSuccess(result);
                }
            }
        });
    }

    static Exception notSignedIn() {
        return GamesSignInClient.INSTANCE.isAuthenticated() ? null : new IllegalStateException("no player is signed in");
    }
}
