package com.belrazo.binder.features;

import com.belrazo.binder.c.m.FeatureFlags;
import com.belrazo.common.framework.R;

/**
 * What a live meet lets its users do, as the app's bool resources set it.
 */
public class MeetFeatures {

    /** The host may invite people into the meet. */
    public static boolean canHostInvite() {
        return FeatureFlags.getInstance().isEnabled(R.bool.meet_host_can_invite);
    }

    /** Participants may invite people too. */
    public static boolean canParticipantInvite() {
        return FeatureFlags.getInstance().isEnabled(R.bool.meet_participant_can_invite);
    }

    /** A recording may be saved into a binder. */
    public static boolean canSaveRecording() {
        return FeatureFlags.getInstance().isEnabled(R.bool.meet_can_save_recording);
    }

    /** Pages and files may be shared. */
    public static boolean canShareFiles() {
        return FeatureFlags.getInstance().isEnabled(R.bool.meet_can_share_files);
    }

    /** The screen may be shared. */
    public static boolean canShareScreen() {
        return FeatureFlags.getInstance().isEnabled(R.bool.meet_can_share_screen);
    }

    /** A participant muted by the host may unmute. */
    public static boolean canUnmuteSelf() {
        return FeatureFlags.getInstance().isEnabled(R.bool.meet_can_unmute_self);
    }

    /** The audio joins over VoIP as the meet opens. */
    public static boolean isAutoJoinVoip() {
        return FeatureFlags.getInstance().isEnabled(R.bool.meet_auto_join_voip);
    }

    /** Page sharing starts as the meet opens. */
    public static boolean isAutoSharePages() {
        return FeatureFlags.getInstance().isEnabled(R.bool.meet_auto_share_pages);
    }

    /** The video starts as the meet opens. */
    public static boolean isAutoStartVideo() {
        return FeatureFlags.getInstance().isEnabled(R.bool.meet_auto_start_video);
    }

    /** A whiteboard is shared as the meet opens. */
    public static boolean isAutoStartWhiteboard() {
        return FeatureFlags.getInstance().isEnabled(R.bool.meet_auto_start_whiteboard);
    }

    /** The meet id shows in the header. */
    public static boolean isCallIdShown() {
        return FeatureFlags.getInstance().isEnabled(R.bool.meet_show_call_id);
    }

    /** The meet link may be copied. */
    public static boolean isCopyLinkEnabled() {
        return FeatureFlags.getInstance().isEnabled(R.bool.meet_copy_link);
    }

    /** The audio may be joined by phone. */
    public static boolean isDialInEnabled() {
        return FeatureFlags.getInstance().isEnabled(R.bool.meet_dial_in);
    }

    /** The audio joins muted. */
    public static boolean isMutedOnJoin() {
        return FeatureFlags.getInstance().isEnabled(R.bool.meet_muted_on_join);
    }

    /** The participants may be listed. */
    public static boolean isParticipantListEnabled() {
        return FeatureFlags.getInstance().isEnabled(R.bool.meet_participant_list);
    }

    /** The peer's presence is shown. */
    public static boolean isPresenceEnabled() {
        return FeatureFlags.getInstance().isEnabled(R.bool.meet_presence);
    }

    /** The recording controls are hidden. */
    public static boolean isRecordingControlHidden() {
        return FeatureFlags.getInstance().isEnabled(R.bool.meet_recording_control_hidden);
    }

    /** The meet may be recorded. */
    public static boolean isRecordingEnabled() {
        return FeatureFlags.getInstance().isEnabled(R.bool.meet_recording);
    }

    /** The meet link may be sent by SMS. */
    public static boolean isSmsLinkEnabled() {
        return FeatureFlags.getInstance().isEnabled(R.bool.meet_sms_link);
    }

    /** Video may be sent. */
    public static boolean isVideoEnabled() {
        return FeatureFlags.getInstance().isEnabled(R.bool.meet_video);
    }

    /** The audio may be joined over the internet. */
    public static boolean isVoipEnabled() {
        return FeatureFlags.getInstance().isEnabled(R.bool.meet_voip);
    }
}
