package com.belrazo.core;

import com.belrazo.binder.model.entity.Owner;
import com.belrazo.binder.service.BaseApi;

/**
 * The org (group) of the app's domain, known also before login once fetched (READ_ORG_INFO).
 */
public class GroupManager {

    private Owner group;

    /** Whether the org has been fetched. */
    public boolean hasOrg() {
        return group != null;
    }

    public Owner getOrg() {
        return group;
    }

    public Owner getGroup() {
        return group;
    }

    public Owner getCurrentGroup() {
        return group;
    }

    /**
     * Fetches the org of the domain and keeps it.
     */
    public void fetchGroup(final BaseApi.Callback<Owner> callback) {
        CoreManager.getInstance().getOwnerProvider().fetchOwner(new BaseApi.Callback<Owner>() {
            @Override
            public void onCompleted(Owner owner) {
                group = owner;
                if (callback != null) {
                    callback.onCompleted(owner);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }
}
