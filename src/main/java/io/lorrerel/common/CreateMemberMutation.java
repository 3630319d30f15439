/*
 * Parses the createMember answer by walking createMember, then member, then id. Each level is
 * built only when its object is present, so a missing level makes its accessor return null.
 */
package io.lorrerel.common;

import org.json.JSONObject;

/**
 * Answer of createMember: the new member with its global GraphQL id.
 */
public class CreateMemberMutation {

    /**
     * Only member.id is selected, so Member has no other field to read.
     */
    static final String OPERATION = "mutation createMember($projectId: String!, $store: String!) {"
            + " createMember(projectId: $projectId, store: $store) { member { id } } }";

    public static class Data {
        private final CreateMember createMember;

        Data(JSONObject json) {
            JSONObject o = LorreRelGraphQLRequest.object(json, "createMember");
            createMember = o == null ? null : new CreateMember(o);
        }

        public CreateMember createMember() {
            return createMember;
        }
    }

    public static class CreateMember {
        private final Member member;

        CreateMember(JSONObject json) {
            JSONObject o = LorreRelGraphQLRequest.object(json, "member");
            member = o == null ? null : new Member(o);
        }

        public Member member() {
            return member;
        }
    }

    public static class Member {
        private final String id;

        Member(JSONObject json) {
            id = LorreRelGraphQLRequest.string(json, "id");
        }

        public String id() {
            return id;
        }
    }
}
