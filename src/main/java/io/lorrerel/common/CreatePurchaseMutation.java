package io.lorrerel.common;

import org.json.JSONObject;

/**
 * Answer of createPurchase; callers only wait for the server to record the purchase.
 */
public class CreatePurchaseMutation {

    static final String OPERATION = "mutation createPurchase($input: PurchaseInput!) { createPurchase(input: $input) }";

    public static class Data {
        /**
         * Nothing is read from the answer. Only success or failure matters.
         */
        Data(JSONObject json) {
        }
    }
}
