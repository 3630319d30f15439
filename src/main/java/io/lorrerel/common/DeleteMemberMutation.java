package io.lorrerel.common;

import org.json.JSONObject;

/**
 * Answer of deleteMember; callers only wait for it to succeed.
 */
public class DeleteMemberMutation {

    static final String OPERATION = "mutation deleteMember($projectId: String!, $memberId: String!, $store: String!) {"
            + " deleteMember(projectId: $projectId, memberId: $memberId, store: $store) }";

    public static class Data {
        /**
         * Nothing is read, so the answer's value is ignored.
         */
        Data(JSONObject json) {
        }
    }
}
