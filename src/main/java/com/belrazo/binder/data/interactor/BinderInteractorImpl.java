/*
 * Implements the binder interactor by sending requests through the Requests helper.
 * fetchBinderEntity records the binder id and loads that binder, and the later member, member-info
 * and settings calls work on the id it stored, so it must run first. Listeners sit in a
 * copy-on-write list, so response handlers can walk it while other code adds or clears listeners.
 * Member and flow-binder lists are built from the ids that a list response names. Each entity is
 * keyed by its owner id and its item id. fetchSettings and loadBinder answer at once, with no
 * request.
 */
package com.belrazo.binder.data.interactor;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.FlowBinder;
import com.belrazo.binder.model.entity.MessageParent;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.MemberInfo;
import com.belrazo.isdk.BinderSdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.ResponseStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One binder of the user: RETRIEVE_USER_BINDER loads it, RETRIEVE_LIST "binder_members" its
 * members, "user_binders" the user's binders (each of which may hold flows).
 */
public class BinderInteractorImpl implements BinderInteractor {

    /**
     * A handler walking this list sees a stable snapshot even if addListener or cleanup runs
     * meanwhile. Duplicates are kept, so a listener added twice hears each event twice.
     */
    private final List<BinderListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Set by fetchBinderEntity and read by every other binder fetch. It stays null until then.
     */
    private String binderId;

    @Override
    public void addListener(BinderListener listener) {
        listeners.add(listener);
    }

    @Override
    public void fetchBinderEntity(String binderId, final Callback<Void> callback) {
        // Stored before sending, so member calls made while the load is pending already use the
        // new id.
        this.binderId = binderId;
        // Each listener hears LOADING before the request goes out.
        for (BinderListener l : listeners) {
            l.onBinderStateChanged(BinderState.LOADING);
        }
        Request req = Requests.newRequest("RETRIEVE_USER_BINDER", Requests.sdk().getUserId(), binderId);
        Requests.send(req, new BinderSdk.ResponseHandler() {
            @Override
            public void onResponse(ResponseStatus status, String requestId) {
                for (BinderListener l : listeners) {
                    // For each listener the state comes first. On success that same listener then
                    // hears onFlowRefreshed(true) and then onBinderUpToDate, before the next
                    // listener is told anything. On failure only FAILED is sent.
                    l.onBinderStateChanged(status.isSuccess() ? BinderState.UP_TO_DATE : BinderState.FAILED);
                    if (status.isSuccess()) {
                        l.onFlowRefreshed(true);
                        l.onBinderUpToDate();
                    }
                }
                // The callback runs after all listeners have been told. On success a null callback
                // is skipped; on failure the status and the callback go to Requests.fail.
                if (status.isSuccess()) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    Requests.fail(status, callback);
                }
            }
        });
    }

    @Override
    public void fetchBinderMembers(final Callback<List<BinderMember>> callback) {
        Requests.send(Requests.listRequest("binder_members", binderId, null), new BinderSdk.ResponseHandler() {
            @Override
            public void onResponse(ResponseStatus status, String requestId) {
                if (!status.isSuccess()) {
                    Requests.fail(status, callback);
                    return;
                }
                callback.onCompleted(members(status));
            }
        });
    }

    /**
     * Shared by fetchBinderMembers and fetchMemberInfos. It makes one BinderMember per id in the
     * "binder_members" part of the response, in response order, with the current binderId field as
     * the object id. A fetchBinderEntity for another binder that runs between send and response
     * therefore changes that object id.
     */
    private List<BinderMember> members(ResponseStatus status) {
        List<BinderMember> members = new ArrayList<>();
        for (String id : Requests.ids(status, "binder_members")) {
            BinderMember member = new BinderMember();
            member.setObjectId(binderId);
            member.setId(id);
            members.add(member);
        }
        return members;
    }

    @Override
    public void fetchMemberInfos(final Callback<List<MemberInfo>> callback) {
        Requests.send(Requests.listRequest("binder_members", binderId, null), new BinderSdk.ResponseHandler() {
            @Override
            public void onResponse(ResponseStatus status, String requestId) {
                if (!status.isSuccess()) {
                    Requests.fail(status, callback);
                    return;
                }
                List<MemberInfo> infos = new ArrayList<>();
                for (BinderMember member : members(status)) {
                    // Each info pairs the keyed member with the member's own "read_time" long
                    // property.
                    infos.add(new MemberInfo(member, member.getLongProperty("read_time")));
                }
                callback.onCompleted(infos);
            }
        });
    }

    /**
     * The binder's settings the store has from loading it: has_board_owner_delegate.
     */
    @Override
    public void fetchSettings(Callback<Map<String, Object>> callback) {
        // No request is sent. The map is filled from the UserBinder entry keyed by user id and
        // binder id, so it holds only what earlier loads put there. An empty map means the setting
        // is absent.
        Map<String, Object> settings = new HashMap<>();
        UserBinder entry = new UserBinder();
        entry.setObjectId(Requests.sdk().getUserId());
        entry.setId(binderId);
        // Checked as a string first, so an absent key leaves it out of the map instead of adding a
        // boolean.
        if (entry.getStringProperty("has_board_owner_delegate") != null) {
            settings.put("has_board_owner_delegate", entry.getBooleanProperty("has_board_owner_delegate"));
        }
        callback.onCompleted(settings);
    }

    @Override
    public void fetchFlowBinders(final Callback<List<FlowBinder>> callback) {
        // Flow binders are listed under the user, not under the stored binder, so this call does
        // not need fetchBinderEntity first.
        final String me = Requests.sdk().getUserId();
        Requests.send(Requests.listRequest("user_binders", me, null), new BinderSdk.ResponseHandler() {
            @Override
            public void onResponse(ResponseStatus status, String requestId) {
                if (!status.isSuccess()) {
                    Requests.fail(status, callback);
                    return;
                }
                List<FlowBinder> binders = new ArrayList<>();
                for (String id : Requests.ids(status, "user_binders")) {
                    FlowBinder binder = new FlowBinder();
                    // The owner is the user id, matching the object of the list request, and the
                    // item id is the binder's id.
                    binder.setObjectId(me);
                    binder.setId(id);
                    binders.add(binder);
                }
                callback.onCompleted(binders);
            }
        });
    }

    @Override
    public void loadBinder(FlowBinder binder, Callback<MessageParent> callback) {
        // Answers at once. The parent carries only the flow binder's id, as its source binder id,
        // which FlowInteractorImpl reads as the binder of every flow request.
        MessageParent parent = new MessageParent();
        parent.setSourceBinderId(binder.getId());
        callback.onCompleted(parent);
    }

    @Override
    public void cleanup() {
        // Requests already in flight still complete and still reach their callbacks; only the
        // listeners are gone.
        listeners.clear();
    }
}
