// Stand-in for the link-handling library's base handler (no registry serves it).
package base.link.handler;

import android.net.Uri;

/**
 * Handles one kind of app link. A deferred handler runs (execute) once the client is connected;
 * one that is not deferred can't handle its link.
 */
public abstract class LinkHandler {

    /**
     * What a handler reports to the screen that opened the link.
     */
    public interface Callback {
        void showProgress();

        void hideProgress();

        void onNetworkUnavailable();

        void onDismissRequested();

        void onFinish();
    }

    protected final Uri uri;

    protected LinkHandler(Uri uri) {
        this.uri = uri;
    }

    public abstract boolean isDeferred();

    public abstract void execute();
}
