/*
 * Declares the view callbacks and an abstract presenter for a member's profile screen, plus the
 * comparator used to order that member's shared binders. initialize must run first: it builds the
 * shared-binder interactor and the list loader, registers a sync listener when the member is the
 * current user, resolves the relation and meet binder, and may build the user detail locally.
 * attachView then shows user info, either at once or after fetching detail over the network.
 * startMeet, sendInvitation and loadRelations report back through the view, and their callbacks
 * check it for null because detachView clears it. cleanup releases what initialize acquired.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.api.SdkProvider;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.BinderController;
import com.belrazo.binder.api.service.ListLoader;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.api.service.RelationLoader;
import com.belrazo.binder.service.SharedBinderApi;
import com.belrazo.binder.service.SharedBinderApiImpl;
import com.belrazo.binder.base.mvp.BasePresenter;
import com.belrazo.binder.framework.mvp.BaseView;
import com.belrazo.binder.model.entity.Attachment2;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.call.CallOptions;
import com.belrazo.binder.ui.call.session.CallManager;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.MimeTypes;
import com.belrazo.core.BinderSubscriptions;
import com.belrazo.core.ConversationState;
import com.belrazo.core.CoreManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.domain.LinkCreator;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public interface ProfileContract {

    interface ProfileView extends BaseView {
        void showCallError();

        void onRelationRemoved();

        void showUser(BaseMember userObject);

        void showUserInfo(Attachment2 userDetail, BaseMember org);

        void showRelations(List<Binder3> binders);

        void showMeetProgress();
    }


    /**
     * Implements RelationLoader.Listener so the ListLoader created in initialize reports binder
     * changes back to this presenter.
     */
    abstract class ProfilePresenter implements BasePresenter<ProfileView, BaseMember>,
            RelationLoader.Listener {
        /**
         * Stays null until initialize builds it for a same-org member or the fetch in attachView
         * succeeds, so showUserInfo can receive null.
         */
        private Attachment2 userDetail;
        /**
         * Set in initialize from the session manager's getBinderInfo, the current user's own
         * member record, and passed alongside userDetail to every showUserInfo call.
         */
        private BaseMember org;

        private ListLoader listLoader;
        private ProfileView view;
        private SharedBinderApi interactor;
        private BaseMember userObject;
        /**
         * Set only by resolveRelation when exactly one side is internal; cleanup removes the
         * relation listener only when it is non-null, and sendInvitation prefers it over the
         * member.
         */
        private Relation userRelation;
        /**
         * Copied into the call options by startMeet, and any non-null value makes canPlaceCall
         * return true.
         */
        private Binder3 meetRelation;

        private BinderController sessionManager;
        private BinderSubscriptions relationManager;

        /**
         * Added only when the profile belongs to the current user. Sync start, finish and error
         * each redisplay the user info from the current fields; the other events do nothing.
         */
        private final BinderController.SyncListener sessionListener = new BinderController.SyncListener() {
            @Override
            public void onReady() {
            }

            @Override
            public void onSyncStarted() {

                if (view != null) {
                    view.showUserInfo(userDetail, org);
                }
            }

            @Override
            public void onSyncFinished() {

                if (view != null) {
                    view.showUserInfo(userDetail, org);
                }
            }

            @Override
            public void onSyncError() {

                if (view != null) {
                    view.showUserInfo(userDetail, org);
                }
            }

            @Override
            public void onItemAdded(Binder2 item) {
            }

            @Override
            public void onClosed() {
            }

            @Override
            public void onRefresh() {
            }
        };
        /**
         * Registered per relation in resolveRelation; only deletion acts, by telling the view the
         * relation is gone.
         */
        private final BinderSubscriptions.SubscriptionListener relationListener = new BinderSubscriptions.SubscriptionListener() {
            @Override
            public void onRelationAdded(Relation relation) {

            }

            @Override
            public void onRelationDeleted(Relation relation) {
                Log.i("UserProfile", "onRelationDeleted(), userRelation: {}",
                        relation == null ? "" : relation.toString());
                if (view != null) {
                    view.onRelationRemoved();
                }
            }
        };

        /**
         * All three conditions must hold: the current user is an admin, this member is an admin,
         * and the conversation binder is private. userObject must be set.
         */
        private boolean isMeetEnabled() {
            return (ProfileInteractorImpl.getInstance().getBinderInfo().isAdmin()
                    && userObject.isAdmin()
                    && CoreManager.getInstance().getConversationState().isBinderPrivate());
        }

        /**
         * Finds the binder used for a meet, as the call-now screen does: if exactly one of the two
         * is an internal user, it goes through the relation to this member and listens for that
         * relation's removal. If both are internal, the binder is looked up by the member's user
         * id. If neither is, meetRelation keeps its previous value.
         */
        private void resolveRelation() {
            // The current user's member, compared with the profile member to choose the lookup
            // path.
            BaseMember my = sessionManager.getBinderInfo();
            if (my.isInternalUser() != userObject.isInternalUser()) {
                userRelation = relationManager.findRelation(userObject.getUserId());
                if (userRelation != null) {
                    meetRelation = relationManager.findBinder(userRelation);
                    relationManager.addRelationListener(userRelation, relationListener);
                }
            } else if (my.isInternalUser()) {
                meetRelation = CoreManager.getInstance().getBinderManager()
                        .findBinderByUserId(userObject.getUserId());
            }
        }

        /**
         * Reloads at most once per call: the first changed binder whose member list holds this
         * user id triggers loadRelations and returns. Example: two changed binders that both
         * contain the member still cause one reload; none containing them causes none.
         */
        private void updateIfMemberPresent(List<Binder3> relations) {
            for (Binder3 relation : relations) {
                for (BinderMember member : relation.getMembers()) {
                    if (member.getUserId().equals(userObject.getUserId())) {
                        loadRelations();
                        return;
                    }
                }
            }
        }

        /**
         * Dereferences userObject, so it requires initialize to have run. The interactor and
         * loader are nulled after cleanup, so a later loadRelations throws.
         */
        @Override
        public void cleanup() {

            if (interactor != null) {
                interactor.cleanup();
                interactor = null;
            }

            // Mirrors the conditional registration in initialize; detachView performs the same
            // removal.
            if (userObject.isMyself()) {
                sessionManager.removeListener(sessionListener);
            }

            if (userRelation != null) {
                relationManager.removeRelationListener(userRelation, relationListener);
            }
            if (listLoader != null) {
                listLoader.cleanup();
                listLoader = null;
            }
        }

        /**
         * Start a new meet session for this user.
         */
        public void startMeet() {
            // startMeet can run without initialize, so the missing member is logged and the call
            // skipped before any progress is shown.
            if (userObject == null) {
                Log.w("UserProfile", "startMeet: mUserObject is null!");
                return;
            }
            if (view != null) {
                view.showMeetProgress();
            }
            // Resolved again here so the options carry the meet binder from the current relations,
            // not only the one found in initialize.
            resolveRelation();
            ConversationState convState = CoreManager.getInstance().getConversationState();
            CallOptions.Request callOptions = new CallOptions.Request();
            callOptions.groupOwned = convState.isGroupOwned();
            callOptions.meetRelation = meetRelation;
            callOptions.meetEnabled = isMeetEnabled();
            // The member is wrapped in a UserImpl for the call API; the options built above travel
            // with it.
            MeetManager.getInstance().startCall(null, new UserImpl(userObject), callOptions, new ApiCallback<CallSession>() {
                @Override
                public void onCompleted(CallSession callSession) {

                    // The new session is stored in CallManager before the view is updated, whether
                    // or not a view is still attached.
                    CallManager.getInstance().setSession(callSession);
                    if (view != null) {
                        view.showUser(userObject);
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (view != null) {
                        view.showCallError();
                        view.hideProgress();
                    }
                }
            });
        }

        /**
         * Create an invitation link for this user and open it.
         */
        public void sendInvitation() {
            if (view != null) {
                view.showProgress();
            }
            // On success the progress is hidden and the link is opened as a chat; on error only
            // the progress is hidden.
            LinkCreator linkCreator = new LinkCreator(new ApiCallback<String>() {
                @Override
                public void onCompleted(String link) {

                    if (view != null) {
                        view.hideProgress();
                    }
                    MEPClient.openChat(link, 0L, null);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
            // The resolved relation is preferred; without one the link is generated from the
            // member itself.
            if (userRelation != null) {
                linkCreator.generateLink(userRelation);
            } else {
                linkCreator.generateLink(userObject);
            }
        }

        /**
         * @return Whether we can chat with this user (the profile's chat button).
         */
        public boolean canPlaceCall() {
            // The chat already shared with this member always allows it. Otherwise only a user who
            // may start conversations, with a non-guest member, may.
            if (meetRelation != null) {
                return true;
            }
            ConversationState conv = CoreManager.getInstance().getConversationState();
            // Example: with no shared binder, a private conversation and a guest member, the
            // result is false.
            if (conv.isBinderPrivate() && !userObject.isGuest()) {
                return  true;
            } else {
                return false;
            }
        }

        /**
         * @return Whether we can call this user: start a meet with them now (the profile's call
         *         button).
         */
        public boolean canJoinMeet() {
            // Needs no resolved relation: it reads only the conversation state and whether the
            // member is a guest.
            ConversationState conv = CoreManager.getInstance().getConversationState();
            return conv.isGroupTrashed() && !userObject.isGuest();
        }

        /**
         * Load relations.
         */
        public void loadRelations() {
            // Calling this before initialize or after cleanup raises IllegalStateException instead
            // of failing later inside the callback.
            if (interactor == null) {
                throw new IllegalStateException("mInteractor must not be null");
            }
            interactor.fetchSharedBinders(new BaseApi.Callback<List<Binder3>>() {
                @Override
                public void onCompleted(List<Binder3> binders) {
                    Log.i("UserProfile", "onCompleted()");
                    // Sorts the callback's list in place with sortComparator before handing it to
                    // the view.
                    Collections.sort(binders, sortComparator);
                    if (view != null) {
                        view.showRelations(binders);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.w("UserProfile", "onError(), errorCode={}, message={}", errorCode, errorMessage);
                    if (view != null) {
                        // Errors arrive at the view as null, so showRelations must accept null as
                        // well as a list.
                        view.showRelations(null);
                    }
                }
            });
        }

        /**
         * Initialize the presenter
         *
         * @param data
         *            The data
         */
        public void initialize(BaseMember data) {
            // userObject is set first because the interactor's init receives it; sessionManager
            // and relationManager must be set before resolveRelation uses them.
            userObject = data;
            interactor = new SharedBinderApiImpl();
            interactor.init(SdkProvider.getSdk(), this.userObject);
            this.sessionManager = ProfileInteractorImpl.getInstance();
            this.relationManager = CoreManager.getInstance().getBinderSubscriptions();
            listLoader = new ListLoader();
            listLoader.setListener(this);
            // Starts loading; results come back through onRelationsLoaded, onRelationsChanged and
            // onRelationsAdded.
            listLoader.load(true, null);

            if (userObject.isMyself()) {
                sessionManager.addListener(sessionListener);
            }
            resolveRelation();
            // Kept for showUserInfo and compared below with the member's org id.
            org = sessionManager.getBinderInfo();
            // A local Attachment2 is built only for a member in the same org, which lets
            // attachView skip the fetch. getOrgId must not return null here.
            if (userObject.getOrgId().equals(org.getOrgId())) {
                userDetail = new Attachment2(userObject.getOrgId(), userObject.getId());
            }
        }

        @Override
        public void onRelationsLoaded(List<Binder3> relations) {
        }

        @Override
        public void onRelationsChanged(List<Binder3> relations) {
            // A change reloads only when it touches this member, while an addition always reloads.
            updateIfMemberPresent(relations);
        }

        @Override
        public void onRelationsAdded(List<Binder3> relations) {
            // Load the relations again.
            loadRelations();
        }

        /**
         * Attach the view
         *
         * @param v
         *            The view
         */
        public void attachView(ProfileView v) {
            // Takes one of three paths: detail already known is shown at once, no network shows
            // info without detail, and otherwise progress is shown while the detail is fetched.
            this.view = v;
            if (userDetail != null) {
                view.showUserInfo(userDetail, org);
                return;
            }
            if (!MimeTypes.isNetworkAvailable(AppEnvironment.getCurrentActivity())) {
                view.showUserInfo(userDetail, org);
                return;
            }
            view.showProgress();
            CoreManager.getInstance().getUserManager().fetchUserDetail(userObject.getUserId(), new BaseApi.Callback<Attachment2>() {
                @Override
                public void onCompleted(Attachment2 detail) {
                    if (view != null) {
                        view.hideProgress();
                    }
                    // Stored even when the view has detached, so a later attachView shows it
                    // without fetching again.
                    userDetail = detail;
                    if (view != null) {
                        view.showUserInfo(userDetail, org);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (view != null) {
                        view.hideProgress();
                        // The info is still shown on failure, with whatever detail the presenter
                        // holds, so the screen never waits on the fetch.
                        view.showUserInfo(userDetail, org);
                    }
                }
            });
        }

        /**
         * Detach the view
         */
        @Override
        public void detachView() {
            // Unregisters the sync listener only for the current user, matching initialize; the
            // relation listener and loader remain until cleanup.
            if (userObject.isMyself()) {
                sessionManager.removeListener(sessionListener);
            }
            this.view = null;
        }
    }

    /**
     * Orders shared binders for showRelations, checking the cases below in order; the first
     * matching case decides the result.
     */
    Comparator<Binder3> sortComparator = new Comparator<Binder3>() {
        @Override
        public int compare(Binder3 lhs, Binder3 rhs) {
            // Compare the last activity time of lhs and rsh first if they all have active meet.
            if (lhs.isMeetRoom() && lhs.getParticipantCount() != 0
                    && rhs.isMeetRoom() && rhs.getParticipantCount() != 0) {
                // Both sides are active meet rooms, so newer sorts first: lhs at 1000 and rhs at
                // 2000 gives a positive result, placing rhs ahead.
                return Long.compare(rhs.getLastActivityTime(), lhs.getLastActivityTime());
            }
            // Example: lhs a favorite at 1000 and rhs an idle meet room at 2000 compares 2000 with
            // 1000, a positive result, so rhs sorts ahead. Any favorite rhs also lands here.
            if ((lhs.isFavorite() && rhs.isMeetRoom() && rhs.getParticipantCount() == 0)
                    || rhs.isFavorite()) {
                return Long.compare(rhs.getLastActivityTime(), lhs.getLastActivityTime());
            }
            // Two idle meet rooms order newest first; the favorite clause cannot match here
            // because favorites on rhs were taken above.
            if ((lhs.isMeetRoom() && lhs.getParticipantCount() == 0
                    && rhs.isMeetRoom() && rhs.getParticipantCount() == 0)
                    || rhs.isFavorite()) {
                return Long.compare(rhs.getLastActivityTime(), lhs.getLastActivityTime());
            }
            // Reached only when rhs is not a favorite: a favorite or idle-meet lhs sorts ahead,
            // for example an idle meet room before a plain binder.
            if (lhs.isFavorite() || (lhs.isMeetRoom() && lhs.getParticipantCount() == 0)) {
                return -1;
            } else {
                // Here lhs is neither a favorite nor an idle meet. An active-meet lhs ties with 0,
                // while a plain lhs facing a meet-room rhs returns 1, moving rhs ahead.
                if (lhs.isFavorite() || lhs.isMeetRoom() || rhs.isFavorite() || rhs.isMeetRoom()) {
                    if (lhs.isFavorite() || lhs.isMeetRoom()) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            }
            // Compare the last activity time of lhs and rsh at last.
            return Long.compare(rhs.getLastActivityTime(), lhs.getLastActivityTime());
        }
    };
}
