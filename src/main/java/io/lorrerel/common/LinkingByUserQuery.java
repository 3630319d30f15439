/*
 * Holds the linkingByUser query text and parses its answer into Data, then LinkingByUser, then the
 * member reference. A missing object at either level leaves a null field, which is how the no-link
 * case appears to callers.
 */
package io.lorrerel.common;

import org.json.JSONObject;

/**
 * Answer of linkingByUser: the member linked to a username and provider, or null when none is.
 */
public class LinkingByUserQuery {

    static final String OPERATION = "query linkingByUser($projectId: String!, $username: String!, $provider: String!) {"
            + " linkingByUser(projectId: $projectId, username: $username, provider: $provider) { member_id { id } } }";

    public static class Data {
        private final LinkingByUser linkingByUser;

        Data(JSONObject json) {
            JSONObject o = LorreRelGraphQLRequest.object(json, "linkingByUser");
            linkingByUser = o == null ? null : new LinkingByUser(o);
        }

        public LinkingByUser linkingByUser() {
            return linkingByUser;
        }
    }

    public static class LinkingByUser {
        private final CreateMemberMutation.Member member_id;

        /**
         * member_id selects only id, so it is parsed with the member type that
         * CreateMemberMutation defines rather than with a class of its own.
         */
        LinkingByUser(JSONObject json) {
            JSONObject o = LorreRelGraphQLRequest.object(json, "member_id");
            member_id = o == null ? null : new CreateMemberMutation.Member(o);
        }

        public CreateMemberMutation.Member member_id() {
            return member_id;
        }
    }
}
