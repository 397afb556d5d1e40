package com.belrazo.binder.ui.meet;

import com.belrazo.meetsdk.MeetCallback;
import com.belrazo.meetsdk.engine.MeetEngine;

import java.util.ArrayList;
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
     * org, phone number, or unique id per other org. Null lists are skipped.
     */
    public void inviteUsers(List<String> emails, List<String> userIds, List<String> uniqueIds,
            List<String> phoneNumbers, Map<String, List<String>> orgUniqueIds, String message,
            MeetCallback<Void> callback) {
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
    }

    private static void addAll(List<String> to, List<String> from) {
        if (from != null) {
            to.addAll(from);
        }
    }
}
