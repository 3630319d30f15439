/*
 * Callback for calls that end either in success with no result or in a LorreRelError.
 */
package io.lorrerel.common;

public interface LorreRelCommonListener {
    void onSuccess();

    void onFailure(LorreRelError lorreRelError);
}
