/*
 * Runs the chat screen for one UserBinder. initialize stores the binder, builds the interactor and
 * registers this presenter as its listener; attachView then attaches the binder, and most listener
 * events just ask the view to refresh. startAudioCall picks one of four routes: sync a local board
 * and post a MeetEvent, place a direct call, create a meet and invite the peer, or load members
 * for the view. meetStarting and localBoardId are shared state: startMeetNow sets both,
 * deleteLocalBoard clears the id, and cleanup resets the flag and releases the interactor.
 * Asynchronous callbacks check the view for null because detachView may have cleared it before
 * they arrive.
 */
package com.belrazo.mepsdk.chat;

import android.text.TextUtils;

import com.belrazo.binder.common.base.BasePresenter;
import com.belrazo.binder.common.event.MeetEvent;
import com.belrazo.binder.config.BinderConfig;
import com.belrazo.binder.sdk.storage.LocalBoardStore;
import com.belrazo.binder.service.sync.LocalBoardSync;
import com.belrazo.binder.service.util.MemberUtils;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.BinderControllerImpl;
import com.belrazo.binder.logic.interactor.BinderInteractor;
import com.belrazo.binder.logic.interactor.BinderInteractor.BinderListener;
import com.belrazo.binder.logic.interactor.BinderInteractor.MemberInfo;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.call.CallConfig;
import com.belrazo.binder.ui.call.session.CallManager;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.common.framework.R;
import com.belrazo.core.CoreManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatPresenter implements BasePresenter<ChatView, UserBinder>, BinderListener {

    private static final String TAG = "ChatContract.Presenter";

    /**
     * Set by initialize and reused later: autoJoinBinder runs on it during reload and resume,
     * attachView attaches it, and the direct call passes it as options.binder.
     */
    private UserBinder binder;

    private ChatView view;

    /** 处于对话中的成员 */
    private BinderMember peerMember;

    private BinderInteractor binderInteractor;

    /**
     * Built in initialize from the binder id alone; startAudioCall reads its local flag, member
     * lists and binder type to choose how a call starts.
     */
    private BinderObject chatBinder;

    /**
     * Local board id handed in by startMeetNow; deleteLocalBoard removes that board from local
     * storage and sets the field back to null.
     */
    private String localBoardId;

    /**
     * True once a meet is under way, set by startMeetNow or right after the local-board sync
     * request goes out; while true, startAudioCall skips the sync route. cleanup resets it.
     */
    private boolean meetStarting;

    /**
     * After cleanup binderInteractor is null, so initialize must run again before onReload, which
     * calls the interactor without a null check.
     */
    @Override
    public void cleanup() {
        peerMember = null;
        meetStarting = false;
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    public void onReload(boolean showMask) {
        // The pending local board is discarded before re-joining; loadMembers gets no callback
        // here, so this call hands no list to the view itself and the view is only told to
        // refresh.
        deleteLocalBoard();
        autoJoinBinder(binder);
        binderInteractor.loadMembers(null);
        if (view != null) {
            view.refreshData();
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    /**
     * Package-private and overridable, so code in this package can supply a different interactor;
     * initialize calls it once each time it runs.
     */
    BinderInteractor createInteractor() {
        return new BinderControllerImpl();
    }

    /**
     * Must run before attachView and onReload, which use binder and the interactor set here.
     * chatBinder is a new BinderObject, the binder's own object (its board id).
     */
    public void initialize(UserBinder binder) {
        this.binder = binder;
        this.chatBinder = new BinderObject();
        this.chatBinder.setBinderId(binder.getId());
        binderInteractor = createInteractor();
        // Registered before the auto join, so binder and member events from the interactor reach
        // this presenter until cleanup releases it.
        binderInteractor.addListener(this);
        autoJoinBinder(binder);
    }

    /**
     * 自动加入到聊天,如果已加入则不会有额外处理
     */
    private void autoJoinBinder(UserBinder binder2) {
        // Only binders whose type is 10 are accepted automatically; other types are left alone. It
        // runs from initialize, onReload and every onResume, and the accept result is only logged,
        // so a failure leaves the screen as it was.
        if (binder2.getType() == 10) {
            Log.i(TAG, "initialize: auto join to the chat");
            InteractorFactory.getInstance().makeUserBindersInteractor().acceptBinder(binder2, new BaseApi.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "acceptBinder: success");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.w(TAG, "acceptBinder: errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void attachView(ChatView view) {
        this.view = view;
        // The interactor is null after cleanup, in which case attachBinder is skipped and only the
        // view reference is stored.
        if (binderInteractor != null) {
            binderInteractor.attachBinder(binder, null);
        }
    }

    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        // Load and sync failures both discard the local board, the same way onReload does.
        deleteLocalBoard();
    }

    @Override
    public void onSyncError(int errorCode, String errorMessage) {
        deleteLocalBoard();
    }

    /**
     * Routes: with no meet starting and a local chatBinder, sync and post a MeetEvent; for binder
     * type 2 with a peer and no owner in the online list, call or create a meet; every other case
     * loads members. peerMember is a field and is not reset here, so a peer found by an earlier
     * call is kept. Example: type 2, online list [me, P], video calls enabled gives a direct call
     * to P.
     */
    public void startAudioCall(final boolean isVideoCall) {
        if (chatBinder == null) {
            Log.w(TAG, "startAudioCall: no binder object!");
            return;
        }

        // A second call while the sync is still pending sees meetStarting true and falls through
        // to the member-based routes instead of syncing again.
        if (!meetStarting && chatBinder.isLocal()) {
            LocalBoardSync.syncLocalBoard(chatBinder.getId(), new BaseApi.Callback<String>() {
                @Override
                public void onCompleted(String binderId) {
                    Log.i(TAG, "syncLocalBoard: response={}", binderId);
                    // The sync returns the id of the binder it produced; querying it lets the
                    // MeetEvent carry the full Binder3 alongside the local board id.
                    InteractorFactory.getInstance().makeUserBindersInteractor().queryBinder(binderId, new BaseApi.Callback<Binder3>() {
                        @Override
                        public void onCompleted(Binder3 binder2) {
                            Log.i(TAG, "queryBinder: success");
                            // isVideoCall picks VIDEO_MEET_NOW or VOICE_MEET_NOW, the same two
                            // types startMeetNow accepts.
                            MeetEvent.Type type = isVideoCall ? MeetEvent.Type.VIDEO_MEET_NOW : MeetEvent.Type.VOICE_MEET_NOW;
                            MeetEvent event = new MeetEvent(type, chatBinder.getId(), binder2);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "queryBinder: errorCode={}, message={}", errorCode, errorMessage);
                            if (view != null) {
                                view.showError();
                            }
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "syncLocalBoard: errorCode={}, message={}", errorCode, errorMessage);
                    if (view != null) {
                        view.showError();
                    }
                }
            });
            // Set as soon as the request is issued, not in its callback, so the flag is already
            // true while the sync runs.
            meetStarting = true;
            return;
        }

        // The first member who is not the current user becomes the peer; with members [me, A, B]
        // the peer is A.
        if (chatBinder.hasMembers()) {
            //找出对话方
            for (BinderMember member : chatBinder.getMembers()) {
                if (!member.isMyself()) {
                    peerMember = member;
                    break;
                }
            }
        }
        Log.d(TAG, "startAudioCall: begin");

        if (chatBinder != null) {
            // Type 2 is the only binder type that can lead to a direct call or a meet; any other
            // type just loads members.
            if (chatBinder.getBinderType() == 2) {
                boolean canInvite = CoreManager.getInstance().getOrgConfig().isMeetInviteAllowed();
                //检测主持人在不在
                boolean isOwnerOnline = false;
                // Any owner in this list marks the owner as present; the first non-owner who is
                // not the current user fills peerMember only if no peer was found yet.
                List<BinderMember> onlineMembers = chatBinder.getMembers(true);
                if (onlineMembers != null) {
                    for (BinderMember member : onlineMembers) {
                        if (member.isOwner()) {
                            isOwnerOnline = true;
                        } else {
                            if (!member.isMyself() && peerMember == null) {
                                peerMember = member;
                            }
                        }
                    }
                }
                Log.d(TAG, "startAudioCall: mPeerMember={}", peerMember);

                // A call or meet starts only with a peer and no owner in the list; for example
                // [owner, me] sets isOwnerOnline and falls back to fetchMembers.
                if (peerMember != null && !isOwnerOnline) {
                    // With video calls enabled a direct call is placed; otherwise a meet is
                    // created and the peer is invited to it.
                    if (BinderConfig.isVideoCallEnabled()) {
                        view.prepareCall();
                        //点对点呼叫
                        CallConfig.Options options = new CallConfig.Options();
                        // Audio is always on, video follows the caller's choice, recording is off,
                        // and inviting others follows the org setting read above.
                        options.audio = true;
                        options.video = isVideoCall;
                        options.allowInvite = canInvite;
                        options.binder = binder;
                        options.recording = false;
                        MeetManager.getInstance().startCall(null, new UserImpl(peerMember), options, new ApiCallback<CallSession>() {
                            @Override
                            public void onCompleted(CallSession callSession) {
                                // The session is handed to CallManager before the view shows the
                                // peer and drops its progress indicator.
                                CallManager.getInstance().setSession(callSession);
                                if (view != null) {
                                    view.showPeer(peerMember);
                                    view.hideProgress();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                if (view != null) {
                                    view.showError();
                                    view.hideProgress();
                                }
                            }
                        });
                    } else {
                        if (view != null) {
                            view.showProgress();
                        }
                        String name = AppEnvironment.getString(R.string._Meet, ProfileInteractorImpl.getInstance().getCurrentUser().getName());
                        // Captures the current peer so the callback invites this member even if
                        // the field changes before the meet is created.
                        final BinderMember peer = peerMember;
                        // The meet starts with no invitees; the peer is invited only once creation
                        // succeeds.
                        MeetManager.getInstance().createMeet(name, Collections.emptyList(), new MeetManager.MeetCallback() {
                            @Override
                            public void onSuccess(String idempotentId) {
                                InviteesVO invitees = new InviteesVO();
                                List<String> userIds = new ArrayList<>();
                                // Invites by user id when the peer has one, otherwise by email; a
                                // peer with an empty user id and an email is invited by email
                                // alone.
                                if (!TextUtils.isEmpty(peer.getUserId())) {
                                    userIds.add(peer.getUserId());
                                }
                                invitees.setUserIds(userIds);
                                if (userIds.isEmpty()) {
                                    List<String> emails = new ArrayList<>();
                                    emails.add(peer.getEmail());
                                    invitees.setEmails(emails);
                                }
                                // Both further arguments are null and the link is shown at once,
                                // without waiting for the invite to finish.
                                MeetManager.getInstance().inviteToMeet(invitees, null, null);
                                if (view != null) {
                                    view.showInviteLink(idempotentId);
                                    view.hideProgress();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                // A failed creation only hides progress; unlike the other routes,
                                // no error is shown.
                                if (view != null) {
                                    view.hideProgress();
                                }
                            }
                        });
                    }
                } else {
                    // isVideoCall is passed through as the notify flag of fetchMembers.
                    fetchMembers(isVideoCall);
                }
            } else {
                fetchMembers(isVideoCall);
            }
        }

        Log.d(TAG, "startAudioCall: end");
    }

    @Override
    public void onMembersAdded(List<BinderMember> members) {
        if (view != null) {
            view.refreshData();
        }
    }

    @Override
    public void onMembersRemoved(List<BinderMember> members) {
        if (view != null) {
            view.refreshData();
        }
    }

    @Override
    public void onMembersChanged(List<BinderMember> members) {
        if (view != null) {
            view.refreshData();
        }
    }

    /**
     * Member updates, sequence changes, connection changes and binder close leave the view
     * untouched.
     */
    @Override
    public void onMemberUpdated(MemberInfo info) {

    }

    @Override
    public void onMemberSequence(BinderMember member, long binderSequence) {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onBinderUpdate() {
        if (view != null) {
            view.refreshData();
        }
    }

    @Override
    public void onBinderRefresh() {
        if (view != null) {
            view.refreshData();
        }
    }

    @Override
    public void onBinderClosed(int errorCode, String errorMessage) {

    }

    @Override
    public void onResume() {
        // Re-runs the auto join on every resume; non-type-10 binders are unaffected.
        autoJoinBinder(binder);
    }

    /**
     * Stores the local board id and marks the meet as starting before calling startAudioCall, so
     * the sync route is skipped and the member-based routes run; any other event type only sets
     * this state.
     */
    public void startMeetNow(String localBoardId, MeetEvent.Type eventType) {
        this.localBoardId = localBoardId;
        this.meetStarting = true;
        if (eventType == MeetEvent.Type.VIDEO_MEET_NOW) {
            startAudioCall(true);
        } else if (eventType == MeetEvent.Type.VOICE_MEET_NOW) {
            startAudioCall(false);
        }
    }

    private void deleteLocalBoard() {
        if (!TextUtils.isEmpty(localBoardId)) {
            LocalBoardStore.deleteLocalBoard(localBoardId, new BaseApi.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "deleteLocalBoard: ");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.w(TAG, "deleteLocalBoard: errorCode={}, message={}", errorCode, errorMessage);
                }
            });
            // Cleared right after the delete request, without waiting for its result, so later
            // reloads or errors send no further delete for the same id.
            localBoardId = null;
        }
    }

    /**
     * Loads members, filters them through MemberUtils and passes them to the view with the notify
     * flag; load errors are ignored and nothing is shown.
     */
    private void fetchMembers(final boolean notify) {
        if (binderInteractor != null) {
            binderInteractor.loadMembers(new BaseApi.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> binderMembers) {
                    if (view != null) {
                        List<BinderMember> members = MemberUtils.filter(binderMembers);
                        view.displayMembersAndNotify(members, notify);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }
    }

    /**
     * Same load and filter as fetchMembers, but the view only displays the list, without the
     * notify flag.
     */
    public void showMemberList() {
        if (binderInteractor != null) {
            binderInteractor.loadMembers(new BaseApi.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> binderMembers) {
                    if (view != null) {
                        List<BinderMember> members = MemberUtils.filter(binderMembers);
                        view.displayMembers(members);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }
    }


}
