/*
 * Decides between a direct one-to-one call and a multi-party meet, and reports back through
 * CallNowView. initialize filters the incoming members into members and contacts, and onViewCreate
 * hands the contacts to the view. startCall uses MeetSessionManager.startCall for exactly one
 * BaseMember invitee when calls are enabled. Otherwise it starts a meet whose MeetStartCallback
 * chains invitation, binder fetch and rename. Every callback checks view, which onViewDestroy
 * clears; cleanup releases the meet service and the event registration.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.common.event.EventDispatcher;
import com.belrazo.binder.config.FeatureConfig;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.BinderApi4;
import com.belrazo.binder.service.interactor.BinderApi4Impl;
import com.belrazo.binder.service.BinderController;
import com.belrazo.binder.service.BinderControllerImpl;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.ui.call.CallHelper;
import com.belrazo.binder.ui.call.session.CallManager;
import com.belrazo.binder.ui.meet.MeetSessionManager;
import com.belrazo.binder.ui.util.FeatureFlags;
import com.belrazo.binder.ui.util.MeetUtil;
import com.belrazo.binder.ui.vo.BaseVo;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.core.BinderSubscriptions;
import com.belrazo.core.ConversationManager;
import com.belrazo.core.CoreManager;
import com.belrazo.core.PresenceManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CallNowPresenterImpl implements CallNowPresenter {
    final static String TAG = "j";
    private PresenceManager presenceService = CoreManager.getInstance().getPresenceManager();
    /**
     * Package-visible so the meet callbacks can reach it; null after onViewDestroy, so every use
     * is guarded.
     */
    CallNowView view;
    List<ContactInfo> contacts = new ArrayList<>();
    /**
     * The members kept by initialize; startCall compares them with the current invitees to decide
     * whether the passed binder's name is kept.
     */
    List<BinderMember> members = new ArrayList<>();
    private BinderController userSession;
    private BinderControllerImpl contactService;
    /**
     * Created in initialize and read by MeetUpdateCallback; cleanup nulls it, so a rename arriving
     * after cleanup is skipped.
     */
    BinderApi4 meetService;

    @Override
    public void cleanup() {
        if (null != meetService) {
            meetService.cleanup();
            meetService = null;
        }
        if (null != userSession) {
            userSession = null;
        }
        if (null != contactService) {
            contactService.cleanup();
            contactService = null;
        }
        EventDispatcher.getInstance().unregister(this);
    }

    @Override
    public void queryPresence(final List<ContactInfo> contactInfoList) {
        if (contactInfoList != null && contactInfoList.size() > 0) {
            final List<BaseMember> users = new ArrayList<>();
            for (ContactInfo info : contactInfoList) {
                if (info.getEntity() instanceof BaseMember) {
                    users.add((BaseMember) info.getEntity());
                }
            }
            presenceService.query(users, new BaseApi.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.d(TAG, "queryPresenceStatus onCompleted.");

                    if (view != null) {
                        view.refreshMembers(contactInfoList);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.i(TAG, "queryPresenceStatus error, errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * Package-private factory called once from initialize.
     */
    BinderApi4 createMeetService() {
        return new BinderApi4Impl();
    }

    /**
     * If both users are internal, returns the direct conversation with the peer's user id. If
     * exactly one is internal, returns the binder of their relation, if there is one. If both are
     * external, or no relation exists, returns null.
     */
    private Binder3 getDirectBinder(BaseMember member) {
        ConversationManager conversationManager = CoreManager.getInstance().getConversationManager();
        BinderSubscriptions relationManager = CoreManager.getInstance().getBinderSubscriptions();
        BaseMember user = ProfileInteractorImpl.getInstance().getCurrentUser();
        if (user.isInternalUser() && member.isInternalUser()) {
            return conversationManager.getDirectConversation(member.getUserId());
        } else if (user.isInternalUser() || member.isInternalUser()) {
            Relation relation = relationManager.findRelation(member.getUserId());
            if (relation != null) {
                return relationManager.findBinder(relation);
            }
        }

        return null;
    }

    @Override
    public void initialize(List<BaseVo> data) {
        // Paired with the unregister in cleanup.
        EventDispatcher.getInstance().register(this);
        meetService = createMeetService();
        userSession = ProfileInteractorImpl.getInstance();
        // Only MemberVO items count. Teams are always kept; individuals are kept unless they are
        // the current user. Example: [self, Alice, TeamX] gives contacts [Alice, TeamX].
        if (data != null) {
            for (BaseVo item : data) {
                if (!(item instanceof MemberVO)) {
                    continue;
                }

                BinderMember member = ((MemberVO) item).getMember();
                if (member.isTeam()) {
                    members.add(member);
                    contacts.add(new ContactInfo(member));
                } else if (!member.isMyself()) {
                    members.add(member);
                    contacts.add(new ContactInfo(member));
                }
            }
        }
    }

    @Override
    public void onViewCreate(CallNowView view) {
        this.view = view;
        if (null != this.view) {
            this.view.onInviteesAdded(contacts);
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void startCall(String subject,
                          Binder3 binder,
                          CallHelper.CallOptions options,
                          List<ContactInfo> invitees) {
        String title = null;
        boolean startDirectCall = false;
        BaseMember peerUser = null;
        // A direct call is only considered for exactly one invitee whose entity is a BaseMember.
        if (invitees != null && invitees.size() == 1) {
            Object obj = invitees.get(0).getEntity();
            if (obj instanceof BaseMember) {
                startDirectCall = true;
                BaseMember member = (BaseMember) obj;
                peerUser = member;
                // A binder supplied by the caller is left as is. Only without one is the direct
                // binder looked up and directCallAllowed computed.
                if (binder == null) {
                    options.binder = getDirectBinder(member);
                    options.directCallAllowed = isDirectCallAllowed(member);
                }
            }
        }

        // With calls disabled, a single-member invitee also falls through to the meet path below.
        if (startDirectCall && FeatureConfig.isCallEnabled()) {
            if (null != view) {
                view.showConnectingProgress();
            }
            final BaseMember callPeer = peerUser;
            MeetSessionManager.getInstance().startCall(subject, new UserImpl(peerUser), options, new ApiCallback<CallSession>() {
                @Override
                public void onCompleted(CallSession callSession) {
                    // On success the session is stored in CallManager, then the view launches the
                    // call UI, hides progress and closes; on error only the progress is hidden.
                    CallManager.getInstance().setSession(callSession);
                    if (null != view) {
                        view.startCallWithUser(callPeer);
                        view.hideProgress();
                        view.onClose();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (null != view) {
                        view.hideProgress();
                    }
                }
            });
        } else {
            // Too many invitees returns here before any progress is shown.
            if (invitees != null && invitees.size() > 0 && MeetUtil.exceedsInviteeLimit(true, invitees.size())) {
                return;
            }

            if (null != view) {
                view.showStartingProgress();
            }

            // A binder that came in keeps its name as the meet title only if the invitees match
            // the initial members. Otherwise options.binder is cleared and title stays null, so no
            // rename follows.
            if (binder != null) {
                if (FeatureFlags.hasSameMembers(this.members, invitees)) {
                    title = binder.getName();
                } else {
                    options.binder = null;
                }

            }

            // No agenda is passed from this path.
            startMeet(subject, title, invitees, null, options);
        }
    }

    /**
     * True only when both users are internal and the org config enables direct calls.
     */
    private boolean isDirectCallAllowed(BaseMember peerUser) {
        return ProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()
                && peerUser.isInternalUser()
                && CoreManager.getInstance().getOrgConfig().isDirectCallEnabled();
    }

    private void startMeet(String subject,
                           String binderName,
                           List<ContactInfo> invitees,
                           String agenda,
                           final CallHelper.CallOptions options) {
        // Recording is off when options is null.
        final boolean isRecordNeeded = options != null && options.recordingEnabled;

        // The title is passed to startMeet and also to MeetStartCallback, which uses it for the
        // later rename.
        MeetSessionManager.getInstance().startMeet(subject, null, binderName, false, isRecordNeeded,
                new MeetStartCallback(this, invitees, agenda, isRecordNeeded));

    }
}
