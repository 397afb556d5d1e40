/*
 * Application subclass that runs the base setup, then installs FcmRegistrar as MepClient's live
 * chat delegate only for the accepted Play services availability results. Otherwise it logs the
 * result and no push delegate is set.
 */
package com.belrazo.mepwl.fcm;

import com.google.android.gms.common.GoogleApiAvailability;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepwl.WlApplication;
import com.belrazo.util.Log;

public class GoogleWLApp extends WlApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        // Push is set up only for the availability results 0 and 18.
        if (result != 0 && result != 18) {
            Log.i("GoogleWLApp", "Google service is unavailable({}) right now.", result);
        } else {
            MepClient.setLiveChatDelegate(new FcmRegistrar());
        }
    }

}
