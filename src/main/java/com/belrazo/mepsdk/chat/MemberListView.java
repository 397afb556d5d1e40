/*
 * View contract for a member list: refresh its content, or show a given list of members.
 */
package com.belrazo.mepsdk.chat;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.entity.BinderMember;

import java.util.List;

public interface MemberListView extends BaseView {

    /**
     * 刷新内容
     */
    void refreshContent();

    /**
     * 显示成员摘要
     *
     * @param memberItems 成员
     */
    void showMemberItems(List<BinderMember> memberItems);

}
