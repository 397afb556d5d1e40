/*
 * View contract through which a presenter hands over Relation lists, one for the main contact list
 * and one for suggestions.
 */
package com.belrazo.mepsdk.contacts;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.entity.Relation;

import java.util.List;

public interface ContactsPresenterView extends BaseView {
    public void showContactList(List<Relation> contacts);
    public void showSuggestedContactList(List<Relation> contacts);
}
