/*
 * Presenter contract for joining a meet, initialized with a domain and given a meet id.
 */
package com.belrazo.mepwl.meet;

import com.belrazo.binder.framework.mvp.BasePresenter;

public interface JoinMeetPresenter extends BasePresenter<JoinMeetView, String> {
    void setMeetId(String meetId);
}
