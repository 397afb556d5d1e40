package com.belrazo.binder.ui.meet.ring;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.mvp.base.BaseView;

/**
 * Screen for an incoming ring call. The presenter calls these methods only while the view is
 * attached.
 */
public interface RingCallView extends BaseView {

    /**
     * Display the user entered the room
     */
    void showUserEntered();

    /**
     * Display the meet room.
     */
    void showMeetRoom(Binder2 entity);

    /**
     * Display the created room user.
     */
    void showRoomUser(Binder2 binder2, String itemId);

    /**
     * Display the Join Meet Success
     */
    void showMeetJoined();


    /**
     * Dismiss the view.
     */
    void dismiss();

    /**
     * Called when the ringing meet ends.
     */
    void showMeetEnded();
}
