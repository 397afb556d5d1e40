/*
 * Models an item whose values come from the inherited property lookups by key. An offline mode
 * instead keeps the media path, media duration, timestamps and media flag in local fields that
 * only the setters fill. While offline mode is off, each of those getters re-reads its property
 * into the field, and the setters throw UnsupportedOperationException. Actor and page are built
 * from id properties and cached until the id changes, and uploadMedia starts a property request
 * that mediaKey limits to one at a time.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.core.PropertyUploadCallback;
import com.belrazo.isdk.protocol.ResponseStatus;
import org.apache.commons.lang3.StringUtils;

import java.util.UUID;

public class BinderItem extends Attachment3 {

    /**
     * Picks the source for the dual-mode getters: false reads properties, true returns fields set
     * locally.
     */
    private boolean offlineMode;

    private BinderMember actor;

    private String mediaPath;

    private long mediaDuration;

    private long updatedTime;

    private long createdTime;

    private Attachment page;

    private boolean hasMedia;

    private String mediaKey;

    public void setHasMedia(boolean hasMedia) {
        if (!offlineMode) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.hasMedia = hasMedia;
    }

    public BinderItem(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    public BinderItem() {
        this(false);
    }

    /**
     * Switching to offline mode keeps whatever the fields last cached from online reads, so
     * getters return those values until setters change them.
     */
    public void setOfflineMode(boolean offlineMode) {
        if (this.offlineMode != offlineMode) {
            this.offlineMode = offlineMode;
        }
    }

    public void setUpdatedTime(long updatedTime) {
        if (!offlineMode) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.updatedTime = updatedTime;
    }

    public void setCreatedTime(long createdTime) {
        if (!offlineMode) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        this.createdTime = createdTime;
    }

    /**
     * Returns the duration in milliseconds, rounded up to a whole second.
     */
    public long getMediaDuration() {
        if (!offlineMode) {
            mediaDuration = super.getLongProperty("media_duration");
        }
        // The cast to double avoids integer division; 1500 gives ceil(1.5)*1000 = 2000, while 3000
        // stays 3000 and rounding a rounded value again changes nothing.
        mediaDuration = (long) (Math.ceil((double) mediaDuration / 1000) * 1000);
        return mediaDuration;
    }

    public long getCreatedTime() {
        if (!offlineMode) {
            createdTime = super.getLongProperty("created_time");
        }
        return createdTime;
    }

    public long getUpdatedTime() {
        if (!offlineMode) {
            updatedTime = super.getLongProperty("updated_time");
        }
        return updatedTime;
    }

    public BinderMember getActor() {
        String actorId = getStringProperty("actor");
        if (StringUtils.isNotEmpty(actorId)) {
            // The cached member is reused only while its id matches the actor property; a new id
            // builds a fresh member bound to this item's objectId.
            if (actor == null || !StringUtils.equals(actor.getId(), actorId)) {
                actor = new BinderMember();
                actor.setId(actorId);
                actor.setObjectId(objectId);
            }
        } else {
            // An empty actor id yields a new blank member on each call, so this method never
            // returns null.
            actor = new BinderMember();
        }
        return actor;
    }

    public String getMediaPath() {
        if (!offlineMode) {
            mediaPath = getStringProperty("media_path");
        }
        return mediaPath;
    }

    public void setMediaPath(String path) {
        if (!offlineMode) {
            throw new UnsupportedOperationException("The operation is only supported in offline mode.");
        }
        mediaPath = path;
    }

    public Attachment getPage() {
        String pageId = getStringProperty("page");
        if (StringUtils.isNotEmpty(pageId)) {
            // Same caching rule as getActor: the page is rebuilt only when the page id differs
            // from the cached one.
            if (page == null || !StringUtils.equals(page.getId(), pageId)) {
                page = new Attachment();
                page.setId(pageId);
                page.setObjectId(objectId);
            }
        } else {
            // An empty page id gives a new blank attachment each call rather than null.
            page = new Attachment();
        }
        return page;
    }

    public String getRichText() {
        return super.getStringProperty("rich_text");
    }

    public String getText() {
        return super.getStringProperty("text");
    }

    public boolean hasMedia() {
        if (!offlineMode) {
            hasMedia = super.getBooleanProperty("has_media");
        }
        return hasMedia;
    }

    public boolean isDeleted() {
        return super.getBooleanProperty("is_deleted");
    }

    public boolean isModified() {
        return super.getBooleanProperty("is_modified");
    }

    public void uploadMedia(EntityListener listener) {
        // Only one request at a time; the key is cleared once the response completes
        if (StringUtils.isEmpty(mediaKey)) {
            mediaKey = UUID.randomUUID().toString();
            // The random key marks the pending request; while it is set, further calls return
            // without sending anything.
            super.requestProperty("media_path", mediaKey, new PropertyUploadCallback("media_path", listener) {
                @Override
                public void onResponse(ResponseStatus status, String result) {
                    // The base callback handles the response for the listener first; a status that
                    // is not completed leaves mediaKey set, so later calls stay ignored.
                    super.onResponse(status, result);
                    if (status.isCompleted()) {
                        mediaKey = null;
                    }
                }
            });
        }
    }

    public boolean hasRecording() {
        // A zero or negative recording size counts as no recording.
        return getRecordingSize() > 0;
    }

    public long getRecordingSize() {
        return getLongProperty("recording_size");
    }
}
