package com.belrazo.mepsdk.profile.presence;

import com.belrazo.binder.mvp.base.BasePresenter;

import java.util.List;

/**
 * Drives the presence list: it loads settings, adds one, handles a selection and sets the status.
 */
public interface PresenceListPresenter extends BasePresenter<PresenceListView, Void> {

    void refresh();

    List<PresenceSetting> getSettings();

    void addSetting(long expirationTime, long snoozeTime, PresenceSetting defaultPresence);

    void onSelect(PresenceSetting setting);

    /** Sets the user's status (100 available, 200 busy). */
    void setStatus(int status);
}
