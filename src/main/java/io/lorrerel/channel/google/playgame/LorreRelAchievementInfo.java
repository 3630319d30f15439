package io.lorrerel.channel.google.playgame;

import io.lorrerel.common.LorreRelLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's achievements as loadAchievements reports them: toJSONString gives a JSON array of
 * {"id", "unlocked", "currentSteps"} objects.
 */
public class LorreRelAchievementInfo {
    /**
     * Entries keep the order they were added in. Nothing removes duplicates, so an id appears as
     * often as it is added.
     */
    private final JSONArray achievements = new JSONArray();

    /**
     * add("a1", true, 0) appends {"id":"a1","unlocked":true,"currentSteps":0}. If a put fails, the
     * achievement is logged and left out.
     */
    public void add(String id, boolean unlocked, int currentSteps) {
        try {
            JSONObject jobject = new JSONObject();
            jobject.put("id", id);
            jobject.put("unlocked", unlocked);
            jobject.put("currentSteps", currentSteps);
            achievements.put(jobject);
        } catch (JSONException e) {
            LorreRelLog.e("LorreRelAchievementInfo add fail!", e);
        }
    }

    public String toJSONString() {
        return achievements.toString();
    }
}
