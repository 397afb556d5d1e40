/*
 * Combines three flags into one decision: isShowable is true only when the view is ready, not
 * loading and visible, so it starts false until setReady(true) is called.
 */
package com.belrazo.mepsdk.helper;

public final class ViewState {
    private boolean ready = false;

    private boolean loading = false;

    private boolean visible = true;

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isShowable() {
        return ready && !loading && visible;
    }
}
