package io.lorrerel.common;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A maintenance notice or an update request, as found by the app status checks. toJSONString uses
 * the keys that LorreRelUnityPlugin.SDK.showAppStatusPopup reads back.
 */
public class LorreRelAppStatus {

    public enum TYPE {
        MAINTENANCE,
        NEEDUPDATE
    }

    private TYPE type;
    /**
     * These defaults cover the fields the chosen constructor does not set, so they serialize as ""
     * and -1 rather than being absent.
     */
    private String message = "";
    private String url = "";
    private String currentAppVersion = "";
    private String updateAppVersion = "";
    private int currentAppVersionCode = -1;
    private int updateAppVersionCode = -1;
    private boolean isForce;
    /**
     * Handed back through LorreRelAppCloseListener.onNext, e.g. the signed-in user whose login the
     * popup interrupted.
     */
    private Object resultPayload;

    /**
     * Maintenance notice with an optional detail page url.
     */
    public LorreRelAppStatus(String message, String url) {
        // A maintenance notice keeps the version fields at their defaults and isForce false.
        this.type = TYPE.MAINTENANCE;
        this.message = message;
        this.url = url;
    }

    /**
     * Update request from the installed version to the store's version.
     */
    public LorreRelAppStatus(String message, String currentAppVersion, String updateAppVersion, int currentAppVersionCode, int updateAppVersionCode, boolean isForce) {
        // An update request keeps url as "".
        this.type = TYPE.NEEDUPDATE;
        this.message = message;
        this.currentAppVersion = currentAppVersion;
        this.updateAppVersion = updateAppVersion;
        this.currentAppVersionCode = currentAppVersionCode;
        this.updateAppVersionCode = updateAppVersionCode;
        this.isForce = isForce;
    }

    public TYPE getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public boolean isForce() {
        return isForce;
    }

    public Object getResultPayload() {
        return resultPayload;
    }

    public void setResultPayload(Object resultPayload) {
        this.resultPayload = resultPayload;
    }

    /**
     * type is "maintenance" or "needupdate". The payload is written as its string form, so a
     * payload already turned into JSON text reads back with new JSONObject(optString("resultPayload")).
     */
    public String toJSONString() {
        JSONObject jobject = new JSONObject();
        try {
            jobject.put("type", type.name().toLowerCase(Locale.US));
            jobject.put("message", message);
            jobject.put("url", url);
            jobject.put("currentAppVersion", currentAppVersion);
            jobject.put("updateAppVersion", updateAppVersion);
            jobject.put("currentAppVersionCode", currentAppVersionCode);
            jobject.put("updateAppVersionCode", updateAppVersionCode);
            jobject.put("isForce", isForce);
            // A null payload is written as "", so the key is always present.
            jobject.put("resultPayload", resultPayload == null ? "" : resultPayload.toString());
        } catch (JSONException e) {
            LorreRelLog.e("LorreRelAppStatus toJSONString fail!", e);
        }
        return jobject.toString();
    }

    @Override
    public String toString() {
        // Logging a status shows the same JSON the popup reads.
        return toJSONString();
    }
}
