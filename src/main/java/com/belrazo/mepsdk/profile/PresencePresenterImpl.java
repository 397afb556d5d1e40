/*
 * Feeds a member's presence status to an attached PresenceView. Attaching a view stores it and
 * asks the shared PresenceManager once for the member's current presence. Only for the user's own
 * profile does it also subscribe to later presence changes. The one-shot callback and the change
 * listener both push results through the same view field. detachView and cleanup both clear that
 * field and unregister the listener.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.OutOfOfficeConfig;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.core.CoreManager;
import com.belrazo.core.PresenceManager;
import com.belrazo.util.Log;

public class PresencePresenterImpl implements PresencePresenter {

    private static final String TAG = "l";

    private PresenceView view;
    private final PresenceManager presenceManager;

    private final BaseMember user;

    /**
     * The view is checked because detachView and cleanup set it to null, and a result can still
     * reach this callback. A failure is only logged, so whatever the view last showed stays on
     * screen.
     */
    private final BaseApi.Callback<OutOfOfficeConfig.PresenceInfo> statusCallback = new BaseApi.Callback<OutOfOfficeConfig.PresenceInfo>() {
        @Override
        public void onCompleted(OutOfOfficeConfig.PresenceInfo presenceInfo) {
            if (view != null) {
                view.showPresenceInfo(presenceInfo);
            }
        }

        @Override
        public void onError(int errorCode, String message) {
            Log.d(TAG, "query user(id={}) presence status failed, code={}, msg={}", user, errorCode, message);
        }
    };

    private final PresenceManager.PresenceListener presenceListener = new PresenceManager.PresenceListener() {
        @Override
        public void onPresenceChanged(OutOfOfficeConfig.PresenceInfo presenceInfo) {
            if (view != null) {
                view.showPresenceInfo(presenceInfo);
            }
        }
    };

    public PresencePresenterImpl(BaseMember user) {
        this.user = user;
        this.presenceManager = CoreManager.getInstance().getPresenceManager();
    }

    @Override
    public void cleanup() {
        presenceManager.removeListener(presenceListener);
        view = null;
    }

    @Override
    public void initPresence(Void aVoid) {
        // DO NOTHING
    }

    @Override
    public void attachView(PresenceView view) {
        this.view = view;
        presenceManager.fetchPresence(user, statusCallback);
        // Other members get only the initial fetch, with no live updates.
        if (user.isMyself()) {
            presenceManager.addListener(presenceListener);
        }
    }

    @Override
    public void detachView() {
        presenceManager.removeListener(presenceListener);
        this.view = null;
    }
}
