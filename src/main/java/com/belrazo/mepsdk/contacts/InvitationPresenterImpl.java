/*
 * Loads the current user's relations, keeps those not yet connected, and splits them into pending
 * and initial lists that it pushes to the attached view. start must run before attachView: it
 * creates the RelationManager and subscribes this presenter with the current session. Without a
 * repository every reload and confirm does nothing. Once a view is attached, every add, update or
 * remove notice from the repository triggers a full refetch, and cleanup drops the repository and
 * both lists.
 */
package com.belrazo.mepsdk.contacts;

import base.util.log.Logger;

import com.belrazo.binder.core.SessionContext;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.ItemStore;
import com.belrazo.binder.service.RelationManager;
import com.belrazo.binder.model.entity.Relation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class InvitationPresenterImpl implements ContactsPresenter2, ItemStore.ItemListener {
    private final static Logger Log = Logger.forClass(InvitationPresenterImpl.class);
    private ItemStore binderRepository;
    private ContactsPresenterView view;

    private List<Relation> pendingInvitations = new ArrayList<>();
    private List<Relation> initInvitations = new ArrayList<>();

    @Override
    public void cleanup() {
        if(binderRepository != null) {
            binderRepository.cleanup();
            binderRepository = null;
        }
        pendingInvitations.clear();
        initInvitations.clear();
    }

    @Override
    public void onRelease() {
    }

    /**
     * Relations that are connected, or whose status is neither pending nor initial, appear in
     * neither list.
     */
    private void reloadInvitations() {
        if(binderRepository != null) {
            binderRepository.fetchAll(new BaseApi.Callback<Collection<Relation>>() {
                @Override
                public void onCompleted(Collection<Relation> literCollection) {
                    List<Relation> invitations = new ArrayList<>(literCollection);

                    for (Iterator<Relation> iterator = invitations.iterator();
                         iterator.hasNext();) {

                        if (iterator.next().isConnected()) {
                            iterator.remove();
                        }
                    }

                    // Both lists are cleared only after a fetch succeeds. On error the view gets
                    // the lists from the last successful fetch, which are empty before the first
                    // one and after cleanup.
                    pendingInvitations.clear();
                    initInvitations.clear();

                    for (Relation invitation: invitations) {
                        if (invitation.getStatus() == Relation.STATUS_PENDING) {
                            pendingInvitations.add(invitation);
                        } else if (invitation.getStatus() == Relation.STATUS_INITIAL) {
                            initInvitations.add(invitation);
                        }
                    }

                    if (view != null) {
                        // The view receives these same list objects; InvitationAdapter.setItems
                        // copies them, so clearing them on the next reload does not empty a list
                        // on screen.
                        view.showSuggestedContactList(pendingInvitations);
                        view.showContactList(initInvitations);
                    }
                }

                @Override
                public void onError(int i, String s) {
                    if (view != null) {
                        view.showSuggestedContactList(pendingInvitations);
                        view.showContactList(initInvitations);
                    }
                }
            });
        }
    }

    @Override
    public void start(Void viewModel) {
        binderRepository = new RelationManager();
        binderRepository.subscribe(SessionContext.getCurrent(), this);
    }

    @Override
    public void attachView(ContactsPresenterView mvpView) {
        view = mvpView;
        reloadInvitations();
    }

    /**
     * Confirms the relation only when it equals one in the latest pending list; otherwise nothing
     * is sent and callback is never called.
     */
    @Override
    public void loadContact(Relation invitation, BaseApi.Callback<String> callback) {
        boolean isPending = false;
        for (Relation pendingInvitation: pendingInvitations) {
            if (pendingInvitation.equals(invitation)) {
                isPending = true;
                break;
            }
        }
        if (isPending && binderRepository != null) {
            binderRepository.confirmRelation(invitation, true, callback);
        }
    }

    @Override
    public void onAdded(List<Relation> relations) {
        reloadInvitations();
    }

    @Override
    public void onUpdated(List<Relation> relations) {
        reloadInvitations();
    }

    @Override
    public void onRemoved(List<Relation> relations) {
        reloadInvitations();
    }
}
