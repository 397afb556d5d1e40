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
}
