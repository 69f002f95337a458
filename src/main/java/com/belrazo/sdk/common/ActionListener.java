package com.belrazo.sdk.common;

/**
 * Hears an action the SDK's UI hands to the host app, with the data it is about.
 */
public interface ActionListener<T> {
    /** @param source the view the action came from, or null */
    void onAction(Object source, T data);
}
