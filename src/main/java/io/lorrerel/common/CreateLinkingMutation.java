/*
 * Parses the createLinking answer, a single string read straight from the data object; no user
 * info comes back.
 */
package io.lorrerel.common;

import org.json.JSONObject;

/**
 * Answer of createLinking: the id of the new linking, null when none was made.
 */
public class CreateLinkingMutation {

    /**
     * password is the only variable declared without "!", so it is the only one that may be left
     * out.
     */
    static final String OPERATION = "mutation createLinking($projectId: String!, $memberId: String!, $username: String!, $password: String, $provider: String!) {"
            + " createLinking(projectId: $projectId, memberId: $memberId, username: $username, password: $password, provider: $provider) }";

    public static class Data {
        private final String createLinking;

        Data(JSONObject json) {
            createLinking = LorreRelGraphQLRequest.string(json, "createLinking");
        }

        public String createLinking() {
            return createLinking;
        }
    }
}
