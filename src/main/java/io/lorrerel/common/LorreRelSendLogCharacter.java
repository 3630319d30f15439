package io.lorrerel.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The character's key/value pairs that LorreRelSendLog.characterInfo reports.
 */
public class LorreRelSendLogCharacter {

    final JSONObject pairs = new JSONObject();

    public void put(String key, String value) throws JSONException {
        // A repeated key overwrites the earlier value, and a null value removes the key.
        pairs.put(key, value);
    }
}
