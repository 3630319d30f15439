/*
 * Parses the signIn mutation's answer: Data wraps SignIn, which carries the session token and a
 * Member with three nullable push flags; SetMemberMutation reuses Member for its own answer.
 */
package io.lorrerel.common;

import org.json.JSONObject;

/**
 * Answer of signIn: the session token and the member's push flags.
 */
public class SignInMutation {

    /**
     * channel and channelToken have no "!" and may be sent as null; projectId, memberId and store
     * are required strings.
     */
    static final String OPERATION = "mutation signIn($projectId: String!, $memberId: String!, $store: String!, $channel: String, $channelToken: String) {"
            + " signIn(projectId: $projectId, memberId: $memberId, store: $store, channel: $channel, channelToken: $channelToken)"
            + " { token member { id push night ad } } }";

    public static class Data {
        private final SignIn signIn;

        Data(JSONObject json) {
            JSONObject o = LorreRelGraphQLRequest.object(json, "signIn");
            // An absent signIn object leaves signIn() null, so callers check it before reading the
            // token.
            signIn = o == null ? null : new SignIn(o);
        }

        public SignIn signIn() {
            return signIn;
        }
    }

    public static class SignIn {
        private final String token;
        private final Member member;

        SignIn(JSONObject json) {
            // Read through the shared helper as a string, like every field of these answer types.
            token = LorreRelGraphQLRequest.string(json, "token");
            JSONObject o = LorreRelGraphQLRequest.object(json, "member");
            member = o == null ? null : new Member(o);
        }

        public String token() {
            return token;
        }

        public Member member() {
            return member;
        }
    }

    /**
     * Push flags of the member; a flag the server does not hold reads as null.
     */
    public static class Member {
        /**
         * Boxed rather than boolean so null stays distinct from false; callers must check for null
         * before unboxing.
         */
        private final Boolean push, night, ad;

        Member(JSONObject json) {
            push = LorreRelGraphQLRequest.bool(json, "push");
            night = LorreRelGraphQLRequest.bool(json, "night");
            ad = LorreRelGraphQLRequest.bool(json, "ad");
        }

        public Boolean push() {
            return push;
        }

        public Boolean night() {
            return night;
        }

        public Boolean ad() {
            return ad;
        }
    }
}
