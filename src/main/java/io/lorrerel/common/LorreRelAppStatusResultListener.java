package io.lorrerel.common;

/**
 * checkAppStatus result: exactly one of update, maintenance, success or failure.
 */
public interface LorreRelAppStatusResultListener extends LorreRelAppStatusListener {
    /**
     * Called when neither an update nor maintenance was found.
     */
    void onSuccess();

    void onFailure(LorreRelError lorreRelError);
}
