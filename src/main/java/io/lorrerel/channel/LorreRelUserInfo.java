/*
 * Holds one signed-in user's channel fields plus the LorreRel member id, which is set after
 * construction, once LorreRel has answered.
 */
package io.lorrerel.channel;

import io.lorrerel.common.LorreRelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user as the channel reports it, plus the LorreRel member id. toJSONString uses the
 * keys that showAppStatusPopup reads back.
 */
public class LorreRelUserInfo {
    /**
     * memberid stays null until setMemberid is called. Only userid and token have getters; the
     * other fields leave the object only through toJSONString.
     */
    private String userid, name, profileUrl, email, token, memberid;

    public LorreRelUserInfo(String userid, String name, String profileUrl, String email, String token) {
        this.userid = userid;
        this.name = name;
        this.profileUrl = profileUrl;
        this.email = email;
        this.token = token;
    }

    public String getUserid() {
        return userid;
    }

    public String getToken() {
        return token;
    }

    public void setMemberid(String memberid) {
        this.memberid = memberid;
    }

    /**
     * JSONObject.put with a null value removes the key, so memberid is missing from the JSON
     * before setMemberid. A JSONException is logged, and the fields put so far are still returned.
     */
    public String toJSONString() {
        JSONObject jobject = new JSONObject();
        try {
            jobject.put("userid", userid);
            jobject.put("name", name);
            jobject.put("profileUrl", profileUrl);
            jobject.put("email", email);
            jobject.put("token", token);
            jobject.put("memberid", memberid);
        } catch (JSONException e) {
            LorreRelLog.e("LorreRelUserInfo toJSONString fail!", e);
        }
        return jobject.toString();
    }
}
