package io.lorrerel.common;

/**
 * Buttons of the app status popup: onClose for close / detail / store, onNext(result payload) for
 * "next" on an update that is not forced.
 */
public interface LorreRelAppCloseListener {
    void onClose();

    /**
     * obj is the status's resultPayload and may be null.
     */
    void onNext(Object obj);
}
