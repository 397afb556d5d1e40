package com.belrazo.mepsdk.profile.presence;

/**
 * The out-of-office message editor as its presenter sees it.
 */
interface OooView {
    void showProgress();

    void hideProgress();

    void close();
}
