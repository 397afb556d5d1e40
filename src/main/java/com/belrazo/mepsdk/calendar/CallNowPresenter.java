/*
 * Presenter contract for the call-now screen: on top of the base lifecycle, it starts a call or
 * meet for the given invitees and refreshes their presence.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.common.base.BasePresenter;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.ui.call.CallHelper;
import com.belrazo.binder.ui.vo.BaseVo;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

public interface CallNowPresenter extends BasePresenter<CallNowView, List<BaseVo>> {

    void startCall(String subject,
                   Binder3 binder,
                   CallHelper.CallOptions options,
                   List<ContactInfo> invitees);

    void queryPresence(List<ContactInfo> contactInfoList);
}
