/*
 * Stand-in for Google Play Games' AchievementsClient: not the real library. Unlocks and increments
 * of the signed-in player are kept in memory (they are dropped while no player is signed in) and
 * load answers from them. getAchievementsIntent gives an intent for the caller to start; no
 * activity of this stand-in answers it.
 */
package com.google.android.gms.games;

import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {
    static final AchievementsClient INSTANCE = new AchievementsClient();

    private final Set<String> unlocked = new LinkedHashSet<String>();
    private final Map<String, Integer> steps = new LinkedHashMap<String, Integer>();

    public synchronized void unlock(String id) {
        if (PlayGames.notSignedIn() == null) unlocked.add(id);
    }

    public synchronized void increment(String id, int numSteps) {
        if (PlayGames.notSignedIn() != null) return;
        Integer current = steps.get(id);
        // Steps grow without a cap and never unlock here; Play Games unlocks an incremental
        // achievement when its total is reached.
        steps.put(id, (current == null ? 0 : current) + numSteps);
    }

    public void getAchievementsIntent(PlayGames.Callback<Intent> callback) {
        PlayGames.answer(callback, new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"), PlayGames.notSignedIn());
    }

    public synchronized void load(boolean forceReload, PlayGames.Callback<List<Achievement>> callback) {
        List<Achievement> list = new ArrayList<Achievement>();
        Set<String> ids = new LinkedHashSet<String>(unlocked);
        ids.addAll(steps.keySet());
        for (String id : ids) {
            Integer current = steps.get(id);
            list.add(new Achievement(id, unlocked.contains(id) ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED,
                    current == null ? 0 : current));
        }
        PlayGames.answer(callback, list, PlayGames.notSignedIn());
    }
}
