package com.belrazo.binder.ui.util;

import android.net.Uri;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.Attachment2;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.ui.app.AppEnvironment;

/**
 * Where a user's avatar picture is on the server.
 */
public class AvatarUtils {

    /** The name whose initials stand in for a missing picture. */
    public static String getAvatarName(BaseMember member) {
        return NameUtils.getDisplayName(member);
    }

    /** The member's picture (property "picture"); null when the member has none. */
    public static String getAvatarUrl(BaseMember member) {
        String path = member.getStringProperty("picture");
        return TextUtils.isEmpty(path) ? null : path;
    }

    /**
     * The avatar of the invited group user, read with the invitation token; null when the user
     * has none.
     */
    public static Uri getAvatarUri(Attachment2 member, String token) {
        String path = member.getStringProperty("picture");
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Uri.Builder builder = Uri.parse(AppEnvironment.getInstance().getBaseUrl() + path).buildUpon();
        if (!TextUtils.isEmpty(token)) {
            builder.appendQueryParameter("token", token);
        }
        return builder.build();
    }

    /**
     * The user's avatar at a full url of its own (e.g. an external picture); null when none.
     */
    public static Uri getFallbackAvatarUri(Attachment2 member) {
        String url = member.getStringProperty("picture_url");
        return TextUtils.isEmpty(url) ? null : Uri.parse(url);
    }
}
