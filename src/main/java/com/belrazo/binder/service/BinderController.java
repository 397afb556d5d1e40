/*
 * Declares the session-level contract for the signed-in user. It lets callers register listeners
 * for sync, tag and upgrade events, read user, org and permission state, and start account, tag
 * and meet-room operations. Methods that take a BaseApi.Callback report their outcome through it
 * rather than by a return value. The plain getters answer from state held by the implementation.
 * The listener interfaces are nested here so that callers implement them against this type.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.Attachment3;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.entity.Owner;
import com.belrazo.binder.model.entity.Permissions;

import java.util.List;

import org.json.JSONObject;

public interface BinderController {

    /**
     * Callbacks for sync progress and session state. The interface fixes only the event names, not
     * the order in which an implementation fires them.
     */
    public interface SyncListener {
        void onClosed();

        void onItemAdded(Binder2 binder);

        void onReady();

        void onRefresh();

        void onSyncError();

        void onSyncFinished();

        void onSyncStarted();
    }

    public interface TagListener {
        void onTagAdded(Tag tag);

        void onTagRemoved(Tag tag);

        void onTagUpdated(Tag tag);
    }

    public enum UpgradeState {
        NONE,
        UPGRADING,
        UPGRADE_COMPLETED
    }

    public interface UpgradeListener {
        void onUpgrade(Permissions permissions);
    }

    /**
     * Every add method for listeners has a matching remove method further down.
     */
    void addListener(SyncListener syncListener);

    void downloadUserInitials(Attachment3.EntityListener listener);

    void addTagListener(TagListener tagListener);

    void addUpgradeListener(UpgradeListener upgradeListener);

    void notifyItemAdded(Binder2 binder);

    void connect();

    /**
     * Overloaded with the next method: this form also takes a title and an extension, and the
     * shorter form leaves both out.
     */
    void updateUserInfo(String firstName, String lastName, String title, String phoneNumber,
            String extension, BaseApi.Callback<Void> callback);

    void updateUserInfo(String firstName, String lastName, String phoneNumber,
            BaseApi.Callback<Void> callback);

    /**
     * Creates a tag from a raw key and value, whereas updateTag below takes an existing Tag and
     * only a new value.
     */
    void createTag(String tagKey, String tagValue, BaseApi.Callback<Void> callback);

    int logoutWithNotification(BaseApi.Callback<Void> callback);

    int logout(BaseApi.Callback<Void> callback);

    void getAnonymousUser(BaseApi.Callback<String> callback);

    void checkIsMeetRoom(String meetId, BaseApi.Callback<Binder2> callback);

    void subscribeMeetRoom(String meetKey, BaseApi.Callback<Binder2> callback);

    void createQRToken(BaseApi.Callback<String> callback);

    void fetchOwner(String key, BaseApi.Callback<Owner> callback);

    void getOrgResource(String type, BaseApi.Callback<String> callback);

    void clearUserInitials(BaseApi.Callback<Void> callback);

    Binder3 getPersonalRoom();

    OrgUser getBinderInfo();

    OrgUser getCurrentUser();

    String getCreator();

    String getMeetUrl();

    String getLocale();

    void readAppResource(String url, BaseApi.Callback<String> callback);

    String getOrgName();

    Permissions getPermissions();

    String getOrgId();

    /** The user's org as last loaded. */
    Owner getOrgInfo();

    /** Whether the user is signed in as a member of an org. */
    boolean isOrgSession();

    List<Tag> getTags();

    String getOwnerName();

    /**
     * Returns nothing, so the result of the change reaches the caller only through the callback.
     */
    void changePassword(String oldPassword, String newPassword, BaseApi.Callback<Void> callback);

    boolean isArchived();

    boolean isLocked();

    boolean isReady();

    boolean hasBoardOwnerDelegate();

    void verifyPassword(String password, BaseApi.Callback<Void> callback);

    void requestEmailVerification(BaseApi.Callback<Void> callback);

    void updateUserProfilePicture(String s100_x, String s200_x, String s300_x,
            BaseApi.Callback<Void> callback);

    void clearUserSignature(BaseApi.Callback<Void> callback);

    /**
     * Takes no callback and returns nothing, so the caller is not told the result of any teardown.
     */
    void release();

    void removeListener(SyncListener syncListener);

    void downloadUserSignature(Attachment3.EntityListener listener);

    void removeTagListener(TagListener tagListener);

    void removeUpgradeListener(UpgradeListener upgradeListener);

    void updateInitials(String initials, String initialsText, BaseApi.Callback<Void> callback);

    void updateUserSignature(String filePath, BaseApi.Callback<Void> callback);

    void unsubscribeMeetRoom(String meetKey);

    void updateInitialsText(String initialsText, BaseApi.Callback<Void> callback);

    void setTimeZone(String timezoneId, BaseApi.Callback<Void> callback);

    /**
     * Unlike getTags, which returns Tag entities, this returns org tags as a raw JSONObject.
     */
    JSONObject getOrgTags();

    /**
     * Names the tag to change by passing the Tag entity itself, with only the new value given as a
     * string.
     */
    void updateTag(Tag tag, String tagValue, BaseApi.Callback<Void> callback);
}
