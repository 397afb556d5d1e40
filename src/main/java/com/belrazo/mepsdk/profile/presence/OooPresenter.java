/*
 * Declares the calls a view makes on an out-of-office message editor's presenter.
 */
package com.belrazo.mepsdk.profile.presence;

/**
 * Edits one out-of-office message.
 */
interface OooPresenter {
    void attachView(OooView view);

    void detachView();

    void cleanup();

    void saveMessage(int threshold, String title, String content);
}
