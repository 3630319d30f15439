package io.lorrerel.channel;

import io.lorrerel.common.LorreRelAppStatus;

/**
 * Login listener that also hears the app status checked after sign-in: an update or a maintenance
 * is reported instead of onSuccess.
 */
public interface LorreRelAppStatusChannelListener<T> extends LorreRelChannelListener<T> {
    /**
     * The status carries the signed-in user info as its result payload, and onSuccess is then not
     * called.
     */
    void onNeedUpdate(LorreRelAppStatus status);

    /**
     * Reported in place of onSuccess: the member is signed in, but the app is under maintenance
     * for this store.
     */
    void onMainternance(LorreRelAppStatus status);
}
