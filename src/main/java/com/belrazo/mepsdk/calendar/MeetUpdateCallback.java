/*
 * Once the started meet's binder is fetched, renames it to the carried title and reapplies the
 * recording flag through the presenter's meet service. The update is skipped if that service was
 * cleaned up, and fetch errors are ignored.
 */
package com.belrazo.mepsdk.calendar;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.service.BaseApi;

class MeetUpdateCallback implements BaseApi.Callback<Binder3> {
    final MeetStartCallback startCallback;

    MeetUpdateCallback(MeetStartCallback c) {
        startCallback = c;
    }

    @Override
    public void onCompleted(Binder3 conversation) {
        if (null != startCallback.presenter.meetService && !TextUtils.isEmpty(startCallback.title)) {
            startCallback.presenter.meetService
                    .updateBinder(conversation, null, 0L, 0L, null, startCallback.title,
                            startCallback.recordingEnabled, null, new MeetUpdateLogCallback(this));
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
    }

}
