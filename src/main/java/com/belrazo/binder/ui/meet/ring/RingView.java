package com.belrazo.binder.ui.meet.ring;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.mvp.base.BasePresenter;

/**
 * Presenter for one ring call. It is bound to a single Binder3 and drives a RingCallView.
 */
public interface RingView extends BasePresenter<RingCallView, Binder3> {

    /**
     * Dismiss the ring call.
     */
    void dismiss();

    /**
     * Join the meet, checking its room first when needed.
     */

    void checkJoin(String itemId);

}
