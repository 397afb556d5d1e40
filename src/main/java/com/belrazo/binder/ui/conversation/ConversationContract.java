/*
 * Lists what the conversation screen asks of its presenter: opening files, inviting members,
 * joining or starting meets, fetching an entity and creating or uploading images, video,
 * locations, whiteboards and documents in a binder. The on methods take an AppEvent for each kind
 * of app event the screen reacts to, from entity and title changes to calls, meets and finished
 * uploads.
 */
package com.belrazo.binder.ui.conversation;

import android.content.Context;

import com.belrazo.binder.base.event.AppEvent;
import com.belrazo.binder.media.MediaPickTask.PickedImage;
import com.belrazo.binder.media.MediaPickTask.VideoInfo;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.List;

/**
 * What the binder (conversation) screen asks of its presenter, and the app events it reacts to.
 */
public interface ConversationContract {

    /**
     * Returns a boolean to the screen for the given binder; what true means is left to the
     * implementation.
     */
    boolean openMoreFiles(Context context, Binder entity);

    void inviteMembers(InviteesVO model);

    void joinMeet(UserBinder binder);

    void startScheduledMeet(UserBinder binder);

    /**
     * Takes both an entity id and a sequence number, so an implementation can locate one revision
     * of that entity.
     */
    void fetchEntity(String id, long sequence);

    void createImageFile(PickedImage pickedImg, Binder entity);

    void createImages(List<PickedImage> groupItemModels, Binder entity);

    void createLocationFile(PickedImage pickedImg, Binder entity, String path);

    void createVideoFile(VideoInfo info, Binder entity);

    /**
     * Width and height give the new whiteboard's size, and name its title.
     */
    void createWhiteboard(Binder entity, int width, int height, String name);

    void uploadDocument(Binder entity, String path, String fileName);

    void uploadFileWithName(Binder entity, String localPath, String newName);

    void onEntityUpdated(AppEvent event);

    void onBinderTitleChanged(AppEvent event);

    void onMeetUpdated(AppEvent event);

    void onMeetStatusChanged(AppEvent event);

    void onCallEnded(AppEvent event);

    void onCallStarted(AppEvent event);

    void onItemAdded(AppEvent event);

    void onCallRequested(AppEvent event);

    void onFilesUploaded(AppEvent event);
}
