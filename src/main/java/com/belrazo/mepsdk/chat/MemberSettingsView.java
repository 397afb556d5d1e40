/*
 * Presenter contract over a MemberListView and UserBinder, adding checks for callability and
 * enabled state, the member count, showing one member and setting visibility.
 */
package com.belrazo.mepsdk.chat;

import com.belrazo.binder.common.base.BasePresenter;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;

public interface MemberSettingsView extends BasePresenter<MemberListView, UserBinder> {

    boolean isCallable();

    boolean isEnabled();

    void showMember(BinderMember member);

    void setVisible(boolean  isVisible);

    int getMemberCount();

}
