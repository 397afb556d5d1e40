/*
 * Sends meet-binder requests to the server through the shared SDK connection and turns each answer
 * into a call on the caller's callback. Every request gets a fresh random request id and names its
 * target by object id: the binder id for updates and invites, the user's id for scheduling. The
 * only shared state is cleanedUp, which cleanup sets. Once it is set, answers to updateBinder,
 * scheduleMeet and inviteMembers are dropped without a callback. markMeetRunning never reads the
 * flag and only logs failures.
 */
package com.belrazo.binder.service.interactor;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.sdk.SdkProvider;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.BinderApi4;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.BinderSdk;
import com.belrazo.isdk.SdkConnection;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;
import com.belrazo.util.Log;

import java.util.UUID;

/** The app's BinderApi4: requests on meet binders. */
public class BinderApi4Impl implements BinderApi4 {
    /**
     * Once cleanup sets this it is never cleared. It is read only inside the response handlers, so
     * a request made after cleanup is still sent, but its answer is dropped.
     */
    private boolean cleanedUp;

    @Override
    public void updateBinder(final Binder3 binder, String agenda, long startTime, long endTime, String timeZone,
                             String name, boolean recordingEnabled, String password,
                             final BaseApi.Callback<Binder3> callback) {
        Request req = new Request("UPDATE_BINDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getBinderId());
        // An empty name, agenda, time zone or password, and a zero start or end time, are left out
        // of the request. The recording flag is always sent, so each call carries it whichever
        // fields change.
        if (!TextUtils.isEmpty(name)) {
            req.addDataItem("name", name);
        }
        if (!TextUtils.isEmpty(agenda)) {
            req.addDataItem("agenda", agenda);
        }
        if (startTime != 0L) {
            req.addDataItem("start_time", startTime);
        }
        if (endTime != 0L) {
            req.addDataItem("end_time", endTime);
        }
        if (!TextUtils.isEmpty(timeZone)) {
            req.addDataItem("timezone", timeZone);
        }
        if (!TextUtils.isEmpty(password)) {
            req.addDataItem("password", password);
        }
        req.addDataItem("is_recording_enabled", recordingEnabled);
        SdkProvider.getSdk().sendRequest(req, new BinderSdk.ResponseHandler() {
            @Override
            public void onResponse(ResponseStatus response, String requestId) {
                // A null callback is allowed: the request is still sent and its answer is ignored.
                if (cleanedUp || callback == null) {
                    return;
                }
                if (response.isSuccess()) {
                    // The callback gets back the same binder instance that was passed in. Nothing
                    // from the answer is read into it.
                    callback.onCompleted(binder);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    /** A SCHEDULE_MEET request; the new binder is handed back as seen from the user's list. */
    @Override
    public void scheduleMeet(String topic, long startTime, long endTime, String timeZone, String binderId,
                             String agenda, boolean calendarSync, String password,
                             final BaseApi.Callback<Binder3> callback) {
        final SdkConnection sdk = SdkProvider.getSdk();
        Request req = new Request("SCHEDULE_MEET");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.addDataItem("name", topic);
        // Unlike updateBinder, the start and end times are always sent here, even when they are
        // zero.
        req.addDataItem("start_time", startTime);
        req.addDataItem("end_time", endTime);
        if (!TextUtils.isEmpty(timeZone)) {
            req.addDataItem("timezone", timeZone);
        }
        if (!TextUtils.isEmpty(binderId)) {
            req.addDataItem("binder_id", binderId);
        }
        if (!TextUtils.isEmpty(agenda)) {
            req.addDataItem("agenda", agenda);
        }
        req.addDataItem("calendar_sync", calendarSync);
        if (!TextUtils.isEmpty(password)) {
            req.addDataItem("password", password);
        }
        sdk.sendRequest(req, new BinderSdk.ResponseHandler() {
            @Override
            public void onResponse(ResponseStatus response, String requestId) {
                if (cleanedUp || callback == null) {
                    return;
                }
                // The binder is built from the answer's content, so a success that has no content
                // goes to onError.
                if (response.isSuccess() && response.getContent() != null) {
                    Binder3 binder = new Binder3();
                    // The object id is the user's id and the id is the answer's board_id, so the
                    // result names the new binder as an entry in the user's list.
                    binder.setObjectId(sdk.getUserId());
                    binder.setId(response.getContent().getString("board_id"));
                    callback.onCompleted(binder);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    /** An INVITE_MEET_MEMBERS request: people by e-mail, user id or unique id; phones and teams too. */
    @Override
    public void inviteMembers(Binder3 binder, String message, InviteesVO invitees, final BaseApi.Callback<Void> callback) {
        Request req = new Request("INVITE_MEET_MEMBERS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getBinderId());
        // All five lists are added as given, including null or empty ones. The message is added
        // only when it is not empty.
        req.addDataItem("emails", invitees.getEmails());
        req.addDataItem("user_ids", invitees.getUserIds());
        req.addDataItem("unique_ids", invitees.getUniqueIds());
        req.addDataItem("phones", invitees.getPhones());
        req.addDataItem("team_ids", invitees.getTeamIds());
        if (!TextUtils.isEmpty(message)) {
            req.addDataItem("message", message);
        }
        SdkProvider.getSdk().sendRequest(req, new BinderSdk.ResponseHandler() {
            @Override
            public void onResponse(ResponseStatus response, String requestId) {
                if (cleanedUp || callback == null) {
                    return;
                }
                if (response.isSuccess()) {
                    callback.onCompleted(null);
                } else {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    /**
     * Tells the server that the meet of the key starts (START_MEET) or ends (END_MEET); the server
     * keeps the meet's mark that it runs. A refusal is only logged: the user asked for the meet.
     */
    public void markMeetRunning(String meetKey, boolean running) {
        // No object id is set, so the meet is named only by its meet_key.
        Request req = new Request(running ? "START_MEET" : "END_MEET");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("meet_key", meetKey);
        SdkProvider.getSdk().sendRequest(req, new BinderSdk.ResponseHandler() {
            @Override
            public void onResponse(ResponseStatus response, String requestId) {
                // A success is ignored, and there is no callback to tell the caller the outcome.
                if (!response.isSuccess()) {
                    Log.w("BinderApi4Impl", "markMeetRunning: {} {}", response.getErrorCode(), response.getErrorMessage());
                }
            }
        });
    }

    /** Answers that arrive afterwards are dropped. */
    @Override
    public void cleanup() {
        // This only sets the flag. Requests already sent are not cancelled; their answers are
        // simply dropped when they arrive.
        cleanedUp = true;
    }
}
