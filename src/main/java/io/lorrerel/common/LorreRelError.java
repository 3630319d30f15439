package io.lorrerel.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Error handed to every failure callback: a numeric code and a message.
 */
public class LorreRelError {

    private int code;
    private String message;

    public LorreRelError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * {"code":..,"message":..}, the form the Unity bridge sends to the game.
     */
    public String toJSONString() {
        JSONObject jobject = new JSONObject();
        try {
            jobject.put("code", code);
            // org.json drops a key whose value is null. "" keeps "message" always present.
            jobject.put("message", message == null ? "" : message);
        } catch (JSONException e) {
            LorreRelLog.e("LorreRelError toJSONString fail!", e);
        }
        return jobject.toString();
    }

    @Override
    public String toString() {
        return "LorreRelError{code=" + code + ", message=" + message + "}";
    }
}
