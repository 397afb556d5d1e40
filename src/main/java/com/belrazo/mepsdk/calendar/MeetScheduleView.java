/*
 * Callbacks that MeetSchedulePresenter calls to show meet details, contacts, presence, completion,
 * errors and closing; the progress calls come from BaseView.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

public interface MeetScheduleView extends BaseView {
    void showMeetInfo(final MeetInfo meetInfo, final String owner);

    void updateContacts(final List<ContactInfo> updatedContacts);

    void showPresence(final List<ContactInfo> updatedContacts);

    void onScheduleCompleted();

    void showError(final int errorCode, final String s);

    void onClose();
}
