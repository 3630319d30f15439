package io.lorrerel.common;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Sends log reports to the game server's log endpoint (POST /log on the domain that setup caches).
 * Nothing is sent until initialize has run, which LorreRel does once initialization succeeds.
 */
public class LorreRelSendLog {

    /**
     * These stay null until initialize. Until then characterInfo sends nothing and returns false.
     */
    private static Context context;
    private static String projectId;

    public static void initialize(Context _context, String _projectId) {
        LorreRelLog.v("LorreRelSendLog initialize - " + _projectId);
        context = _context;
        projectId = _projectId;
    }

    /**
     * Sends the character's pairs with the project id, member id and store.
     *
     * @return {@code true} when the report was sent; the server's answer is only logged.
     */
    public static boolean characterInfo(LorreRelSendLogCharacter character) {
        if (context == null) {
            LorreRelLog.w("characterInfo - LorreRelSendLog is not initialized");
            return false;
        }

        // This is empty until setup has cached the domain, and no report can be sent then.
        String domain = LorreRelSharedPref.get(context, "name_gamepotdevice", "key_domain", "");
        if (TextUtils.isEmpty(domain)) {
            LorreRelLog.w("characterInfo - no api url");
            return false;
        }

        try {
            JSONObject body = new JSONObject();
            body.put("project_id", projectId);
            body.put("member_id", LorreRel.getInstance().getMemberId());
            body.put("store", LorreRel.getInstance().getStore().name().toLowerCase());
            body.put("character", character.pairs);

            // false means no bearer token is sent with the report.
            new LorreRelRestfulRequest(domain, false).post("/log", body.toString(), new LorreRelListener<String>() {
                @Override
                public void onSuccess(String result) {
                    LorreRelLog.d("characterInfo sent - " + result);
                }

                @Override
                public void onFailure(LorreRelError lorreRelError) {
                    LorreRelLog.e("characterInfo failed - " + lorreRelError.toJSONString());
                }
            });
            // true only means the request was queued. A failed send shows up in the log, never in
            // this return value.
            return true;
        } catch (Exception e) {
            // Any exception while building the body or queuing the request gives false.
            LorreRelLog.e("characterInfo error", e);
            return false;
        }
    }
}
