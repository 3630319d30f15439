/*
 * Callbacks for a purchase's outcome: success with its info, failure, or cancel.
 */
package io.lorrerel.common;

public interface LorreRelPurchaseListener {
    void onSuccess(LorreRelPurchaseInfo info);

    void onFailure(LorreRelError error);

    void onCancel();
}
