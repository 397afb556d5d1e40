package com.belrazo.binder.service;

/**
 * Receiver of BinderApi2's load events. BinderApi2 names it only as a type.
 */
public interface ApiListener {
}
