/*
 * Holds one sign-in session's member id, tokens, login channel, linkings and push flags behind
 * plain getters and setters, with no checks and no synchronization, so whoever owns the object
 * decides when it is filled and read.
 */
package io.lorrerel.common;

import java.util.List;

/**
 * In-memory state of one sign-in session. LorreRel replaces the whole object on logout or
 * deleteMember.
 */
public class LorreRelSetting {

    /**
     * The strings start as "" rather than null, so a new object's string getters return empty
     * strings until set.
     */
    private String memberId = "";
    private String token = "";
    private String channelToken = "";
    private String loginChannel = "";
    private String pushToken = "";
    /**
     * Starts as null, unlike the strings, so callers of getLinkings must handle null before a
     * setLinkings call.
     */
    private List<LinkingsQuery.Edge> linkings;
    /**
     * All three flags default to false until their setters run.
     */
    private boolean pushEnable, nightPushEnable, adPushEnable;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getChannelToken() {
        return channelToken;
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }

    public String getLoginChannel() {
        return loginChannel;
    }

    public void setLoginChannel(String loginChannel) {
        this.loginChannel = loginChannel;
    }

    public List<LinkingsQuery.Edge> getLinkings() {
        return linkings;
    }

    /**
     * The list reference is stored as given, so later changes the caller makes to that list also
     * show through getLinkings.
     */
    public void setLinkings(List<LinkingsQuery.Edge> linkings) {
        this.linkings = linkings;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public boolean isPushEnable() {
        return pushEnable;
    }

    public void setPushEnable(boolean pushEnable) {
        this.pushEnable = pushEnable;
    }

    public boolean isNightPushEnable() {
        return nightPushEnable;
    }

    public void setNightPushEnable(boolean nightPushEnable) {
        this.nightPushEnable = nightPushEnable;
    }

    public boolean isAdPushEnable() {
        return adPushEnable;
    }

    public void setAdPushEnable(boolean adPushEnable) {
        this.adPushEnable = adPushEnable;
    }
}
