package com.belrazo.binder.ui.chat;

import android.os.Bundle;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.common.TextListFragment;
import com.belrazo.binder.ui.util.NameUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The invitations of a chat's binder (argument "UserBinderVO") that wait for approval.
 */
public class PendingInvitesFragment extends TextListFragment {

    @Override
    protected List<String> loadItems(Bundle args) {
        List<String> names = new ArrayList<>();
        Binder3 chat = chatBinder(args);
        if (chat == null) {
            return names;
        }
        for (BinderMember member : pendingMembers(chat.getBinderId())) {
            names.add(NameUtils.getDisplayName(member));
        }
        return names;
    }

    /** The members invited to the binder who wait for approval. */
    public static List<BinderMember> pendingMembers(String binderId) {
        Binder2 binder = new Binder2();
        binder.setObjectId(binderId);
        return binder.getPendingMembers();
    }
}
