package io.lorrerel.common;

import org.json.JSONObject;

/**
 * Answer of deleteLinking: the id of the removed linking, null when none was removed.
 */
public class DeleteLinkingMutation {

    /**
     * $id is the id of the linking to remove, not the member id.
     */
    static final String OPERATION = "mutation deleteLinking($projectId: String!, $id: String!) {"
            + " deleteLinking(projectId: $projectId, id: $id) }";

    public static class Data {
        private final String deleteLinking;

        Data(JSONObject json) {
            // Null when the answer has no deleteLinking value.
            deleteLinking = LorreRelGraphQLRequest.string(json, "deleteLinking");
        }

        public String deleteLinking() {
            return deleteLinking;
        }
    }
}
