/*
 * Declares what the live meet screen asks of its presenter, grouped as roster and lock state,
 * audio, video, sharing, recording, chat and the meet's end. MeetPresenterImpl carries each call
 * out against the meet engine and MeetSessionManager, and pushes the results back to its attached
 * MeetView.
 */
package com.belrazo.binder.ui.meet;

import android.media.projection.MediaProjection;

import com.belrazo.binder.core.mvp.BasePresenter;
import com.belrazo.binder.core.share.ShareContent;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderResourceSet;
import com.belrazo.binder.model.entity.RoomUser;
import com.belrazo.meetsdk.MeetCallback;
import com.belrazo.meetsdk.recording.RecordingProvider;

import java.util.List;

/**
 * What the live meet screen asks of its presenter: the meet's state, audio, video, sharing,
 * recording and the meet's end.
 */
public interface MeetPresenter extends BasePresenter {

    void resume();

    boolean isHost();

    RoomUser getMyRoster();

    boolean isMeetLocked();

    void lockMeet();

    void unlockMeet();

    boolean isAudioEnabled();

    boolean isAudioJoined();

    /**
     * In MeetPresenterImpl, a true muted joins the audio first and then mutes the current user, so
     * the user enters the audio silent.
     */
    void joinVoip(boolean muted);

    void muteSelf();

    void unmuteSelf();

    void muteAll();

    void leaveAudio();

    boolean isVideoEnabled();

    void startVideo(int cameraId);

    void stopVideo();

    boolean isFileSharing();

    boolean isScreenSharing();

    boolean isSharingByMe();

    void startScreenSharing(MediaProjection projection);

    /**
     * In MeetPresenterImpl the callback may be null; when given, it hears onCompleted with a null
     * result right after the share is stopped.
     */
    void stopScreenSharing(MeetCallback<Void> callback);

    void startFileSharing(String name, String path);

    void startFilesSharing(String name, List<BinderFile> files);

    void startBoardSharing(String boardId);

    void startWhiteboardSharing(String name);

    void startWebLinkSharing(String name, String url);

    void startClipSharing(ShareContent.Clip clip, String name);

    void startItemSharing(ShareContent.Item item);

    void startBinderItemSharing(BinderResource resource, BinderResourceSet resourceSet);

    void stopFileSharing(MeetCallback<Void> callback);

    void stopSharing(boolean screen);

    void notifyShareFileAdded();

    boolean isRecording();

    RecordingProvider.State getRecordingState();

    /**
     * In MeetPresenterImpl, a PAUSED recording is set to RESUMED; any other state is set to
     * STARTED.
     */
    void startOrResumeRecording();

    void stopRecording();

    void markChatRead();

    void endOrLeaveMeet();
}
