package com.belrazo.mepwl.fcm;

import com.google.android.gms.common.c_2;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepwl.WlApplication;
import com.belrazo.util.Log;

public class GoogleWLApp extends WlApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        c_2 googleAPI = c_2.a();
        int result = googleAPI.c(this);
        // Push is set up only for the availability results 0 and 18.
        if (result != 0 && result != 18) {
            Log.i("GoogleWLApp", "Google service is unavailable({}) right now.", result);
        } else {
            // FCMService forwards new tokens to this delegate through
            // MepClient.getLiveChatDelegate().
            MepClient.setLiveChatDelegate(new FcmRegistrar());
        }
    }

}
