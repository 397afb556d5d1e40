/*
 * Joins a meet through MeetHelper by the binder's meet URL. A null binder does nothing, and the
 * message and meet details are not read.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.MeetInfo;
import com.belrazo.mepsdk.calendar.MeetHelper;

/**
 * Joins the meet a routed (ACD) chat offers.
 */
public class AcdMeetHelper {

    public static void joinAcdMeet(ChatMessage feed, Binder3 meet, MeetInfo detail) {
        if (meet != null) {
            MeetHelper.joinMeet(meet.getMeetUrl());
        }
    }
}
