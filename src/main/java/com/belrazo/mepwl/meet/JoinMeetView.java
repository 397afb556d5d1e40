package com.belrazo.mepwl.meet;

import com.belrazo.binder.framework.mvp.BaseView;
import com.belrazo.binder.model.entity.Binder3;

public interface JoinMeetView extends BaseView {

    /**
     * show no network dialog.
     */
    void showNoNetworkDialog();

    /**
     * Show meeting canceled dialog.
     */
    void showMeetCanceled();

    /**
     * Called with the meet's user binder once it loads, on either the linked or the anonymous
     * path.
     */
    void onUserBinderLoaded(Binder3 userBinder);
}
