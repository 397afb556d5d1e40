package com.belrazo.binder.common.helper;

/**
 * Helps a screen with its messages.
 */
public class MessageHelper {
}
