package com.belrazo.binder.ui.util;

import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.util.Log;

/**
 * Opens what a feed points at outside the app.
 */
public class ViewerUtils {

    /** Opens the group's address (a place) in the device's viewer. */
    public static void openPageGroup(BaseEntity group) {
        String address = group == null ? null : group.getStringProperty("address");
        if (address == null) {
            Log.w("ViewerUtils", "openPageGroup: no address");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (ToastUtils.canResolve(AppEnvironment.getAppContext(), intent)) {
            AppEnvironment.getAppContext().startActivity(intent);
        }
    }
}
