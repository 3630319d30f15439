package io.lorrerel.common;

/**
 * Receives the update and maintenance events found while the SDK initializes.
 */
public interface LorreRelAppStatusListener {
    /**
     * isForce on the status tells whether the popup may offer next.
     */
    void onNeedUpdate(LorreRelAppStatus status);

    void onMainternance(LorreRelAppStatus status);
}
