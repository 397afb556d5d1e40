package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

/** Presenter of the meet schedule screen (MeetScheduleView). */
public interface SchedulePresenterContract {
    boolean isScheduleAllowed();

    void cleanup();

    void queryPresence(List<ContactInfo> contacts);

    /** The millis whose date the default meet uses; 0 for none. */
    void initialize(Long startTime);

    void attachView(MeetScheduleView view);

    void detachView();

    void schedule(MeetInfo info, List<ContactInfo> contacts, Binder3 binder, List<BinderMember> binderMembers);

    /** Edit: loads the meet of that binder and shows it. */
    void loadMeet(String binderId);

    /** Edit: saves the loaded meet's fields. */
    void update(MeetInfo info);
}
