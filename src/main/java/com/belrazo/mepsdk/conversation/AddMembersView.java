/*
 * Contract for a member-adding screen: the host pushes loading state and keywords in, reads the
 * selected contacts back, and hears clicks through the nested listener.
 */
package com.belrazo.mepsdk.conversation;

import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

public interface AddMembersView {
    void setLoading(boolean isLoading);

    void setListener(AddMembersListener listener);

    void setSearchKeyword(String keyword);

    List<ContactInfo> getContacts();

    public interface AddMembersListener {
        void collapseActionView();

        void onAddMembersClick();
    }
}
