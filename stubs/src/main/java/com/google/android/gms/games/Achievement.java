/*
 * Stand-in for Google Play Games' Achievement: not the real library; one achievement as the
 * in-memory state of AchievementsClient holds it.
 */
package com.google.android.gms.games;

public class Achievement {
    /**
     * No STATE_HIDDEN here, unlike Play Games.
     */
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String achievementId;
    private final int state, currentSteps;

    Achievement(String achievementId, int state, int currentSteps) {
        this.achievementId = achievementId;
        this.state = state;
        this.currentSteps = currentSteps;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public int getState() {
        return state;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }
}
