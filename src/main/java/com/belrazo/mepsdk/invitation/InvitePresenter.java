/*
 * Does only EventBus registration: init registers the presenter and cleanup unregisters it, so
 * cleanup belongs after init. start and setView have empty bodies.
 */
package com.belrazo.mepsdk.invitation;

import com.belrazo.binder.common.event.EventBus;

public class InvitePresenter implements InvitePresenterContract {

    @Override
    public void start() {

    }

    @Override
    public void cleanup() {
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void init(Void param) {
        EventBus.getInstance().register(this);
    }

    @Override
    public void setView(InviteView view) {

    }
}
