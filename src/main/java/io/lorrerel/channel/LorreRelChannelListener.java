package io.lorrerel.channel;

import io.lorrerel.common.LorreRelError;

/**
 * Result of a channel call (login, linking, achievements): exactly one of the three is called.
 */
public interface LorreRelChannelListener<T> {
    /**
     * The user left the channel's flow. No error is attached.
     */
    void onCancel();

    void onSuccess(T result);

    void onFailure(LorreRelError error);
}
