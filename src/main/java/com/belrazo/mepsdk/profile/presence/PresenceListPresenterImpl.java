package com.belrazo.mepsdk.profile.presence;

import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.OutOfOfficeConfig;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.core.CoreManager;
import com.belrazo.core.PresenceManager;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.List;

/**
 * The signed-in user's presence pages: the status (available, busy) and out of office with one of
 * the messages for a period, saved on the server; the view closes once saved.
 */
public class PresenceListPresenterImpl implements PresenceListPresenter {

    private static final String TAG = "PresenceListPresenter";

    private final PresenceManager presenceManager = CoreManager.getInstance().getPresenceManager();
    private PresenceListView view;

    private final BaseApi.Callback<Void> saved = new BaseApi.Callback<Void>() {
        @Override
        public void onCompleted(Void result) {
            if (view != null) {
                view.hideProgress();
                view.close();
            }
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            Log.w(TAG, "save: errorCode={}, errorMessage={}", errorCode, errorMessage);
            if (view != null) {
                view.hideProgress();
                view.showErrorMessage(R.string.Something_went_wrong);
            }
        }
    };

    @Override
    public void init(Void data) {
        // Nothing to load before a view attaches: attachView asks for the presence.
    }

    @Override
    public void attachView(PresenceListView view) {
        this.view = view;
        refresh();
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void cleanup() {
        view = null;
    }

    /** Asks the server for the user's presence and shows it. */
    @Override
    public void refresh() {
        presenceManager.fetchPresence(ProfileInteractorImpl.getInstance().getCurrentUser(),
                new BaseApi.Callback<OutOfOfficeConfig.PresenceInfo>() {
                    @Override
                    public void onCompleted(OutOfOfficeConfig.PresenceInfo info) {
                        if (view != null) {
                            view.showPresenceInfo(info);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.w(TAG, "refresh: errorCode={}, errorMessage={}", errorCode, errorMessage);
                    }
                });
    }

    @Override
    public List<PresenceSetting> getSettings() {
        return PresenceListFragment.loadSettings(true);
    }

    /**
     * Out of office on from snoozeTime until expirationTime (0: until turned off) with the
     * setting's message; a null setting turns it off.
     */
    @Override
    public void addSetting(long expirationTime, long snoozeTime, PresenceSetting defaultPresence) {
        if (view != null) {
            view.showLoading();
        }
        presenceManager.updateOutOfOffice(defaultPresence != null, snoozeTime, expirationTime,
                defaultPresence == null ? null : defaultPresence.getMessage(), saved);
    }

    /** Out of office on from now until turned off, with the setting's message. */
    @Override
    public void onSelect(PresenceSetting setting) {
        addSetting(0, System.currentTimeMillis(), setting);
    }

    @Override
    public void setStatus(int status) {
        if (view != null) {
            view.showLoading();
        }
        presenceManager.updateStatus(status, saved);
    }
}
