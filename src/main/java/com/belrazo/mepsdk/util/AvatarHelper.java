package com.belrazo.mepsdk.util;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepwl.R;
import com.bumptech.glide.Glide;

/**
 * Shows a member's avatar picture in an avatar view.
 */
public class AvatarHelper {

    /**
     * Loads the member's picture (property "picture", a url) into the view, or the default
     * avatar when the member has none.
     *
     * @param showPresence whether a presence mark belongs on the avatar (not drawn by this view)
     */
    public static void bindAvatar(MXCoverView view, BaseMember member, boolean showPresence) {
        String picture = member == null ? null : member.getStringProperty("picture");
        if (picture == null || picture.isEmpty()) {
            view.setImageResource(R.drawable.user_default_avatar);
        } else {
            Glide.with(view).load(picture).placeholder(R.drawable.user_default_avatar).into(view);
        }
    }
}
