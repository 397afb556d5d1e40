package com.belrazo.mepwl.onboarding.unlock;

import com.belrazo.binder.framework.mvp.BasePresenter;

/**
 * Interface for invitation presenter.
 */
public interface InvitationPresenter extends BasePresenter<InvitationView, String> {
    /**
     * Method to send invitation.
     *
     * @param email
     * @param first
     * @param last
     * @param isRetry
     */
    void sendInvitation(String email, String first, String last, boolean isRetry);

    /**
     * Method to send invitation.
     *
     * @param email
     * @param first
     * @param last
     * @param site
     * @param agreePlc
     * @param isDcs
     */
    void sendInvitation(String email, String first, String last,
                        String site, boolean agreePlc, boolean isDcs);

    /**
     * Notifies completion.
     */
    void notifyCompleted();

}
