package com.belrazo.sdk.common;

/**
 * Names the SDK's version for the app environment.
 */
public class SDKVersionFactoryImpl {
}
