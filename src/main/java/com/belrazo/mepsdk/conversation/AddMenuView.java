/*
 * Contract for an add menu that can be shown loading, enabled or filtered by keyword. Its nested
 * listener reports create-project, invite-client and social clicks, contact removal and requests
 * to collapse the action view.
 */
package com.belrazo.mepsdk.conversation;

import android.view.View;

import com.belrazo.binder.ui.vo.ContactInfo;

public interface AddMenuView {
    void setLoading(boolean isLoading);

    void setEnabled(boolean enabled);

    void setButtonsEnabled(boolean enabled);

    void setSearchKeyword(String keyword);

    public interface AddMenuListener {
        void onCreateProjectClick(View view);

        void onInviteClientClick(View view);

        void onSocialClick(View view);

        void onContactRemoved(ContactInfo contactInfo);

        void collapseActionView();

    }
}
