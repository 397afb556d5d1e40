package base.link.handler;

import android.net.Uri;

/**
 * A link handler that first checks its link (canHandle) and then acts on it (handle).
 */
public abstract class UriHandler extends LinkHandler {

    protected UriHandler(Uri uri) {
        super(uri);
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
