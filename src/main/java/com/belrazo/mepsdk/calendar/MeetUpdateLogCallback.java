/*
 * Result handler for the meet rename: failures are only logged under the presenter's tag, and
 * success does nothing.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.util.Log;

class MeetUpdateLogCallback implements BaseApi.Callback<Binder3> {

    MeetUpdateLogCallback(MeetUpdateCallback c) {
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        Log.e(CallNowPresenterImpl.TAG, "onError updateMeet: errorCode = {}, message = {}", errorCode, errorMsg);
    }

    @Override
    public void onCompleted(Binder3 conversation) {
    }
}
