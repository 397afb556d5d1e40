package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Binder3;

/**
 * Carries a binder to a screen in its arguments (wrapped with Parcels).
 */
@org.parceler.Parcel
public class BinderVoMapper {

    Binder3 binder;

    /** The user's unread feeds of the binder as it was handed over (before a mark-read lands). */
    int unreadFeedCount;

    /** The user's read time of the binder as it was handed over, likewise. */
    long readTime;

    public Binder3 getBinder() {
        return binder;
    }

    public void setBinder(Binder3 binder) {
        this.binder = binder;
        unreadFeedCount = binder == null ? 0 : binder.getUnreadFeedCount();
        readTime = binder == null ? 0 : binder.getReadTime();
    }

    public int getUnreadFeedCount() {
        return unreadFeedCount;
    }

    public long getReadTime() {
        return readTime;
    }

    /** Carries the user's binder entry (as the binder of the same id). */
    public static BinderVoMapper fromUserBinder(com.belrazo.binder.model.entity.UserBinder userBinder) {
        BinderVoMapper vo = new BinderVoMapper();
        if (userBinder instanceof Binder3) {
            vo.setBinder((Binder3) userBinder);
        } else {
            Binder3 binder = new Binder3();
            binder.setObjectId(com.belrazo.binder.model.entity.EntityStore.getCurrentObjectId());
            binder.setId(userBinder.getBinderId());
            vo.setBinder(binder);
        }
        return vo;
    }
}
