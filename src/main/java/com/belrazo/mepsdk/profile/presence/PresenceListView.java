/*
 * Presence list screen that can close, show loading and show errors by string resource id.
 */
package com.belrazo.mepsdk.profile.presence;

import com.belrazo.mepsdk.profile.PresenceView;

public interface PresenceListView extends PresenceView {

    void close();

    void showLoading();

    void showErrorMessage(int resId);
}
