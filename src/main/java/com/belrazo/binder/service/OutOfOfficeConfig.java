package com.belrazo.binder.service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's out-of-office settings.
 */
public class OutOfOfficeConfig {

    /** The text shown while a user is out of office, stored as JSON {"message": …}. */
    public static class OutOfOfficeMessage {

        private final String message;

        public OutOfOfficeMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        /** Null for empty text; text that isn't JSON is taken as the message itself. */
        public static OutOfOfficeMessage parse(String json) {
            if (json == null || json.isEmpty()) {
                return null;
            }
            try {
                return new OutOfOfficeMessage(new JSONObject(json).optString("message", null));
            } catch (JSONException e) {
                return new OutOfOfficeMessage(json);
            }
        }
    }

    /**
     * A user's presence: status 100 available, 200 busy, 300 invisible, 400 out of office (from
     * startTime to endTime, epoch milliseconds), with an optional message.
     */
    @org.parceler.Parcel
    public static class PresenceInfo {
        public int status;
        public String message;
        public String customStatus;
        public boolean hasCustomMessage;
        /** The index of a preset message, or -1 for none. */
        public int messageIndex = -1;
        public long startTime;
        public long endTime;
        /** The end of the out-of-office time while it is on, or 0 when it has no end. */
        public long untilTime;

        /** Out of office is on. */
        public boolean isOn() {
            return status == 400;
        }

        @Override
        public String toString() {
            return "PresenceInfo{status=" + status + ", message=" + message + ", customStatus=" + customStatus
                    + ", messageIndex=" + messageIndex + ", startTime=" + startTime + ", endTime=" + endTime
                    + ", untilTime=" + untilTime + "}";
        }
    }

    /** A user's presence as pushed for contacts. */
    public static class UserPresence {
        public String userId;
        public PresenceInfo presence;
    }
}
