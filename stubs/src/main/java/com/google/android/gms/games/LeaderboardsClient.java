/*
 * Stand-in for Google Play Games' LeaderboardsClient: not the real library. The signed-in player's
 * best submitted score per leaderboard is kept in memory (getBestScore reads it back); submissions
 * while no player is signed in are dropped. getAllLeaderboardsIntent gives an intent for the caller
 * to start; no activity of this stand-in answers it.
 */
package com.google.android.gms.games;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    static final LeaderboardsClient INSTANCE = new LeaderboardsClient();

    private final Map<String, Long> best = new HashMap<String, Long>();

    public synchronized void submitScore(String leaderboardId, long score) {
        if (PlayGames.notSignedIn() != null) return;
        Long current = best.get(leaderboardId);
        // A higher score always wins here; Play Games also has leaderboards where lower is better.
        if (current == null || score > current) best.put(leaderboardId, score);
    }

    public void getAllLeaderboardsIntent(PlayGames.Callback<Intent> callback) {
        PlayGames.answer(callback, new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"), PlayGames.notSignedIn());
    }

    /**
     * The best score submitted to the leaderboard, or null when none was.
     */
    public synchronized Long getBestScore(String leaderboardId) {
        return best.get(leaderboardId);
    }
}
