package io.lorrerel.common;

import org.json.JSONObject;

/**
 * Answer of signOut; callers only wait for it to succeed.
 */
public class SignOutMutation {

    /**
     * signOut has no selection set, so the answer holds a single value.
     */
    static final String OPERATION = "mutation signOut($projectId: String!, $memberId: String!, $store: String!) {"
            + " signOut(projectId: $projectId, memberId: $memberId, store: $store) }";

    public static class Data {
        /**
         * The answer is not read; a successful call is all Data stands for.
         */
        Data(JSONObject json) {
        }
    }
}
