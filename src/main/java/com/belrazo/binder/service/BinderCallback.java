package com.belrazo.binder.service;

/**
 * Receives errors and change notices that name an object id and an item id.
 */
public interface BinderCallback {
    void onError(int errorCode, String errorMessage);

    void onItemChanged(String objectId, String itemId, String data);
}
