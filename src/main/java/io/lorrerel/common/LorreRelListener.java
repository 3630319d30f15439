/*
 * Callback that receives a typed result on success, or a LorreRelError on failure.
 */
package io.lorrerel.common;

public interface LorreRelListener<T> {
    void onSuccess(T t);

    void onFailure(LorreRelError lorreRelError);
}
