package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.Binder3;

/** Changes to meet binders: their name, times and options. */
public interface BinderApi4 {
    /**
     * Sets the binder's properties; null texts and zero times are left as they are.
     */
    void updateBinder(Binder3 binder, String agenda, long startTime, long endTime, String timeZone,
                      String name, boolean recordingEnabled, String password, BaseApi.Callback<Binder3> callback);

    /**
     * Schedules a meet in the org: a new meet binder with the topic, times and options; binderId,
     * when given, is the binder the meet belongs to.
     */
    void scheduleMeet(String topic, long startTime, long endTime, String timeZone, String binderId,
                      String agenda, boolean calendarSync, String password, BaseApi.Callback<Binder3> callback);

    /** Invites people into a meet binder; the callback may be null. */
    void inviteMembers(Binder3 binder, String message, com.belrazo.binder.model.vo.InviteesVO invitees,
                       BaseApi.Callback<Void> callback);

    void cleanup();
}
