/*
 * Handles the result of inviting members to a started meet. Both outcomes hide the progress on the
 * presenter's current view, if attached; failures are also logged and shown through MeetUtil by
 * error code.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.ui.util.MeetUtil;
import com.belrazo.meetsdk.MeetCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.util.Log;

class MeetInviteCallback implements MeetCallback<Void> {
    final MeetStartCallback startCallback;

    MeetInviteCallback(MeetStartCallback c) {
        startCallback = c;
    }

    @Override
    public void onCompleted(Void data) {
        if (startCallback.presenter.view != null) {
            startCallback.presenter.view.hideProgress();
        }
    }

    @Override
    public void onFailed(MeetError error) {
        if (startCallback.presenter.view != null) {
            startCallback.presenter.view.hideProgress();
        }
        Log.e(CallNowPresenterImpl.TAG, "onError called with: errorCode = {}, message = {}", error.getCode(), error.getMessage());
        MeetUtil.showMeetError(error.getCode());
    }
}
