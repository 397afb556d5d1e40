package com.belrazo.mepsdk.manager;

import android.app.Activity;
import android.widget.Toast;

import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.service.ProfileInteractorImpl;

/**
 * Helpers of the dashboard's header.
 */
public class DashboardHelper {

    /** A long press on the profile button tells who is signed in. */
    public static void handleLongClick(Activity activity) {
        OrgUser user = ProfileInteractorImpl.getInstance().getCurrentUser();
        String email = user.getEmail();
        if (email != null) {
            Toast.makeText(activity, email, Toast.LENGTH_SHORT).show();
        }
    }
}
