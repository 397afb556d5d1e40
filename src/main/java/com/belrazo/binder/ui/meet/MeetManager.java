package com.belrazo.binder.ui.meet;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.interactor.BinderApi4Impl;
import com.belrazo.binder.ui.call.CallOptions;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.common.framework.R;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.impl.AudioCallSessionImpl;
import com.belrazo.meetsdk.engine.MeetEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's entry to the live meet, served by the meet engine.
 */
public class MeetManager {

    private static MeetManager instance;

    public static synchronized MeetManager getInstance() {
        if (instance == null) {
            instance = new MeetManager();
        }
        return instance;
    }

    /**
     * Whether a meet is live on this device.
     */
    public static boolean isMeetInProgress() {
        return MeetEngine.getInstance().getCurrentSessionKey() != null;
    }

    /**
     * The id of the live meet, or null.
     */
    public String getCurrentMeetId() {
        return MeetEngine.getInstance().getCurrentSessionKey();
    }

    /**
     * Whether the current user hosts the live meet.
     */
    public boolean isHost() {
        return MeetEngine.getInstance().isHost();
    }

    /**
     * Invites users into the live meet, each addressed by email, user id, unique id in the current
     * org, phone number, or unique id per other org. Null lists are skipped. A meet started here
     * invites them on the server too, which rings them.
     */
    public void inviteUsers(List<String> emails, List<String> userIds, List<String> uniqueIds,
            List<String> phoneNumbers, Map<String, List<String>> orgUniqueIds, String message,
            com.belrazo.meetsdk.MeetCallback<Void> callback) {
        List<String> addresses = new ArrayList<>();
        addAll(addresses, emails);
        addAll(addresses, userIds);
        addAll(addresses, uniqueIds);
        addAll(addresses, phoneNumbers);
        if (orgUniqueIds != null) {
            for (List<String> ids : orgUniqueIds.values()) {
                addAll(addresses, ids);
            }
        }
        MeetEngine.getInstance().invite(addresses, callback);
        Binder3 meet = meetBinders.get(getCurrentMeetId());
        if (meet != null) {
            InviteesVO invitees = new InviteesVO();
            invitees.setEmails(emails);
            invitees.setUserIds(userIds);
            invitees.setUniqueIds(uniqueIds);
            invitees.setPhones(phoneNumbers);
            new BinderApi4Impl().inviteMembers(meet, message, invitees, null);
        }
    }

    /**
     * Whether a meet has been started on this device and is still live.
     */
    public static boolean isMeetStarted() {
        return isMeetInProgress();
    }

    /**
     * Result of starting a meet: its id, or an error.
     */
    public interface MeetCallback {
        void onSuccess(String meetId);

        void onError(int errorCode, String errorMsg);
    }

    /**
     * Facts of a meet being joined.
     */
    public static class MeetInfo {
        public String meetId;
    }

    /**
     * Result of joining a meet by its id: the meet's link, its facts, or an error.
     */
    public interface MeetJoinCallback {
        void onSuccess(String vanityURL);

        void onInfo(MeetInfo meetInfo);

        void onError(int errorCode, String errorMsg);
    }

    /** The server's binders of the meets started here, by session key: invites go to them too. */
    private final Map<String, Binder3> meetBinders = new HashMap<>();

    /**
     * Starts a new meet hosted by the current user, inviting the users given (may be null): the
     * server keeps it as a meet binder, whose key the engine's room takes; the callback hears the
     * binder's id. A null topic names it after the host ("Alice's Meet").
     */
    public void createMeet(String topic, final List<String> userIds, final MeetCallback callback) {
        long now = System.currentTimeMillis();
        if (topic == null) {
            topic = AppEnvironment.formatString(R.string._Meet,
                    new Object[]{ProfileInteractorImpl.getInstance().getCurrentUser().getName()});
        }
        new BinderApi4Impl().scheduleMeet(topic, now, now, null, null, null, false, null,
                new BaseApi.Callback<Binder3>() {
                    @Override
                    public void onCompleted(Binder3 meet) {
                        meetBinders.put(meet.getSessionKey(), meet);
                        openRoom(meet.getSessionKey(), meet);
                        if (userIds != null && !userIds.isEmpty()) {
                            inviteUsers(null, userIds, null, null, null, null, null);
                        }
                        callback.onSuccess(meet.getId());
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        callback.onError(errorCode, errorMsg);
                    }
                });
    }

    /**
     * Invites people into the live meet by email or user id.
     */
    public void inviteToMeet(InviteesVO invitees, String message, final MeetCallback callback) {
        final String meetId = getCurrentMeetId();
        inviteUsers(invitees.getEmails(), invitees.getUserIds(), invitees.getUniqueIds(), null, null, message,
                new com.belrazo.meetsdk.MeetCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (callback != null) {
                            callback.onSuccess(meetId);
                        }
                    }

                    @Override
                    public void onFailed(com.belrazo.meetsdk.MeetError error) {
                        if (callback != null) {
                            callback.onError(error.getCode(), error.getMessage());
                        }
                    }
                });
    }

    /**
     * Joins the meet of that id as the current user; the server's meet names its host, whose join
     * starts it.
     */
    public void joinMeetById(final String meetId, final MeetJoinCallback callback, String password) {
        new com.belrazo.sdk.meet.impl.MeetRepoImpl().joinMeet(meetId, new ApiCallback<MeetSession>() {
            @Override
            public void onCompleted(MeetSession session) {
                MeetInfo info = new MeetInfo();
                info.meetId = meetId;
                callback.onInfo(info);
                callback.onSuccess(meetId);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Starts the scheduled meet of a binder (its meet id) as the current user.
     */
    public void startScheduledMeet(UserBinder binder, String topic, MeetCallback callback, String password) {
        String meetId = binder.getMeetId();
        if (meetId == null || meetId.isEmpty()) {
            callback.onError(404, "no meet scheduled in this binder");
            return;
        }
        openRoom(meetId, binder);
        callback.onSuccess(meetId);
    }

    /**
     * Places a 1:1 audio call to the peer: a new server meet the peer is invited to (which rings
     * the peer), carried by a call session.
     */
    public void startCall(android.content.Context context, final User peer, final CallOptions.Request request,
                          final ApiCallback<CallSession> callback) {
        List<String> peerIds = new ArrayList<>();
        if (peer instanceof UserImpl) {
            peerIds.add(((UserImpl) peer).getUserObject().getUserId());
        }
        createMeet(null, peerIds, new MeetCallback() {
            @Override
            public void onSuccess(String meetId) {
                // The call is held in the binder shared with the peer: the relation's, else the request's.
                com.belrazo.sdk.meet.impl.MeetImpl meet = request.meetRelation != null
                        ? new com.belrazo.sdk.meet.impl.MeetImpl(request.meetRelation)
                        : new com.belrazo.sdk.meet.impl.MeetImpl(request.binder);
                callback.onCompleted(new AudioCallSessionImpl(peer, meet, MeetEngine.getInstance().getCurrentSession()));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Joins the audio call of a binder's meet (its meet key) as the current user, carried by a
     * call session.
     */
    public void joinAudioCall(com.belrazo.sdk.meet.impl.MeetImpl meet, ApiCallback<CallSession> callback) {
        String meetKey = meet.getUserBinder().getMeetKey();
        if (meetKey == null || meetKey.isEmpty()) {
            callback.onError(404, "no meet in this binder");
            return;
        }
        MeetSession session = openRoom(meetKey, meet.getUserBinder());
        MeetEngine.getInstance().joinVoip(meetKey, SdkProvider.getBinderSdk().getUserId());
        callback.onCompleted(new AudioCallSessionImpl(null, meet, session));
    }

    /**
     * Steps of joining a meet, as reported to a JoinMeetCallback.
     */
    public enum JoinProgress {
        CONNECTING,
        JOINED
    }

    /**
     * Progress and result of joining a meet.
     */
    public interface JoinMeetCallback {
        void onJoinProgress(JoinProgress progress);

        void onMeetJoined(String meetId);

        void onMeetJoinFailed(int errCode, String errMsg);
    }

    /**
     * Joins the meet of a binder (its meet key) as the current user; the callback hears the
     * progress and then the meet id.
     */
    public void joinMeet(Binder3 binder, JoinMeetCallback callback) {
        String meetKey = binder == null ? null : binder.getMeetKey();
        if (meetKey == null || meetKey.isEmpty()) {
            callback.onMeetJoinFailed(404, "no meet in this binder");
            return;
        }
        callback.onJoinProgress(JoinProgress.CONNECTING);
        openRoom(meetKey, binder);
        callback.onJoinProgress(JoinProgress.JOINED);
        callback.onMeetJoined(meetKey);
    }

    /**
     * Opens the meet's room on the engine as the current user, under the name the app shows for
     * the user. The server meet's host (its meet_host_id) hosts the room: the host's open starts
     * the meet, which the server is told.
     */
    public static MeetSession openRoom(String meetKey, BaseEntity meet) {
        MeetSession session = MeetEngine.getInstance().open(meetKey, SdkProvider.getBinderSdk().getUserId(),
                ProfileInteractorImpl.getInstance().getCurrentUser().getName(), meet.getStringProperty("meet_host_id"));
        if (MeetEngine.getInstance().isHost()) {
            new BinderApi4Impl().markMeetRunning(meetKey, true);
        }
        return session;
    }

    /** The host ends the live meet for everyone; the server is told that it no longer runs. */
    public void endMeet() {
        String meetKey = getCurrentMeetId();
        new BinderApi4Impl().markMeetRunning(meetKey, false);
        MeetEngine.getInstance().end(meetKey);
    }

    private static void addAll(List<String> to, List<String> from) {
        if (from != null) {
            to.addAll(from);
        }
    }

    /** The meet in progress carries the user's audio (the engine has joined its session). */
    public boolean isAudioConnected() {
        return isMeetInProgress();
    }
}
