/*
 * Converts picked contacts into invitees. A null list gives null. Otherwise each contact whose
 * entity is a BaseMember adds its user id, or its unique id when the user id is empty, and
 * contacts with neither id or with another entity type are skipped. For a member with user id u1
 * and one with only unique id x, the user ids become [u1] and the unique ids [x]. Each list is
 * created here only when its getter returns null.
 */
package com.belrazo.mepsdk.helper;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public class InviteesBuilder {

    public static InviteesVO buildInvitees(List<ContactInfo> contactInfoList) {
        InviteesVO inviteesVO = null;
        if (contactInfoList != null) {
            inviteesVO = new InviteesVO();

            for (ContactInfo info : contactInfoList) {
                Object entry = info.getEntity();
                if (entry instanceof BaseMember) {
                    BaseMember baseMember = (BaseMember) entry;
                    if (!TextUtils.isEmpty(baseMember.getUserId())) {
                        if (inviteesVO.getUserIds() == null) {
                            inviteesVO.setUserIds(new ArrayList<>());
                        }
                        inviteesVO.getUserIds().add(baseMember.getUserId());
                    } else if (!TextUtils.isEmpty(baseMember.getUniqueId())) {
                        if (inviteesVO.getUniqueIds() == null) {
                            inviteesVO.setUniqueIds(new ArrayList<>());
                        }
                        inviteesVO.getUniqueIds().add(baseMember.getUniqueId());
                    }
                }
            }
        }
        return inviteesVO;
    }
}
