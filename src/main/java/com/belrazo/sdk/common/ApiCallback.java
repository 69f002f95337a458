/*
 * Two-way result callback: a value on success, or an error code and message.
 */
package com.belrazo.sdk.common;

/**
 * Result of an SDK call, delivered on the main thread.
 */
public interface ApiCallback<T> {
    void onCompleted(T result);

    void onError(int errorCode, String errorMessage);
}
