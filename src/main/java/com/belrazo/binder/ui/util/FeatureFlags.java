package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;

/**
 * What a binder allows, as its properties and members say.
 */
public class FeatureFlags {

    /** Calls from a group binder need it to allow meets. */
    public static boolean isCallAllowed(BinderObject binder) {
        return binder != null && !binder.getBooleanProperty("is_meet_disabled");
    }

    /** A binder the org manages (e.g. a service request): its members start no meets from it. */
    public static boolean isManagedBinder(UserBinder binder) {
        return binder != null && binder.getBooleanProperty("is_managed");
    }

    /** A binder whose members other than the owner are all guests. */
    public static boolean isGuestOnly(BinderObject binder) {
        return binder != null && binder.getBooleanProperty("is_guest_only");
    }

    /** Whether the current user owns the binder. */
    public static boolean isOwner(BinderObject binder) {
        return binder != null && binder.getBooleanProperty("is_owner");
    }

    /** The binder's title: its name. */
    public static String getBinderTitle(BinderObject binder) {
        return binder == null ? null : binder.getStringProperty("name");
    }

    /** The other member of a 1:1 binder, or null. */
    public static BinderMember getPeerMember(UserBinder binder) {
        if (binder == null) {
            return null;
        }
        BinderObject object = new BinderObject();
        object.setBinderId(binder.getId());
        for (BinderMember member : object.getMembers(false)) {
            return member;
        }
        return null;
    }

    /** Two list entries of the same binder. */
    public static boolean isSameBinder(UserBinder a, UserBinder b) {
        return a.getId() != null && a.getId().equals(b.getId());
    }

    /** A binder connected to a social network (LINE, WeChat, WhatsApp). */
    public static boolean isSocialBinder(Binder3 binder) {
        return binder != null && binder.getSocialType() != 0;
    }

    /** The client a social binder connects with, a member item of the binder; null if none. */
    public static BaseMember getClient(Binder3 binder) {
        String clientId = binder == null ? null : binder.getStringProperty("client_user_id");
        if (clientId == null) {
            return null;
        }
        BinderMember client = new BinderMember();
        client.setObjectId(binder.getBinderId());
        client.setId(clientId);
        return client;
    }
}
