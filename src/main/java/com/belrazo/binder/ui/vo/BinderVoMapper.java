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

    public Binder3 getBinder() {
        return binder;
    }

    public void setBinder(Binder3 binder) {
        this.binder = binder;
        unreadFeedCount = binder == null ? 0 : binder.getUnreadFeedCount();
    }

    public int getUnreadFeedCount() {
        return unreadFeedCount;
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
