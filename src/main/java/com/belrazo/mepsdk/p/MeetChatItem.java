package com.belrazo.mepsdk.p;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * A meet in the chat list: started meets come first, by start time, then scheduled ones.
 */
class MeetChatItem extends ChatItem {

    MeetChatItem(UserBinder binder) {
        super(binder);
    }

    @Override
    boolean isMeet() {
        return true;
    }

    /** Started and not ended (an ended meet keeps its start time). */
    boolean isStarted() {
        return binder.getStartedTime() != 0 && !binder.getBooleanProperty("is_ended");
    }

    long getStartTime() {
        return binder.getStartedTime();
    }

    long getScheduledTime() {
        return binder.getScheduledStartTime();
    }
}
