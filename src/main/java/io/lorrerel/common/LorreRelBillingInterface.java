package io.lorrerel.common;

import android.content.Intent;

/**
 * What LorreRel asks of a store billing backend: one purchase at a time, the store's product
 * details, purchases the store still holds, and the host activity's result and destroy events.
 */
public interface LorreRelBillingInterface {

    /**
     * The three store classes pass only productId and uniqueId on to the store.
     */
    void purchase(String productId, String uniqueId, String serverId, String playerId, String etc, String reserved);

    /**
     * True from a purchase until its result is recorded and consumed, or until it fails.
     */
    boolean isBilling();

    void queryPurchases();

    LorreRelPurchaseDetailList getDetails();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
