package com.belrazo.mepsdk.profile.presence;

import android.text.TextUtils;

import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.core.PresenceManager;
import com.belrazo.mepsdk.R;

/**
 * One choice of the presence pages: a preset (default) out-of-office message or one of the
 * user's own messages.
 */
public class PresenceSetting {

    private final int threshold;
    private final String title;
    private final String message;
    private final boolean isDefault;

    public PresenceSetting(int threshold, String title, String message, boolean isDefault) {
        this.threshold = threshold;
        this.title = title;
        this.message = message;
        this.isDefault = isDefault;
    }

    /**
     * The preset message at the index, or null for an index out of range.
     */
    public static String getMessage(int index) {
        String[] messages = AppEnvironment.getAppContext().getResources().getStringArray(R.array.mep_presence_messages);
        return index >= 0 && index < messages.length ? messages[index] : null;
    }

    public int getThreshold() {
        return threshold;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /** A preset, not one of the user's own messages. */
    public boolean isDefault() {
        return isDefault;
    }

    /** The user's stored message is this setting. */
    public boolean matches(PresenceManager.OooMessage m) {
        return threshold == m.getThreshold() && TextUtils.equals(title, m.getTitle())
                && TextUtils.equals(message, m.getContent());
    }
}
