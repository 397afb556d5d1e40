package com.belrazo.mepsdk.invitation;

/** Presenter of the participant picker (InviteActivity). */
public interface InvitePresenterContract {
    void start();

    void cleanup();

    void init(Void param);

    void setView(InviteView view);
}
