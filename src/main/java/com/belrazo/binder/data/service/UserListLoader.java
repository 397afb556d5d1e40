package com.belrazo.binder.data.service;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.service.BaseApi;

import java.util.Collection;
import java.util.List;

/**
 * Loads the current user's binders (the people and chats the user works with) and tells its
 * listeners when they change.
 */
public interface UserListLoader {

    interface Listener {
        void onPreferredUserChanged(List<Binder3> list);

        void onUserListRemoved(List<Binder3> list);

        void onUserListUpdated(List<Binder3> list);
    }

    void addListener(Listener listener);

    void refresh(boolean subscribe, BaseApi.Callback<Collection<Binder3>> callback);

    void cleanup();
}
