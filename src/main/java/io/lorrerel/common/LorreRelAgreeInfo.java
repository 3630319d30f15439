package io.lorrerel.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of the consent dialog: the required terms were agreed, and whether night push was chosen.
 */
public class LorreRelAgreeInfo {

    private boolean agree;
    private boolean agreeNight;

    public LorreRelAgreeInfo(boolean agree, boolean agreeNight) {
        this.agree = agree;
        this.agreeNight = agreeNight;
    }

    /**
     * Both keys are always written as JSON booleans. A put failure is only logged, so the text may
     * then lack a key.
     */
    public String toJSONString() {
        JSONObject jobject = new JSONObject();
        try {
            jobject.put("agree", agree);
            jobject.put("agreeNight", agreeNight);
        } catch (JSONException e) {
            LorreRelLog.e("LorreRelAgreeInfo toJSONString fail!", e);
        }
        return jobject.toString();
    }
}
