package io.lorrerel.common;

import org.json.JSONObject;

/**
 * Answer of setMember (device info, ad id or push flags of the signed-in member): the member's
 * push flags after the change.
 */
public class SetMemberMutation {

    /**
     * member is parsed by SignInMutation.Member, so this selection must keep push, night and ad.
     */
    static final String OPERATION = "mutation setMember($projectId: String!, $input: MemberInput!) {"
            + " setMember(projectId: $projectId, input: $input) { member { push night ad } } }";

    public static class Data {
        private final SetMember setMember;

        Data(JSONObject json) {
            JSONObject o = LorreRelGraphQLRequest.object(json, "setMember");
            setMember = o == null ? null : new SetMember(o);
        }

        public SetMember setMember() {
            return setMember;
        }
    }

    public static class SetMember {
        private final SignInMutation.Member member;

        SetMember(JSONObject json) {
            JSONObject o = LorreRelGraphQLRequest.object(json, "member");
            // A null from object leaves member() null.
            member = o == null ? null : new SignInMutation.Member(o);
        }

        public SignInMutation.Member member() {
            return member;
        }
    }
}
