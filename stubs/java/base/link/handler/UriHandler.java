// Stand-in for the link-handling library's checking handler (no registry serves it).
package base.link.handler;

import android.net.Uri;

/**
 * A link handler that first checks its link (canHandle) and then acts on it (handle).
 */
public abstract class UriHandler extends LinkHandler {

    protected UriHandler(Uri uri) {
        super(uri);
    }

    /**
     * The screen a handler reports to: besides progress and closing, a link it can't use
     * (showInvalidLink).
     */
    public interface View extends LinkHandler.Callback {
        void showInvalidLink();
    }

    public abstract boolean canHandle();

    public abstract void handle();

    @Override
    public boolean isDeferred() {
        return canHandle();
    }

    @Override
    public void execute() {
        handle();
    }
}
