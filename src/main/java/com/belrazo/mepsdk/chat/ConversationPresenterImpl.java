/*
 * Presents one conversation binder to a ConversationView. setBinder records the binder and, for
 * social binders, subscribes to its relation; attachView then fetches the binder so the listener
 * callbacks can load members, build the member and invitee lists and push them to the view. The
 * loaded flag switches several answers from the passed binder to localBinder once a load or
 * up-to-date event has arrived. Member lists are sorted with one comparator, refreshed with
 * presence and shown as one list or, for social binders, split into active and inactive parts.
 * Actions such as rename, leave, delete, resend invite and notification changes call the service
 * asynchronously and report back only while a view is attached.
 */
package com.belrazo.mepsdk.chat;

import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.binder.sdk.storage.LocalBoardStore;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.BinderApi3;
import com.belrazo.binder.service.BinderControllerImpl;
import com.belrazo.binder.sdk.service.NotificationManager;
import com.belrazo.binder.sdk.service.NotificationManagerImpl;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.service.RelationManager;
import com.belrazo.binder.ui.util.FeatureFlags;
import com.belrazo.binder.ui.util.MemberUtils;
import com.belrazo.binder.common.config.ConfigManager;
import com.belrazo.core.BinderSubscriptions;
import com.belrazo.core.BoardList;
import com.belrazo.core.CollectionListener;
import com.belrazo.core.ConversationState;
import com.belrazo.core.CoreManager;
import com.belrazo.core.PresenceManager;
import com.belrazo.mepsdk.ObservableFlags;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ConversationPresenterImpl implements ConversationPresenter {

    private static final String TAG = ConversationPresenterImpl.class.getSimpleName();
    /**
     * Read once from the org info at construction and never refreshed; it drives the edit, add and
     * manage permission answers.
     */
    private final boolean enterprise;
    private final NotificationManager notificationManager;
    private final BinderApi3 binderManager;
    /**
     * Members returned by the last fetch, replaced wholesale in setMembers and sorted in place
     * before each publish.
     */
    private final List<BinderMember> members = new ArrayList<>();
    /**
     * Rebuilt in setMembers from localBinder's raw, pending and invitee lists, skipping entries
     * already contained.
     */
    private final List<BinderMember> invitees = new ArrayList<>();
    private final BinderSubscriptions boardRepository;
    private final PresenceManager presenceManager;
    /**
     * Set by setBinder and dereferenced directly by most getters and callbacks, so setBinder must
     * run before them and before attachView.
     */
    private Binder3 binder;
    private Relation boardEntity;
    private RelationManager avatarManager;
    /**
     * Null while detached; every asynchronous callback checks it, so results arriving after
     * detachView change nothing on screen.
     */
    private ConversationView view;
    /**
     * Copied from binder.isGroup() in setBinder; setMembers uses it to keep inactive raw members
     * in group binders.
     */
    private boolean group;
    /**
     * Created in setBinder with only the binder id set; answers built from it are used once loaded
     * is true.
     */
    private Binder2 localBinder;
    /**
     * Set by onBinderLoaded or onBinderUpToDate and cleared by attachView; while false,
     * shouldShowDetails, getTitle and isActive answer from binder instead of localBinder.
     */
    private boolean loaded = false;
    private BoardList boardList;

    private final BinderApi3.BinderListener binderListener = new BinderApi3.BinderListener() {
        @Override
        public void onBinderLoaded(boolean success) {
            Log.d(TAG, "onBinderLoadSuccess");
            // Set before the view check so the flag flips even with no view attached, while member
            // loading only starts when a view is present.
            loaded = true;
            if (view != null) {
                view.refreshInfo();
                view.refreshMenu();
                view.notifyMembersChanged();
                // The fetch result goes through setMembers to sortAndPublishMembers, whose
                // presence callback hides the progress shown in attachView.
                loadMembers();
                updateSettingsVisibility();
            }
        }

        @Override
        public void onBinderUpToDate() {
            Log.d(TAG, "onBinderUpToDate");
            loaded = true;
            // Unlike onBinderLoaded this refreshes members without checking the view, using
            // fetchMembers(false) rather than fetchAllMembers.
            refreshMembers();
        }

        @Override
        public void onBinderReset() {

        }

        @Override
        public void onBinderLoadFailed(int resCode, String message) {

        }

        @Override
        public void onBinderDeleted() {
            Log.d(TAG, "onBinderDeleted");
            if (view != null) {
                view.finishView();
            }
        }

        @Override
        public void onBinderDeleteFailed(int resCode, String message) {

        }

        @Override
        public void onBinderUpdated() {
            Log.d(TAG, "onBinderUpdated");
            if (view != null) {
                view.refreshInfo();
                view.refreshMenu();
            }
        }

        @Override
        public void onMembersAdded(List<BinderMember> list) {
            refreshMembers();
        }

        @Override
        public void onMembersRemoved(List<BinderMember> list) {
            boolean selfRemoved = false;
            // One match is enough: if the current user was removed the screen closes instead of
            // refreshing a list the user no longer belongs to.
            for (BinderMember bm : list) {
                if (bm.isMyself()) {
                    selfRemoved = true;
                    break;
                }
            }
            if (selfRemoved) {
                Log.d(TAG, "onBinderMembersDeleted, leave");
                if (view != null) {
                    view.finishView();
                }
            } else {
                refreshMembers();
            }
        }

        @Override
        public void onMembersRemoveFailed(int resCode, String message) {

        }

        @Override
        public void onMemberInfoChanged(BinderApi3.MemberInfo info) {

        }

        @Override
        public void onMembersChanged(List<BinderMember> list) {
            refreshMembers();
            // Member changes can alter the permission level, so settings visibility is
            // re-evaluated along with the list.
            updateSettingsVisibility();
        }

        @Override
        public void onMemberSequenceChanged(BinderMember bm, long sequence) {

        }

        @Override
        public void onBinderSynced() {

        }
    };

    /**
     * Orders the current user first, then active before inactive members; between two active
     * members a plain member comes before an owner or admin, and remaining ties use a
     * case-insensitive name compare. Example: active owner Ann and active member Bob give Bob
     * first; inactive Carl and inactive ann give ann first.
     */
    private final Comparator<BinderMember> memberComparator = new Comparator<BinderMember>() {
        @Override
        public int compare(BinderMember bm1, BinderMember bm2) {
            if (bm1.isMyself()) {
                return -1;
            }

            if (bm2.isMyself()) {
                return 1;
            }

            if (bm1.isActive() && !bm2.isActive()) {
                return -1;
            }

            if (!bm1.isActive() && bm2.isActive()) {
                return 1;
            }

            if (bm1.isActive() && bm2.isActive()) {
                if ((bm1.isOwner() || bm1.isAdmin()) &&
                        !bm2.isOwner() && !bm2.isAdmin()) {
                    return 1;
                }
                if ((bm2.isOwner() || bm2.isAdmin()) &&
                        !bm1.isOwner() && !bm1.isAdmin()) {
                    return -1;
                }
            }
            String name1 = bm1.getName();
            String name2 = bm2.getName();
            // Both names must be non-null because compareToIgnoreCase is called on name1 with
            // name2.
            return name1.compareToIgnoreCase(name2);
        }
    };

    /**
     * Registers binderListener before any binder is set, so events triggered by fetchBinder in
     * attachView reach this presenter.
     */
    ConversationPresenterImpl() {
        enterprise = ProfileInteractorImpl.getInstance().getOrgInfo().isEnterprise();
        notificationManager = new NotificationManagerImpl();
        binderManager = new BinderControllerImpl();
        binderManager.setBinderListener(binderListener);
        presenceManager = CoreManager.getInstance().getPresenceManager();
        boardRepository = CoreManager.getInstance().getBinderSubscriptions();
    }

    @Override
    public boolean isMyselfModerator() {
        // Membership is read from the controller's settings, not from localBinder; missing
        // settings or no entry for the current user both yield false.
        Binder2 binder = binderManager.getSettings();
        if (binder == null) return false;
        for (BinderMember bm : binder.getMembers()) {
            if (bm.isMyself()) {
                return bm.isModerator();
            }
        }
        return false;
    }

    @Override
    public boolean canAddMembers() {
        // All conditions must hold; a locked binder is required here, whereas canEditBinder
        // rejects locked binders.
        return !enterprise && !binder.isGroup() && !binder.isSocial()
                && binder.isLocked() && !binder.isDeleted();
    }

    @Override
    public boolean shouldShowDetails() {
        // Before the first load the answer comes from binder; afterwards from localBinder's
        // shared-member check.
        return loaded ? FeatureFlags.hasSharedMembers(localBinder) : FeatureFlags
                .isLegacyBinder(binder);
    }

    @Override
    public boolean canManageMembers() {
        ConversationState state = CoreManager.getInstance().getConversationState();
        // Checks run in order and the first failing one returns false: deleted, edit blocked,
        // group or inactive membership, sharing disallowed by the conversation state, then social
        // binders on enterprise accounts.
        if (binder.isDeleted()) {
            return false;
        }
        if (FeatureFlags.isEditBlocked(binder)) {
            return false;
        }

        if (isGroup() || !isActive()) {
            return false;
        }

        if (!state.canShareBinder()) {
            return false;
        }

        if (binder.isSocial() && enterprise) {
            return false;
        }

        return true;
    }

    @Override
    public int getNotificationLevel() {
        return binder.getNotificationLevel();
    }

    @Override
    public boolean isGroup() {
        return group;
    }

    @Override
    public void resendInvite() {
        if (avatarManager != null && binder != null) {
            // Role 0 goes through relation confirmation; any other role resends a social
            // invitation to the board member. Both paths report the outcome through
            // updateBinderResult.
            if (binder.getRole() == 0) {
                // The relation is looked up again rather than taken from the boardEntity field,
                // which this local variable shadows.
                Relation boardEntity = CoreManager.getInstance()
                        .getBinderSubscriptions()
                        .findRelation(binder);
                avatarManager.confirmRelation(boardEntity, true, new BaseApi.Callback<String>() {
                    @Override
                    public void onCompleted(String uniqueId) {
                        if (view != null) {
                            view.updateBinderResult(binder, true);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (view != null) {
                            view.updateBinderResult(binder, false);
                            view.showError(errorCode, binder);
                        }
                    }
                });
            } else {
                BaseMember member = BinderSubscriptions.findBoardMember(binder);
                // Without a board member there is nobody to invite, so the view gets a failed
                // result and no request is sent.
                if (member == null) {
                    if (view != null) {
                        view.updateBinderResult(binder, false);
                    }
                    return;
                }

                avatarManager.resendSocialInvitation(member.getUserId(),
                                                     member.getEmail(),
                                                     member.getNickname(),
                                                     binder.getRole(),
                                                     new BaseApi.Callback<Void>() {
                                                         @Override
                                                         public void onCompleted(Void aVoid) {
                                                             if (view != null) {
                                                                 view.updateBinderResult(binder,
                                                                                         true);
                                                             }
                                                         }

                                                         @Override
                                                         public void onError(int errorCode,
                                                                             String message) {
                                                             if (view != null) {
                                                                 view.updateBinderResult(binder,
                                                                                         false);
                                                                 view.showError(errorCode, binder);
                                                             }
                                                         }
                                                     });
            }
        }
    }

    @Override
    public boolean canEditBinder() {
        // Deleted, group and locked binders and inactive membership are ruled out before the
        // account type is considered.
        if (binder.isDeleted()) {
            return false;
        }
        if (binder.isGroup()) {
            return false;
        }
        if (binder.isLocked()) {
            return false;
        }
        if (!isActive()) {
            return false;
        }
        // non-enterprise can edit normal binders
        if (!enterprise) {
            return ObservableFlags.isInitialized();
        }
        // enterprise can only edit social binders without a relation
        if (!binder.isSocial()) {
            return false;
        }

        Relation boardEntity = boardRepository.findRelation(binder);
        // An existing relation blocks editing even when the flags are initialized.
        return boardEntity == null && ObservableFlags.isInitialized();
    }

    @Override
    public boolean canShowTodo() {
        boolean hideGroup = CoreManager.getInstance().getConversationState().isGroupHidden();
        boolean todoEnabled = ConfigManager.getInstance().isFeatureEnabled(R.bool.enable_todo);
        return hideGroup && todoEnabled && !shouldShowDetails();
    }

    @Override
    public boolean isPersonalBinder() {
        // Returns the enterprise flag read at construction, with no check on the binder itself.
        return enterprise;
    }

    @Override
    public boolean isLocked() {
        return binder.isLocked();
    }

    @Override
    public boolean isArchived() {
        return binder.isArchived();
    }

    @Override
    public void leaveConversation() {
        if (view != null) {
            view.showProgress();
        }
        // Leaving goes through the controller's reset; success closes the screen, failure only
        // removes the progress indicator.
        binderManager.reset(new BaseApi.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.d(TAG,
                      "leave conversation[binder={}] successfully.",
                      binder.getId());

                if (view != null) {
                    view.hideProgress();
                    view.finishView();
                }
            }

            @Override
            public void onError(int errorCode, String s) {
                Log.d(TAG,
                      "leave conversation[binder={}] failed, error={}, msg={}.",
                      binder.getId(),
                      errorCode,
                      s);

                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void cleanup() {
        // The relation listener is removed from the relation currently held in boardEntity, and
        // the relation manager is dropped so resendInvite does nothing until setBinder creates a
        // new one.
        binderManager.cleanup();
        if (boardEntity != null) {
            boardRepository.removeRelationListener(boardEntity, boardListener);
        }
        if (avatarManager != null) {
            avatarManager.cleanup();
            avatarManager = null;
        }
    }

    @Override
    public void deleteBoard() {
        // A local board is deleted from the local store without a progress indicator; any other
        // binder goes through the same reset call as leaveConversation.
        if (localBinder != null && localBinder.isLocal()) {
            LocalBoardStore.deleteLocalBoard(localBinder.getId(), new BaseApi.Callback<Void>() {
                @Override
                public void onCompleted(Void entity) {
                    Log.i(TAG, "deleteLocalBoard: ");
                    if (view != null) {
                        view.finishView();
                    }
                }

                @Override
                public void onError(int errorCode, String reason) {
                    // On failure the screen stays open and the error is only logged.
                    Log.e(TAG, "deleteLocalBoard: errorCode={}, message={}", errorCode, reason);
                }
            });
        } else {
            if (view != null) {
                view.showProgress();
            }
            binderManager.reset(new BaseApi.Callback<Void>() {
                @Override
                public void onCompleted(Void board) {
                    Log.i(TAG, "deleteBinder: ");
                    if (view != null) {
                        view.hideProgress();
                        view.finishView();
                    }
                }

                @Override
                public void onError(int errorCode, String reason) {
                    Log.e(TAG, "deleteBinder: errorCode={}, message={}", errorCode, reason);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public String getEmail() {
        // localBinder exists only after setBinder, so this must not be called earlier.
        return localBinder.getEmail();
    }

    @Override
    public String getTitle() {
        // A deleted binder on an enterprise account is titled with its owner's display name when
        // an owner member is found; otherwise the title depends on whether the binder has loaded.
        if (binder.isDeleted() && ProfileInteractorImpl.getInstance().getOrgInfo().isEnterprise()) {
            BinderMember member = FeatureFlags.getOwnerMember(localBinder);
            if (member != null) {
                return MemberUtils.getDisplayName(member);
            }
        }
        return loaded ? FeatureFlags.getBinderTitle(localBinder) : FeatureFlags
                .getDefaultTitle(binder);
    }

    @Override
    public boolean isActiveGroupCallable() {
        ConversationState state = CoreManager.getInstance().getConversationState();
        // Only non-enterprise accounts in a group-locked conversation state qualify.
        return !enterprise && state.isGroupLocked();
    }

    @Override
    public void setVisible(boolean visible) {
        // Becoming visible re-sorts and republishes the lists already held without fetching;
        // hiding does nothing.
        if (visible) {
            sortAndPublishMembers();
            if (view != null) {
                view.refreshInfo();
                view.refreshMenu();
                view.notifyMembersChanged();
            }
        }
    }

    private boolean isActive() {
        // After loading, the current user's member status must be 0, and a missing myself entry
        // counts as inactive; before loading, the binder must have no pending count.
        if (loaded) {
            BinderMember myself = localBinder.getMyself();
            return myself != null && myself.getStatus() == 0;
        } else {
            return binder.getPendingCount() == 0;
        }
    }

    private void refreshMembers() {
        if (binderManager != null) {
            // Errors are ignored, leaving the previous lists in place.
            binderManager.fetchMembers(false, new BaseApi.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> list) {
                    setMembers(list);
                }

                @Override
                public void onError(int i, String s) {

                }
            });
        }
    }

    private void loadMembers() {
        binderManager.fetchAllMembers(new BaseApi.Callback<List<BinderMember>>() {
            @Override
            public void onCompleted(List<BinderMember> list) {
                setMembers(list);
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    private void sortAndPublishMembers() {
        // Both lists are sorted in place first; presence is then queried for members only, not
        // invitees.
        Collections.sort(members, memberComparator);
        Collections.sort(invitees, memberComparator);
        presenceManager.query(members, new BaseApi.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.d(TAG, "query presence status successfully.");
                if (view != null) {
                    // The merged list is a new copy, re-sorted as a whole so invitees interleave
                    // with members by the comparator's rules.
                    List<BinderMember> allMembers = new ArrayList<>(
                            members.size() + invitees.size());
                    allMembers.addAll(members);
                    allMembers.addAll(invitees);
                    Collections.sort(allMembers, memberComparator);
                    // Social binders split the list into active and inactive parts; others show
                    // one list with members.size() as the count and no second list.
                    if (binder.isSocial()) {
                        publishMembers(allMembers);
                    } else {
                        view.showMembers(allMembers, members.size(), null, 0);
                    }
                }
                // Progress is hidden on both outcomes, closing the indicator shown by attachView
                // or other actions.
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.d(TAG, "query presence status failed, code={}, msg={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void rename(final String name) {
        if (view != null) {
            view.showProgress();
        }
        Log.d(TAG, "renameConversation(), name: {}", name);
        binderManager.renameBinder(name, new BaseApi.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.d(TAG,
                      "rename conversation[binder={}, name={}] successfully.",
                      binder.getId(),
                      name);

                if (view != null) {
                    view.refreshInfo();
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String s) {
                Log.d(TAG,
                      "rename conversation[binder={}, name={}] failed, error={}, msg={}.",
                      binder.getId(),
                      name,
                      errorCode,
                      s);

                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void setNotificationLevel(final int level) {
        // An unchanged level returns before any progress is shown or request sent.
        if (getNotificationLevel() == level) {
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        notificationManager.updateLevel(binder, level, new BaseApi.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.d(TAG,
                      "update notification level[binder={}, level={}] successfully.",
                      binder.getId(),
                      level);
                if (view != null) {
                    // The menu is refreshed because it shows the notification level read from
                    // binder.
                    view.refreshMenu();
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                Log.d(TAG,
                      "update notification level[binder={}, level={}] failed, error={}, msg={}",
                      binder.getId(),
                      level,
                      errorCode,
                      msg);

                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    private void updateSettingsVisibility() {
        if (view != null) {
            // Only permission levels 10 and 20 show settings; any other value hides them.
            int permission = FeatureFlags.getPermissionLevel(binder);
            boolean visible = permission == 10 || permission == 20;
            view.setSettingsVisible(visible);
        }

    }

    /**
     * Registered in setBinder on a social binder's relation; a new relation republishes the
     * current lists without sorting each list or querying presence.
     */
    private final BinderSubscriptions.SubscriptionListener boardListener = new BinderSubscriptions.SubscriptionListener() {
        @Override
        public void onRelationAdded(Relation boardEntity) {
            if (view != null) {
                view.refreshInfo();
                List<BinderMember> allMembers = new ArrayList<>(
                        members.size() + invitees.size());
                allMembers.addAll(members);
                allMembers.addAll(invitees);
                Collections.sort(allMembers, memberComparator);
                if (binder.isSocial()) {
                    publishMembers(allMembers);
                } else {
                    view.showMembers(allMembers, members.size(), null, 0);
                }
                updateSettingsVisibility();
            }
        }

        @Override
        public void onRelationDeleted(Relation boardEntity) {

        }
    };

    @Override
    public void setBinder(Binder3 binder) {
        // Social binders look up their relation and listen to it and to board list loads; every
        // binder gets a fresh localBinder keyed by its id and a subscribed relation manager.
        this.binder = binder;
        if (binder.isSocial()) {
            boardEntity = boardRepository.findRelation(this.binder);
            if (boardEntity != null) {
                boardRepository.addRelationListener(boardEntity, boardListener);
            }
            boardList = CoreManager.getInstance().getBoardList();
            boardList.listen(new CollectionListener<Relation>() {
                @Override
                public void onLoaded(Collection<Relation> collection) {
                    // A relation still in STATUS_INITIAL is replaced by a fresh lookup once the
                    // board list has loaded; a failed lookup keeps the old one.
                    if (boardEntity != null && boardEntity.getStatus() == Relation.STATUS_INITIAL) {
                        // Refers to the field rather than the captured parameter, which differ if
                        // setBinder is called again.
                        Relation found = boardRepository.findRelation(ConversationPresenterImpl.this.binder);
                        if (found != null) {
                            boardEntity = found;
                        }
                    }
                    if (view != null) {
                        view.refreshInfo();
                    }
                }

                @Override
                public void onAdded(Collection<Relation> collection) {

                }

                @Override
                public void onRemoved(Collection<Relation> collection) {

                }
            });
        }
        group = binder.isGroup();
        localBinder = new Binder2();
        localBinder.setObjectId(binder.getId());
        // A new relation manager is created on every call; cleanup releases it.
        avatarManager = new RelationManager();
        avatarManager.subscribe(SdkProvider.getSdk(), null);
    }

    private void setMembers(List<BinderMember> allMembers) {
        members.clear();
        // The fetched list becomes members as is; invitees are then rebuilt from localBinder.
        members.addAll(allMembers);

        invitees.clear();
        List<BinderMember> rawMembers = localBinder.getRawMembers();
        Iterator<BinderMember> iterator = rawMembers.iterator();
        while (iterator.hasNext()) {
            BinderMember bm = iterator.next();
            // A raw member is dropped unless it is active, the binder is a group, or the binder is
            // shared on a non-enterprise account and the member is enabled. Example: an inactive,
            // enabled member of a shared non-group binder is kept for non-enterprise accounts and
            // dropped for enterprise ones.
            if (!bm.isActive() && !group && !(localBinder.isShared() && !enterprise &&
                    bm.isEnabled())) {
                // Removal goes through the iterator, so the list returned by getRawMembers is
                // modified while it is traversed.
                iterator.remove();
            }
        }
        invitees.addAll(rawMembers);

        // The enterprise flag is re-read from the org info here instead of using the enterprise
        // field.
        if (localBinder.isShared() && ProfileInteractorImpl.getInstance().getOrgInfo().isEnterprise()) {
            List<BinderMember> pendingMembers = localBinder.getPendingMembers();
            for (BinderMember bm : pendingMembers) {
                // contains relies on BinderMember equality, so a pending member equal to one
                // already listed is added only once.
                if (!invitees.contains(bm)) {
                    invitees.add(bm);
                }
            }
        }

        if (FeatureFlags.hasSharedMembers(localBinder)) {
            List<BinderMember> inviteeMembers = localBinder.getInviteeMembers();
            for (BinderMember bm : inviteeMembers) {
                // Only enabled invitee members not already present are appended.
                if (!invitees.contains(bm) && bm.isEnabled()) {
                    invitees.add(bm);
                }
            }
        }

        // The lists reach the view only after the presence query inside sortAndPublishMembers
        // completes.
        sortAndPublishMembers();
        if (view != null) {
            view.refreshInfo();
            view.notifyMembersChanged();
        }
    }

    @Override
    public void attachView(ConversationView view) {
        // Progress shown here is hidden only once members are published or the presence query
        // fails; loaded is reset so answers use binder until the fresh load arrives.
        this.view = view;
        this.view.showProgress();
        loaded = false;
        // The null callback leaves all results to binderListener.
        binderManager.fetchBinder(binder, null);
    }

    @Override
    public void detachView() {
        // Pending requests still complete; their callbacks see the null view and skip view
        // updates.
        this.view = null;
    }

    @Override
    public void removeMember(BinderMember bm) {
        // A null member returns before any request is made.
        if (bm == null) {
            return;
        }

        binderManager.removeMember(bm, new BaseApi.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "removeMember: completed");
                // Only binders whose owner can change fetch settings; the owner delegate dialog
                // opens when has_board_owner_delegate is present and true, and a failed settings
                // fetch is ignored.
                final boolean deleteBoardAfterRemoved = FeatureFlags.isOwnerChangeable(localBinder);
                if (deleteBoardAfterRemoved) {
                    binderManager.fetchSettings(new BaseApi.Callback<Map<String, Object>>() {
                        @Override
                        public void onCompleted(Map<String, Object> map) {
                            if (map.containsKey("has_board_owner_delegate")) {
                                // The value is unboxed from the map's Object, so it has to be a
                                // Boolean.
                                boolean hasDelegate = (boolean) map.get("has_board_owner_delegate");
                                Log.i(TAG, "fetchOwnerCap: value={}", hasDelegate);
                                if (view != null && hasDelegate) {
                                    view.showOwnerDelegateDialog();
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String message) {

                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String reason) {
                Log.e(TAG, "removeMember: errorCode={}, message={}", errorCode, reason);
                if (view != null) {
                    // The member lists are not refreshed on failure; only the error is shown.
                    view.showError(errorCode, binder);
                }
            }
        });
    }

    private void publishMembers(List<BinderMember> allMembers) {
        // Null or empty input shows nothing.
        if (allMembers == null || allMembers.isEmpty()) return;

        int count = 0;
        List<BinderMember> activeMembers = new ArrayList<>();
        for (BinderMember bm : allMembers) {
            // Members neither active nor enabled stay in allMembers and later form the second,
            // inactive list.
            if (!bm.isActive() && !bm.isEnabled()) {
                continue;
            }

            activeMembers.add(bm);
            // && binds tighter than ||, so every non-owner counts and an owner counts only when
            // enabled on a legacy binder. Example: a non-owner, a disabled active owner and an
            // enabled owner on a legacy binder give a count of 2.
            if (!bm.isOwner() || bm.isEnabled() && FeatureFlags.isLegacyBinder(binder)) {
                count++;
            }
        }

        // Both callers pass a freshly built list, so this removal leaves members and invitees
        // untouched; what remains is the inactive list shown with its size.
        allMembers.removeAll(activeMembers);

        if (view != null) {
            view.showMembers(activeMembers, count, allMembers, allMembers.size());
        }
    }
}
