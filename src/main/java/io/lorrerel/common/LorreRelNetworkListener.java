package io.lorrerel.common;

/**
 * Answer of one server request: the parsed data or the error.
 */
public interface LorreRelNetworkListener<T> {
    /**
     * data can be null when the answer carried no data object.
     */
    void onSuccess(T data);

    void onFailure(LorreRelError lorreRelError);
}
