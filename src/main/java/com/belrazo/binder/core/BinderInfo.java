package com.belrazo.binder.core;

/**
 * What the server tells about an account before login; its callers use it only as a type.
 */
public class BinderInfo {
}
