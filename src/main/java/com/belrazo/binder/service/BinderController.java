package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.entity.Owner;
import com.belrazo.binder.model.entity.Permissions;
import com.belrazo.binder.model.entity.UserBinder;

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

        void onItemAdded(BinderObject binderObject);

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

    void addListener(SyncListener syncListener);

    /**
     * Every add method for listeners or observers has a matching remove method further down.
     */
    void addObserver(BaseEntity.EntityListener entityListener);

    void addTagListener(TagListener tagListener);

    void addUpgradeListener(UpgradeListener upgradeListener);

    void setBinderObject(BinderObject binderObject);

    void connect();

    void createItem(String str, String str2, String str3, String str4, String str5, BaseApi.Callback<Void> callback);

    void deleteItem(String str, String str2, String str3, BaseApi.Callback<Void> callback);

    void deleteTag(String str, String str2, BaseApi.Callback<Void> callback);

    int countPending(BaseApi.Callback<Void> callback);

    int countUnread(BaseApi.Callback<Void> callback);

    void fetchDescription(BaseApi.Callback<String> callback);

    void fetchEntity(String str, BaseApi.Callback<BinderObject> callback);

    void fetchItem(String str, BaseApi.Callback<BinderObject> callback);

    void fetchOrgName(BaseApi.Callback<String> callback);

    void fetchOwner(String str, BaseApi.Callback<Owner> callback);

    void fetchSubtitle(String str, BaseApi.Callback<String> callback);

    void flush(BaseApi.Callback<Void> callback);

    UserBinder getCurrentBinder();

    OrgUser getBinderInfo();

    String getCreator();

    String getDescription();

    String getLocale();

    void getTagName(String str, BaseApi.Callback<String> callback);

    String getTitle();

    Permissions getPermissions();

    String getOrgId();

    List<Tag> getTags();

    String getOwnerName();

    void inviteMember(String str, String str2, BaseApi.Callback<Void> callback);

    boolean isArchived();

    boolean isLocked();

    boolean isReady();

    boolean isSyncing();

    void leaveBinder(String str, BaseApi.Callback<Void> callback);

    void load(BaseApi.Callback<Void> callback);

    void moveItem(String str, String str2, String str3, BaseApi.Callback<Void> callback);

    void refresh(BaseApi.Callback<Void> callback);

    void release();

    void removeListener(SyncListener syncListener);

    void removeObserver(BaseEntity.EntityListener entityListener);

    void removeTagListener(TagListener tagListener);

    void removeUpgradeListener(UpgradeListener upgradeListener);

    void renameTag(String str, String str2, BaseApi.Callback<Void> callback);

    void setDescription(String str, BaseApi.Callback<Void> callback);

    void setName(String str);

    void setOwner(String str, BaseApi.Callback<Void> callback);

    void setTitle(String str, BaseApi.Callback<Void> callback);

    JSONObject toJson();

    void updateTag(Tag tag, String str, BaseApi.Callback<Void> callback);
}
