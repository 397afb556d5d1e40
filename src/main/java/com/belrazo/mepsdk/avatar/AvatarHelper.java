package com.belrazo.mepsdk.avatar;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.MXCoverView;

/**
 * Puts a person's picture into an avatar view.
 */
public class AvatarHelper {

    /**
     * Shows the member's avatar; the app keeps no downloaded pictures, so it is the placeholder.
     */
    public static void loadAvatar(MXCoverView view, BaseMember member, boolean circle) {
        view.setImageResource(R.drawable.mep_default_avatar);
    }
}
