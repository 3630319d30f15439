package io.lorrerel.common;

import org.json.JSONObject;

/**
 * Answer of useCoupon; an unknown code comes back as an error, not as data.
 */
public class UseCouponMutation {

    /**
     * $userData may be left out; code, projectId and store are required.
     */
    static final String OPERATION = "mutation useCoupon($code: String!, $projectId: String!, $store: String!, $userData: String) {"
            + " useCoupon(code: $code, projectId: $projectId, store: $store, userData: $userData) }";

    public static class Data {
        /**
         * The answer is not read; only success or an error matters.
         */
        Data(JSONObject json) {
        }
    }
}
