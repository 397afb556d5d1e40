package com.belrazo.sdk.common;

/**
 * Hears of one kind of event of the SDK.
 */
public interface EventListener<T> {
    void onEvent(T event);
}
