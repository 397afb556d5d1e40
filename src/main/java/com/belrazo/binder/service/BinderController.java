package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.Attachment3;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.entity.Owner;
import com.belrazo.binder.model.entity.Permissions;

import java.util.List;

import org.json.JSONObject;

/**
 * Asynchronous operations report through BaseApi.Callback, while state getters return values
 * directly.
 */
public interface BinderController {

    /**
     * Sync lifecycle notifications. addListener and removeListener are the matching pair for
     * registering them.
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

    /**
     * Each tag change carries the affected Tag, whose key, value and sequence are read from its
     * stored properties.
     */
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

    void setEntity(Binder2 binder);

    void connect();

    void createItem(String str, String str2, String str3, String str4, String str5, BaseApi.Callback<Void> callback);

    void deleteItem(String str, String str2, String str3, BaseApi.Callback<Void> callback);

    void createTag(String tagKey, String tagValue, BaseApi.Callback<Void> callback);

    int countPending(BaseApi.Callback<Void> callback);

    int countUnread(BaseApi.Callback<Void> callback);

    void fetchDescription(BaseApi.Callback<String> callback);

    void fetchEntity(String str, BaseApi.Callback<Binder2> callback);

    void fetchItem(String str, BaseApi.Callback<Binder2> callback);

    void fetchOrgName(BaseApi.Callback<String> callback);

    void fetchOwner(String str, BaseApi.Callback<Owner> callback);

    void fetchSubtitle(String str, BaseApi.Callback<String> callback);

    void flush(BaseApi.Callback<Void> callback);

    Binder3 getCurrentBinder();

    OrgUser getBinderInfo();

    OrgUser getCurrentUser();

    String getCreator();

    String getDescription();

    String getLocale();

    void getTagName(String str, BaseApi.Callback<String> callback);

    String getTitle();

    Permissions getPermissions();

    String getOrgId();

    /** The user's org as last loaded. */
    Owner getOrgInfo();

    /** Whether the user is signed in as a member of an org. */
    boolean isOrgSession();

    List<Tag> getTags();

    String getOwnerName();

    void changePassword(String oldPassword, String newPassword, BaseApi.Callback<Void> callback);

    boolean isArchived();

    boolean isLocked();

    boolean isReady();

    boolean isSyncing();

    void verifyPassword(String password, BaseApi.Callback<Void> callback);

    void requestEmailVerification(BaseApi.Callback<Void> callback);

    void moveItem(String str, String str2, String str3, BaseApi.Callback<Void> callback);

    void addObserver(BaseApi.Callback<Void> callback);

    void release();

    void removeListener(SyncListener syncListener);

    void downloadUserSignature(Attachment3.EntityListener listener);

    void removeTagListener(TagListener tagListener);

    void removeUpgradeListener(UpgradeListener upgradeListener);

    void updateInitials(String initials, String initialsText, BaseApi.Callback<Void> callback);

    void updateUserSignature(String filePath, BaseApi.Callback<Void> callback);

    void setName(String str);

    void setOwner(String str, BaseApi.Callback<Void> callback);

    void setTimeZone(String timezoneId, BaseApi.Callback<Void> callback);

    JSONObject toJson();

    void updateTag(Tag tag, String str, BaseApi.Callback<Void> callback);
}
