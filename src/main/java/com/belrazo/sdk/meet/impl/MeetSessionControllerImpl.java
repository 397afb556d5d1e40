/*
 * A plain holder: one config object made with the controller and kept for its life, plus one slot
 * per hook, each null until the host sets it. Each setter replaces the previous value, so each
 * hook has at most one listener. Nothing here calls the hooks or synchronizes access.
 */
package com.belrazo.sdk.meet.impl;

import android.view.View;

import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;

/**
 * The host app's hooks into the live meet screen (registered under the session key as
 * "MeetSessionController"): each listener set here replaces the SDK's own handling, and the
 * config switches parts of the screen.
 */
public class MeetSessionControllerImpl {

    /** What the meet screen shows and does by itself. */
    public static class MeetSessionConfig {
        /**
         * Off by default, while chat and the minimize view start on.
         */
        private boolean autoShareHostLocation;
        private boolean chatEnabled = true;
        private boolean minimizeViewEnabled = true;

        public boolean isAutoShareHostLocation() {
            return autoShareHostLocation;
        }

        public void setAutoShareHostLocation(boolean enabled) {
            this.autoShareHostLocation = enabled;
        }

        public boolean isChatEnabled() {
            return chatEnabled;
        }

        /**
         * A plain field write that notifies no one; the screen sees the change only when it next
         * reads the flag.
         */
        public void setChatEnabled(boolean enabled) {
            this.chatEnabled = enabled;
        }

        public boolean isMinimizeViewEnabled() {
            return minimizeViewEnabled;
        }

        public void setMinimizeViewEnabled(boolean enabled) {
            this.minimizeViewEnabled = enabled;
        }
    }

    /**
     * This field is final and handed out by getMeetSessionConfig, so settings change through the
     * returned object; no setter can swap it.
     */
    private final MeetSessionConfig config = new MeetSessionConfig();
    /**
     * Each hook below stays null until its setter runs, and its getter returns that null as is.
     */
    private ActionListener<Void> inviteMemberActionListener;
    private ActionListener<Void> addSharingFilesActionListener;
    private ActionListener<Void> endOrLeaveMeetActionListener;
    private ActionListener<Void> switchToFloatingViewActionListener;
    /**
     * The data passed to this listener is an ApiCallback<Boolean>, through which the host hands a
     * Boolean answer back.
     */
    private ActionListener<ApiCallback<Boolean>> twoFAActionListener;
    /**
     * Typed ApiCallback<View>, so the created button arrives as a View result.
     */
    private ApiCallback<View> onAudioButtonCreatedCallback;
    private ApiCallback<View> onSpeakerButtonCreatedCallback;

    public MeetSessionConfig getMeetSessionConfig() {
        return config;
    }

    public ActionListener<Void> getInviteMemberActionListener() {
        return inviteMemberActionListener;
    }

    /**
     * Replaces any earlier listener; passing null clears it.
     */
    public void setInviteMemberActionListener(ActionListener<Void> listener) {
        this.inviteMemberActionListener = listener;
    }

    public ActionListener<Void> getAddSharingFilesActionListener() {
        return addSharingFilesActionListener;
    }

    public void setAddSharingFilesActionListener(ActionListener<Void> listener) {
        this.addSharingFilesActionListener = listener;
    }

    public ActionListener<Void> getEndOrLeaveMeetActionListener() {
        return endOrLeaveMeetActionListener;
    }

    public void setEndOrLeaveMeetActionListener(ActionListener<Void> listener) {
        this.endOrLeaveMeetActionListener = listener;
    }

    public ActionListener<Void> getSwitchToFloatingViewActionListener() {
        return switchToFloatingViewActionListener;
    }

    public void setSwitchToFloatingViewActionListener(ActionListener<Void> listener) {
        this.switchToFloatingViewActionListener = listener;
    }

    /** Asks the host app for two-factor authentication before files are added. */
    public ActionListener<ApiCallback<Boolean>> get2FAActionListener() {
        return twoFAActionListener;
    }

    public void set2FAActionListener(ActionListener<ApiCallback<Boolean>> listener) {
        this.twoFAActionListener = listener;
    }

    /** Hands the audio button to the host app, which then keeps it up to date. */
    public ApiCallback<View> getOnAudioButtonCreatedCallback() {
        return onAudioButtonCreatedCallback;
    }

    /**
     * Replaces any earlier audio callback; null clears it.
     */
    public void setOnAudioButtonCreatedCallback(ApiCallback<View> callback) {
        this.onAudioButtonCreatedCallback = callback;
    }

    public ApiCallback<View> getOnSpeakerButtonCreatedCallback() {
        return onSpeakerButtonCreatedCallback;
    }

    public void setOnSpeakerButtonCreatedCallback(ApiCallback<View> callback) {
        this.onSpeakerButtonCreatedCallback = callback;
    }
}
