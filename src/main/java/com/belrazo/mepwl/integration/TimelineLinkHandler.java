/*
 * A handler for timeline join links: it always reports itself deferred, so the scheme activity
 * runs it only after the checks pass and the client connects, and execute just calls the
 * listener's onTimelineJoin.
 */
package com.belrazo.mepwl.integration;

import android.net.Uri;

import base.link.handler.LinkHandler;

public final class TimelineLinkHandler extends LinkHandler {

    public interface TimelineLinkListener extends LinkHandler.Callback {

        public void onTimelineJoin();
    }

    private TimelineLinkListener listener;

    public TimelineLinkHandler(Uri uri, TimelineLinkListener listener) {
        super(uri);
        this.listener = listener;
    }

    @Override
    public boolean isDeferred() {
        return true;
    }

    @Override
    public void execute() {
        listener.onTimelineJoin();
    }
}
