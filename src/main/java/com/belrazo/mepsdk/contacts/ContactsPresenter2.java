/*
 * Presenter contract bound to ContactsPresenterView, taking no init argument, that loads a
 * Relation and reports a String through a callback.
 */
package com.belrazo.mepsdk.contacts;

import com.belrazo.binder.common.base.BasePresenter;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.model.entity.Relation;

public interface ContactsPresenter2 extends BasePresenter<ContactsPresenterView, Void> {
    public void loadContact(Relation contact, BaseApi.Callback<String> callback);
}
