package com.belrazo.mepwl.invitation;

import android.support.annotation.NonNull;

import com.belrazo.binder.common.base.BaseView;
import com.belrazo.binder.model.entity.Attachment2;
import com.belrazo.binder.model.entity.Relation;

/**
 * Contract for the contact card flow: the card itself, an invalid-link state, and navigation to a
 * session, onboarding or the relation page. In the fragment, showResultDialog treats only 200 as
 * success.
 */
public interface BusinessCardView extends BaseView {
    /**
     * Open the session with the specific code.
     * @param code The session code
     */
    void openSession(@NonNull String code);

    /**
     * Open the onboarding page.
     * @param token The onboarding token
     */
    void openOnboarding(@NonNull String token);

    /**
     * Show the invalid link view.
     */
    void showInvalidLink();

    /**
     * Show the business card view.
     * @param member The contact info with username, title, etc.
     * @param rm The qr token.
     */
    void showContact(@NonNull Attachment2 member, @NonNull String rm);

    /**
     * Show the relation page.
     * @param relation The Relation contains the relation info.
     */
    void showRelationPage(@NonNull Relation relation);

    /**
     * Show the result dialog.
     * @param result The result code.
     */
    void showResultDialog(int result);
}
