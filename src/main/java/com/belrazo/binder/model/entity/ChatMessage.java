package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A ChatMessage object of the local store (object id and item id).
 */
public class ChatMessage extends Attachment3 {

    /** The message's kind: e.g. 102 a comment, 606 the flow was deleted. */
    public int getType() {
        return getIntProperty("type");
    }

    /** Only the sender edits a message. */
    public boolean isEditable() {
        String creator = getStringProperty("creator");
        return creator != null && creator.equals(com.belrazo.binder.core.SdkProvider.getBinderSdk().getUserId());
    }

    // --- Accessors the chat screen reads (a feed of a binder: object id the binder, id the feed) ---

    /** The feed type of a text message. */
    public static final int FEED_TYPE_TEXT = 1;

    /** The feed type of a message carrying a file. */
    public static final int FEED_TYPE_FILE = 5;

    /**
     * The feed's kind: text messages (type CHAT or COMMENT) are FEED_TYPE_TEXT, a file added
     * (FILE_CREATED) FEED_TYPE_FILE, else "feed_type".
     */
    public int getFeedType() {
        String type = getStringProperty("type");
        if ("CHAT".equals(type) || "COMMENT".equals(type)) {
            return FEED_TYPE_TEXT;
        }
        if ("FILE_CREATED".equals(type)) {
            return FEED_TYPE_FILE;
        }
        return getIntProperty("feed_type");
    }

    public int getSubType() {
        return getIntProperty("sub_type");
    }

    public String getText() {
        return getStringProperty("text");
    }

    public long getCreatedTime() {
        return getLongProperty("created_time");
    }

    public long getSequence() {
        return getLongProperty("sequence");
    }

    public String getBinderId() {
        return objectId;
    }

    public void setItemId(String itemId) {
        this.id = itemId;
    }

    public String getThreadId() {
        String thread = getStringProperty("thread_id");
        return thread != null ? thread : id;
    }

    /** The member who sent the feed (its actor). */
    public BinderMember getSender() {
        String actor = getStringProperty("actor");
        return actor == null ? null : item(new BinderMember(), actor);
    }

    public BinderMember getCreator() {
        return getSender();
    }

    public BinderMember getOwner() {
        return getSender();
    }

    public boolean isSentBy(String userId) {
        return userId != null && userId.equals(getStringProperty("actor"));
    }

    public boolean isFromMe() {
        return isSentBy(com.belrazo.binder.core.SdkProvider.getBinderSdk().getUserId());
    }

    public boolean isFavorite() {
        return getBooleanProperty("is_favorite");
    }

    public boolean isPrivate() {
        return getBooleanProperty("is_private");
    }

    public boolean isExpired() {
        long expiry = getLongProperty("expire_time");
        return expiry > 0 && expiry < System.currentTimeMillis();
    }

    public boolean isUploading() {
        return getBooleanProperty("is_uploading");
    }

    public long getTransferProgress() {
        return getLongProperty("transfer_progress");
    }

    public String getRecordingUri() {
        return getStringProperty("recording_uri");
    }

    /** The binder the feed belongs to. */
    public Binder2 getBinder() {
        Binder2 binder = new Binder2();
        binder.setObjectId(objectId);
        return binder;
    }

    /** The feed's item as a text item (its text and rich text). */
    public BinderItem getTextItem() {
        return item(new BinderItem(), id);
    }

    public BinderItem getMeetInfo() {
        return ref(new BinderItem(), "meet_item");
    }

    public MessageParent getParent() {
        return ref(new MessageParent(), "parent");
    }

    public Binder3 getMeet() {
        String meetId = getStringProperty("meet_id");
        if (meetId == null) {
            return null;
        }
        Binder3 meet = new Binder3();
        meet.setObjectId(EntityStore.getCurrentObjectId());
        meet.setId(meetId);
        return meet;
    }

    public MeetInfo getMeetDetail() {
        return ref(new MeetInfo(), "meet_item");
    }

    public Binder4 getTodo() {
        return ref(new Binder4(), "todo");
    }

    public BinderItem getTodoReply() {
        return ref(new BinderItem(), "todo_comment");
    }

    public BinderItem getFlowReply() {
        return ref(new BinderItem(), "flow_comment");
    }

    public Document getDocument() {
        return ref(new Document(), "document");
    }

    public SignatureFile getSignatureFile() {
        return ref(new SignatureFile(), "signature_file");
    }

    public BinderItem2 getReference() {
        return ref(new BinderItem2(), "reference");
    }

    public BinderItem2 getContact() {
        return ref(new BinderItem2(), "contact");
    }

    public BinderItem2 getFile() {
        return ref(new BinderItem2(), "file");
    }

    public Attachment getPreviewPage() {
        return ref(new Attachment(), "preview_page");
    }

    public PageReference getPageReference() {
        return ref(new PageReference(), "page_reference");
    }

    public BinderItem2 getPageGroup() {
        return ref(new BinderItem2(), "page_group");
    }

    public FeedResource getResource() {
        return ref(new FeedResource(), "resource");
    }

    public List<FeedResource> getResources() {
        List<FeedResource> list = new ArrayList<>();
        for (String itemId : ids("resources")) {
            list.add(item(new FeedResource(), itemId));
        }
        return list;
    }

    /** The files the feed carries, as the kind of item the caller works with. */
    @SuppressWarnings("unchecked")
    public <T extends BinderItem2> List<T> getFiles() {
        List<T> list = new ArrayList<>();
        for (String itemId : ids("files")) {
            list.add((T) item(new BinderFile(), itemId));
        }
        return list;
    }

    public boolean hasFiles() {
        return !ids("files").isEmpty();
    }

    public List<BinderItem2> getShareFiles() {
        return getFiles();
    }

    public List<Attachment> getPages() {
        List<Attachment> list = new ArrayList<>();
        for (String itemId : ids("pages")) {
            list.add(item(new Attachment(), itemId));
        }
        return list;
    }

    /** The feed's media attachments ("attachments"). */
    public Attachments getAttachments() {
        return attachments("attachments");
    }

    public Attachments getAttachmentContainer() {
        return getAttachments();
    }

    /** The items the feed links to ("linked_items"). */
    public Attachments getLinkedContainer() {
        return attachments("linked_items");
    }

    private Attachments attachments(String property) {
        Attachments list = new Attachments();
        for (String itemId : ids(property)) {
            list.add(item(new Attachment(), itemId));
        }
        return list;
    }

    /** An entity of this feed's binder with that item id. */
    private <T extends BaseEntity> T item(T entity, String itemId) {
        entity.setObjectId(objectId);
        entity.setId(itemId);
        return entity;
    }

    /** The entity a property names by item id, or null when it names none. */
    private <T extends BaseEntity> T ref(T entity, String property) {
        String itemId = getStringProperty(property);
        return itemId == null || itemId.isEmpty() ? null : item(entity, itemId);
    }

    private List<String> ids(String property) {
        List<String> list = getListProperty(property);
        // A file added to the binder names its one file under "file".
        if (list == null && "files".equals(property) && getStringProperty("file") != null) {
            list = java.util.Collections.singletonList(getStringProperty("file"));
        }
        return list == null ? new ArrayList<String>() : list;
    }
}
