package com.belrazo.binder.model.entity;

/**
 * A binder known by its board id (the object id).
 */
public class Binder2 extends BaseEntity {

    /** A meet room that is open: anyone with its link joins without waiting. */
    public boolean isRoomOpen() {
        return getBooleanProperty("is_room_open");
    }
}
