package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.SignatureFile;

import java.util.List;

/**
 * Binder, page, attachment and signature operations. Every method returns void, so results and
 * failures arrive only through the Callback or listener passed in, never as a return value.
 */
public interface BinderApi2 extends BaseApi {
    /**
     * The listener receives binder events and changes to the binder list.
     */
    public interface BinderCallback extends BinderEventListener {
        /**
         * Called when binders are created.
         *
         * @param binders A list of created binders
         */
        void onBindersCreated(List<Binder> binders);

        /**
         * Called when binders are updated.
         *
         * @param binders A list of updated binders
         */
        void onBindersUpdated(List<Binder> binders);

        /**
         * Called when binders are removed.
         *
         * @param binders A list of removed binders
         */
        void onBindersRemoved(List<Binder> binders);
    }

    /**
     * SignatureCallback is not part of BinderCallback, so signature results need their own
     * receiver; this is why sendForSignature takes one of each.
     */
    public static interface SignatureCallback {
        /**
         * Called with the loaded signature files.
         *
         * @param files The {@link java.util.List} of {@link com.belrazo.binder.model.entity.SignatureFile}s
         */
        void onSignaturesLoaded(List<SignatureFile> files);

        /**
         * Called with the saved signature files.
         *
         * @param files The {@link java.util.List} of {@link com.belrazo.binder.model.entity.SignatureFile}s
         */
        void onSignaturesSaved(List<SignatureFile> files);

        /**
         * Called with the deleted signature files.
         *
         * @param files The {@link java.util.List} of {@link com.belrazo.binder.model.entity.SignatureFile}s
         */
        void onSignaturesDeleted(List<SignatureFile> files);
    }

    /**
     * BinderCallback extends this interface, so anything passed as a BinderCallback must also
     * handle every page and attachment event declared here.
     */
    public interface BinderEventListener {
        /**
         * Called when binder pages are loaded.
         *
         * @param pages List of {@link com.belrazo.binder.model.entity.BinderItem2}
         */
        void onPagesLoaded(List<BinderItem2> pages);

        /**
         * Called when a binder is changed or updated.
         *
         * @param binder A {@link com.belrazo.binder.model.entity.Binder}
         */
        void onBinderChanged(Binder binder);

        /**
         * Called when attachments are added.
         *
         * @param attachments A list of {@link com.belrazo.binder.model.entity.Attachment}
         */
        void onAttachmentsAdded(List<Attachment> attachments);

        /**
         * Called when binder data is refreshed.
         */
        void onRefreshed();

        /**
         * Called when pages are added to a binder.
         *
         * @param pages List of {@link com.belrazo.binder.model.entity.BinderItem2}.
         */
        void onPagesAdded(List<BinderItem2> pages);

        /**
         * Called when pages are removed from a binder.
         *
         * @param pages List of {@link com.belrazo.binder.model.entity.BinderItem2}.
         */
        void onPagesRemoved(List<BinderItem2> pages);

        /**
         * Called when attachments are removed from a binder.
         *
         * @param attachments List of {@link com.belrazo.binder.model.entity.Attachment}.
         */
        void onAttachmentsRemoved(List<Attachment> attachments);

        /**
         * Called when attachments are updated.
         *
         * @param attachments List of {@link com.belrazo.binder.model.entity.Attachment}.
         */
        void onAttachmentsUpdated(List<Attachment> attachments);
    }

    /**
     * Loads the given binder.
     *
     * @param binder        The binder to load.
     * @param eventListener The {@link ApiListener} receiver.
     */
    void loadBinder(Binder binder, ApiListener eventListener);

    void renameBinder(Binder binder, String new_name, Callback<Void> listener);

    void setBinderLocked(Binder binder, boolean locked, Callback<Void> listener);

    /**
     * Takes a Binder2, not a Binder. Binder events go to eventListener, and signature results go
     * to callback.
     */
    void sendForSignature(Binder2 binder, BinderCallback eventListener, SignatureCallback callback);

    void copyBinder(String name, Binder dst, Callback<Binder> listener);

    /**
     * There is no callback here, so the caller gets no completion or error report from this
     * method.
     */
    void setPagePosition(BinderItem2 page, long index);

    /**
     * Like loadBinder, loadBinders and attachToPages, this takes an ApiListener rather than a
     * typed Callback.
     */
    void loadPage(BinderItem2 page, ApiListener eventListener);

    void deletePages(List<BinderItem2> pages, Callback<Void> listener);

    void loadBinders(List<Binder> binders, ApiListener eventListener);

    void loadSignatureFiles(Callback<List<SignatureFile>> listener);

    /**
     * The destination is a Binder3, and a separate Binder is passed as well. The new pages come
     * back as a BinderItem2 list through listener.
     */
    void copyPages(List<BinderItem2> pages, Binder3 dst, Binder binder, Callback<List<BinderItem2>> listener);

    void removePage(BinderItem2 page, Callback<Void> listener);

    /**
     * Move pages to target binder.
     *
     * @param pages       A list of {@link com.belrazo.binder.model.entity.BinderItem2}
     * @param dst         The {@link com.belrazo.binder.model.entity.Binder3}
     * @param dstParent   The {@link com.belrazo.binder.model.entity.Binder} to move in
     * @param dstPosition The destination positions
     * @param listener    The callback listener
     */
    void movePages(List<BinderItem2> pages, Binder3 dst, Binder dstParent,
                             List<String> dstPosition, Callback<Void> listener);

    void renamePage(BinderItem2 page, String new_name, Callback<Void> listener);

    /**
     * The parent is given as a String id, while shareTo is a Binder object. The uploaded pages
     * come back as a BinderItem2 list.
     */
    void uploadPages(List<BinderItem2> pages, String parent_id, Binder shareTo, List<String> reviewers,
                                  boolean send_email, boolean viewonly, Callback<List<BinderItem2>> listener);

    void listPages(Binder binder, Callback<List<BinderItem2>> listener);

    /**
     * The answer arrives as a Boolean through listener, not as a return value.
     */
    void isNameTaken(String parent_id, Binder share_to, Callback<Boolean> listener);

    void listSubBinders(Binder binder, Callback<List<Binder>> listener);

    void attachToPages(List<BinderItem2> pages, List<Attachment> attachments, ApiListener eventListener);

    void addAttachments(List<Attachment> attachments, String parent_id, Binder shareTo, Callback<Void> listener);

    void shareBinders(List<Binder> binders, List<BinderItem2> pages, List<Attachment> attachments,
                                   List<String> reviewers, String email_message, Callback<Void> listener);

    void cleanup();
}
