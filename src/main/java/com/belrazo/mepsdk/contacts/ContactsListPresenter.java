/*
 * Declares an empty subclass of the profile presenter, so it adds nothing to the inherited
 * behavior.
 */
package com.belrazo.mepsdk.contacts;

import com.belrazo.mepsdk.profile.ProfileContract;

public class ContactsListPresenter extends ProfileContract.ProfilePresenter {


}
