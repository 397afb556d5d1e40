/*
 * Presents a binder's flow to a BinderFlowView. setupFlow and attachView turn a binder ID into a
 * UserBinder and build the comment, file and file-creator interactors around it, and attachView
 * also asks the binder interactor to fetch that binder with this presenter as its listener. When
 * the binder is reported up to date, onBinderUpToDate loads the settings tags. Until a connect has
 * succeeded, initFlowInteractor builds a flow interactor that connects, loads activities and
 * references, and shows the flow. Creation methods first resolve a unique file name against the
 * binder's page listing, then create the file and reference it in the flow through attachToPages,
 * and cleanup releases the interactors and unregisters from the event bus.
 */
package com.belrazo.binder.ui.flow;

import android.text.TextUtils;

import com.belrazo.binder.common.config.ConfigManager;
import com.belrazo.binder.common.event.Event;
import com.belrazo.binder.common.event.EventBus;
import com.belrazo.binder.common.media.MediaPicker.PickedImage;
import com.belrazo.binder.common.media.MediaPicker.VideoInfo;
import com.belrazo.binder.framework.mvp.Presenter;
import com.belrazo.binder.data.interactor.BinderFileInteractor;
import com.belrazo.binder.data.interactor.BinderFileInteractorImpl;
import com.belrazo.binder.data.interactor.BinderInteractor;
import com.belrazo.binder.data.interactor.BinderInteractor.BinderListener;
import com.belrazo.binder.data.interactor.BinderInteractorImpl;
import com.belrazo.binder.data.interactor.CommentInteractor;
import com.belrazo.binder.data.interactor.CommentInteractor.CommentListener;
import com.belrazo.binder.data.interactor.CommentInteractorImpl;
import com.belrazo.binder.data.interactor.DesktopFileImporter;
import com.belrazo.binder.data.interactor.DesktopFileImporterImpl;
import com.belrazo.binder.service.FileCreator;
import com.belrazo.binder.service.interactor.FileCreatorImpl;
import com.belrazo.binder.data.interactor.FlowInteractor;
import com.belrazo.binder.data.interactor.FlowInteractor.ActivityListener;
import com.belrazo.binder.data.interactor.FlowInteractor.FlowFileListener;
import com.belrazo.binder.data.interactor.FlowInteractor.FlowListener;
import com.belrazo.binder.data.interactor.FlowInteractor.FlowReferenceListener;
import com.belrazo.binder.data.interactor.FlowInteractorImpl;
import com.belrazo.binder.data.interactor.Interactor.Callback;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.BinderChild;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderRef;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.DesktopFiles;
import com.belrazo.binder.model.entity.DesktopFolder;
import com.belrazo.binder.model.entity.Document;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowAttachment;
import com.belrazo.binder.model.entity.FlowBinder;
import com.belrazo.binder.model.entity.FlowFile;
import com.belrazo.binder.model.entity.FlowItem;
import com.belrazo.binder.service.MemberInfo;
import com.belrazo.binder.model.entity.MessageParent;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.bbcode.BbCodeTags;
import com.belrazo.binder.ui.notification.BinderNotificationManager;
import com.belrazo.binder.ui.util.ItemOpener;
import com.belrazo.binder.ui.util.FeatureFlags;
import com.belrazo.binder.ui.util.FileSizeUtils;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.FileLimits;
import com.belrazo.binder.ui.util.MimeTypes;
import com.belrazo.binder.ui.util.MessageUtils;
import com.belrazo.common.framework.R;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.isdk.protocol.ResponseContent;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The type parameter K is the base object type, and its runtime class picks branches elsewhere: a
 * BinderRef supplies the binder ID in attachView, a BinderChild supplies the fallback ID in
 * updateNotification, and a FlowBinder starts the lookup in onFlowRefreshed. The presenter passes
 * itself as the listener to its flow, comment and binder interactors, so the listener methods
 * below are how their results come back.
 */
public abstract class BinderFlowPresenter<T extends BinderFlowView, K extends EntityBase> extends Presenter<T, MessageParent>
        implements FlowListener, BinderListener, CommentListener, ActivityListener, FlowFileListener, FlowReferenceListener {
    static final String LOG_TAG = "c";

    /**
     * Created by setupFlow and released by cleanup. attachView adds this presenter as its listener
     * and fetches the binder through it, and onBinderUpToDate and onFlowRefreshed issue settings,
     * member and flow-binder requests through it.
     */
    protected BinderInteractor activityInteractor;
    /**
     * Rebuilt by onFlowRefreshed as a new MessageParent carrying sourceBinder's ID and source
     * binder ID before initFlowInteractor runs. The flow interactor is initialised on it, and its
     * name, description and owner ID fill the arguments of the flow update requests.
     */
    protected MessageParent binder;
    /**
     * A UserBinder holding only the binder ID chosen by setupFlow or attachView. The file creator,
     * comment and file interactors are bound to it, and its binder ID is given to created files
     * and decides whether copyFiles copies at all.
     */
    protected UserBinder flowEntity;
    /**
     * The binder the flow belongs to, either given to setupFlow or loaded in onFlowRefreshed from
     * a matching FlowBinder; initFlowInteractor returns early while it is null.
     */
    protected MessageParent sourceBinder;
    /**
     * Set by setupFlow and attachView and cleared by cleanup. The creation callbacks check it
     * again after the asynchronous name lookup, so a cleanup in between drops the creation.
     */
    protected FileCreator fileImportInteractor;
    /**
     * Set through setBaseObject, and overwritten with binder's base object when the flow connects.
     */
    protected K baseObject;
    /**
     * Chosen by selectActivityById and consumed by editActivity, which clears it as soon as the
     * edit is dispatched.
     */
    protected ChatMessage selectedActivity;
    protected CommentInteractor commentInteractor;
    protected FlowInteractor flowInteractor;
    private BinderFileInteractor fileInteractor;
    /**
     * True once the flow interactor has connected, and false after a connect error. While false,
     * onBinderUpToDate rebuilds the flow interactor, so a failed connect is retried at the next
     * up-to-date notice.
     */
    private boolean flowValid;
    private boolean hasBoardOwnerDelegate;
    /**
     * Settings tags read in onBinderUpToDate. While the map is null, or when a key is missing, the
     * matching flag check such as isShareShown answers true. A present key counts only when its
     * value is exactly "1", so {"Show_Share": "0"} makes isShareShown false and {"Show_Share":
     * "1"} makes it true.
     */
    private Map<String, String> tags;
    /**
     * Set by setVisible; updateNotification fetches binder info only while this is true.
     */
    private boolean visible;

    /**
     * The binder ID to use instead of the flow's own. It wins over every other source in both
     * attachView and updateNotification. Null or empty means no override.
     */
    private String binderIdOverride = null;


    public boolean isFlowEnabled() {
        return false;
    }

    /**
     * Replaces the flow interactor for the current binder, cleaning up and dropping any previous
     * instance first so only the new one is held. Connect is asynchronous. Only its success marks
     * the flow valid, takes the base object from binder, starts loading activities and references,
     * hides progress and shows the flow. An error just leaves flowValid false, so the next
     * onBinderUpToDate retries.
     */
    private void initFlowInteractor() {
        if (sourceBinder == null) {
            return;
        }
        if (flowInteractor != null) {
            flowInteractor.cleanup();
            flowInteractor = null;
        }
        flowInteractor = createFlowInteractor();
        // The same presenter is passed for each of the four listener parameters.
        flowInteractor.init(binder, this, this, this, this);

        flowInteractor.connect(new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(LOG_TAG, "initFlowInteractor: success");
                flowValid = true;

                // Overwrites any value given to setBaseObject.
                baseObject = binder.getBaseObject();
                // Activities reach the view only when one is attached at completion; a load error
                // leaves the view's list untouched.
                flowInteractor.loadActivities(new Callback<List<ChatMessage>>() {

                    @Override
                    public void onCompleted(List<ChatMessage> messages) {
                        if (view != null) {
                            view.setActivities(messages);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {

                    }
                });
                loadFlowItems();
                if (view != null) {
                    // Hides the progress that attachView showed while the binder was being
                    // fetched.
                    hideProgress();
                    view.showFlow(binder);
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                Log.e(LOG_TAG, "initFlowInteractor: errorCode={}, message={}", code, errorMsg);
                flowValid = false;
            }
        });
        // The flow load is requested right after connect is started, not from its success
        // callback.
        flowInteractor.loadFlow(null);
    }

    /**
     * Posts an event with code 197 on the shared bus; onActivitiesDeleted is the caller.
     */
    private void notifyFlowDeleted() {
        Event event = new Event(197);
        EventBus.getInstance().post(event);
    }

    /**
     * Does nothing without a flow interactor. It runs after the flow connects and again whenever
     * references change.
     */
    private void loadFlowItems() {
        if (flowInteractor != null) {
            // The view lists every reference; only the files of the first reference are loaded
            flowInteractor.loadReferences(new Callback<List<FlowItem>>() {
                @Override
                public void onCompleted(List<FlowItem> flowItems) {
                    if (view != null) {
                        view.showAttachments(flowItems);
                    }
                    // flowInteractor is checked again because cleanup may have cleared it while
                    // the references were loading. A null or empty list skips the file load.
                    if (flowInteractor != null && flowItems != null && !flowItems.isEmpty()) {
                        // This callback does not use the loaded files, and load errors are
                        // ignored.
                        flowInteractor.loadFlowFiles(flowItems.get(0), new Callback<List<FlowFile>>() {
                            @Override
                            public void onCompleted(List<FlowFile> flowFiles) {

                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {

                            }
                        });
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }
    }

    /**
     * Recomputes whether flow features are enabled for flowEntity and passes the flag to an
     * attached view; hasFlowContent answers the same question on demand.
     */
    private void updateStatus() {
        boolean flowEnabled = FeatureFlags.isFlowEnabled(flowEntity);
        if (view != null) {
            view.setFlowEnabled(flowEnabled);
        }
    }

    /**
     * This returns true if either the current member, or the owner member when it is the current
     * member, is an owner or editor. A null flowEntity, or a null member, gives false.
     */
    public boolean canEditFlow() {
        if (flowEntity != null) {
            if (flowEntity.getCurrentMember() != null && (flowEntity.getCurrentMember().isOwner() ||
                    flowEntity.getCurrentMember().isEditor())) {
                return true;
            }
            if (flowEntity.getOwnerMember() != null && flowEntity.getOwnerMember().equals(flowEntity.getCurrentMember())
                    && (flowEntity.getOwnerMember().isOwner() ||
                    flowEntity.getOwnerMember().isEditor())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The event, which carries binder and code 193, is posted even when no view is attached.
     */
    @Override
    public void openFlowPage() {
        if (view != null) {
            view.showFlowPage();
        }
        Event event = new Event(binder, 193);
        EventBus.getInstance().post(event);
    }

    @Override
    public void onFlowTodoUpdated() {
        Log.i(LOG_TAG, "onFlowTodoUpdated");
        if (view != null) {
            view.refreshFlowView();
        }
    }

    @Override
    public void onBinderFlowUpdated() {
        Log.i(LOG_TAG, "onBinderFlowUpdated");
        if (view != null) {
            view.refreshBinderView();
            view.refreshFlowView();
        }
    }

    /**
     * Passes false and binder's name with no callback. createFlowFile sends the same request with
     * true, a flow ID and permissions.
     */
    public void fetchFlowByBinder() {
        if (flowInteractor != null) {
            flowInteractor.requestFlow(false, binder.getName(), null, null);
        }
    }

    /**
     * Reads the "Show_Todo" tag using the rule described at the tags field.
     */
    public boolean isTodoShown() {
        return tags == null || !tags.containsKey("Show_Todo") || tags.get("Show_Todo").equals("1");
    }

    /**
     * Package-private factory that initFlowInteractor calls on each rebuild, so a subclass in the
     * same package can supply another interactor by overriding it.
     */
    FlowInteractor createFlowInteractor() {
        return new FlowInteractorImpl();
    }

    protected BinderInteractor createActivityInteractor() {
        return new BinderInteractorImpl();
    }

    public void clearSelectedActivity() {
        this.selectedActivity = null;
    }

    /**
     * Posts an event with code 194 on the shared bus and changes nothing else.
     */
    public void onFlowClosed() {
        Event event = new Event(194);
        EventBus.getInstance().post(event);
    }

    /**
     * This and the other file and item change callbacks ask the view to refresh its flow items and
     * ignore the lists passed in.
     */
    @Override
    public void onFlowFilesChanged(List<FlowFile> changes) {
        if (view != null) {
            view.refreshFlowItems();
        }
    }

    @Override
    public void onFlowFilesUpdated(List<FlowFile> flowFiles) {
        if (view != null) {
            view.refreshFlowItems();
        }
    }

    /**
     * Each interactor is cleaned up and set to null, and the asynchronous callbacks elsewhere test
     * for that null before using an interactor. An exception from unregistering is logged and
     * swallowed, so cleanup still finishes.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        if (flowInteractor != null) {
            flowInteractor.cleanup();
            flowInteractor = null;
        }
        if (activityInteractor != null) {
            activityInteractor.cleanup();
            activityInteractor = null;
        }
        if (commentInteractor != null) {
            commentInteractor.cleanup();
            commentInteractor = null;
        }
        if (fileInteractor != null) {
            fileInteractor.cleanup();
            fileInteractor = null;
        }
        selectedActivity = null;
        fileImportInteractor = null;
        try {
            EventBus.getInstance().unregister(this);
        } catch (Exception e) {
            Log.e(LOG_TAG, "unregister error");
        }
    }

    @Override
    public void onFlowItemsAdded(List<FlowItem> flowItems) {
        if (view != null) {
            view.refreshFlowItems();
        }
    }

    @Override
    public void onFlowItemsUpdated(List<FlowItem> flowItems) {
        if (view != null) {
            view.refreshFlowItems();
        }
    }

    @Override
    public void onFlowFilesRemoved(List<FlowFile> flowFiles) {
        if (view != null) {
            view.refreshFlowItems();
        }
    }

    /**
     * Unlike the other change callbacks, this reloads the reference list before refreshing, so the
     * view's attachment list is rebuilt.
     */
    @Override
    public void onFlowReferencesChanged(List<FlowItem> changes) {
        loadFlowItems();
        if (view != null) {
            view.refreshFlowItems();
        }
    }

    /**
     * A null list is logged and ignored, and an empty list does nothing. Each image is handed to
     * createImageFile separately, so each one runs its own name lookup and creation.
     */
    public void createImages(List<PickedImage> models) {
        if (models == null) {
            Log.e(LOG_TAG, "Oops! createImageWithGroup(), model is null");
            return;
        }

        if (models.size() > 0) {
            for (PickedImage model : models) {
                createImageFile(model);
            }
        }
    }

    /**
     * Reads the "Show_Add_File" tag using the rule described at the tags field.
     */
    public boolean isAddFileShown() {
        return tags == null || !tags.containsKey("Show_Add_File") || tags.get("Show_Add_File").equals("1");
    }

    /**
     * Binder info is fetched only while visible. The binder ID for the notifications comes from
     * binderIdOverride, then flowEntity, then a BinderChild base object. Once setupFlow or attachView
     * has built flowEntity, the last branch is never reached.
     */
    public void updateNotification() {
        if (flowEntity != null && visible) {
            flowEntity.getBinderInfo().fetchInfo(null);
        }
        String binderId = null;
        // Try the binder ID override first
        if (!TextUtils.isEmpty(binderIdOverride)) {
            binderId = binderIdOverride;
        }
        // Then the binder entity's ID
        else if (flowEntity != null) {
            binderId = flowEntity.getBinderId();
        }
        // At last, the base object's binder ID.
        else if (baseObject != null && baseObject instanceof BinderChild) {
            binderId = ((BinderChild) baseObject).getOwnerBinderId();
        }
        if (!TextUtils.isEmpty(binderId)) {
            BinderNotificationManager.getInstance().cancelNotifications(binderId);
        }
    }

    /**
     * Reads the "Allow_CopyMove_AnotherBinder" tag using the rule described at the tags field.
     */
    public boolean isCopyMoveAnotherBinderAllowed() {
        return tags == null || !tags.containsKey("Allow_CopyMove_AnotherBinder")
                || tags.get("Allow_CopyMove_AnotherBinder").equals("1");
    }

    /**
     * Without a comment interactor, the previous selection is kept.
     */
    public void selectActivityById(String aid) {
        if (commentInteractor != null) {
            selectedActivity = commentInteractor.fetchItem(aid);
        }
    }

    /**
     * An empty string counts as no override. It changes which binder attachView loads only when
     * set before attachView, while updateNotification reads it on each call.
     */
    public void setBinderIdOverride(String binderId) {
        binderIdOverride = binderId;
    }

    /**
     * The title goes in the first argument of updateFlow, with null paths; attachFilesToFlow uses
     * the same call with a message and paths. The description and owner ID are copied from binder
     * unchanged.
     */
    public void setFlowTitle(String title) {
        if (flowInteractor != null) {
            flowInteractor.updateFlow(title, null, binder.getDescription(), binder.getOwnerId(), null);
        }
    }

    /**
     * Reads the "Show_Share" tag using the rule described at the tags field.
     */
    public boolean isShareShown() {
        return tags == null || !tags.containsKey("Show_Share") || tags.get("Show_Share").equals("1");
    }

    /**
     * These attachment callbacks refresh the whole flow view rather than only the flow items.
     */
    @Override
    public void onFlowAttachmentsAdded(List<FlowAttachment> attachments) {
        if (view != null) {
            view.refreshFlowView();
        }
    }

    @Override
    public void onFlowAttachmentsUpdated(List<FlowAttachment> attachments) {
        if (view != null) {
            view.refreshFlowView();
        }
    }

    @Override
    public void onFlowAttachmentsRemoved(List<FlowAttachment> attachments) {
        if (view != null) {
            view.refreshFlowView();
        }
    }

    /**
     * Progress is shown only when a request is actually sent, and it is hidden on both outcomes.
     */
    public void setDueDate(long time) {
        if (flowInteractor != null) {
            showProgress();
            flowInteractor.setDueTime(time, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(LOG_TAG, "setDueDate errorCode = {}, message = {}", errorCode, errorMessage);
                    hideProgress();
                }
            });
        }
    }

    /**
     * Notifications for the binder are cancelled first. Settings are fetched asynchronously, and
     * the flow interactor may be rebuilt before they arrive, so the tag-based checks answer true
     * until then.
     */
    @Override
    public void onBinderUpToDate() {
        updateNotification();
        activityInteractor.fetchSettings(new Callback<Map<String, Object>>() {
            @Override
            public void onCompleted(Map<String, Object> params) {
                // A missing key leaves the earlier value in place, so hasBoardOwnerDelegate stays
                // false and tags stay null until the settings include them.
                if (params.containsKey("has_board_owner_delegate")) {
                    hasBoardOwnerDelegate = (Boolean) params.get("has_board_owner_delegate");
                }

                if (params.containsKey("tags")) {
                    tags = (Map<String, String>) params.get("tags");
                }

                if (view != null) {
                    // Tells the view that the delegate flag and tags may have changed.
                    view.onFlowInfoLoaded();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });

        Log.i(LOG_TAG, "onBinderUpToDate: mIsFlowValid={}", flowValid);
        if (!flowValid) {
            initFlowInteractor();
        }
    }

    /**
     * Each BbCodeTags replacement is applied in map order with String.replaceAll, so keys act as
     * regular expressions and values as replacement strings. The converted body is sent with
     * baseObject through the comment interactor. The unconverted text goes along as the original
     * only when a replacement changed it; otherwise the original is null.
     */
    public void sendTextMessage(String text, List<String> atMebers) {
        if (commentInteractor != null) {
            String body = text;
            Map<String, String> map = BbCodeTags.getReplacements();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                body = body.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }

            String original_text = body.equals(text) ? null : text;
            commentInteractor.sendComment(body, original_text, atMebers, baseObject, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(LOG_TAG, "sendTextMessage success");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(LOG_TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Must be set before attachView for the BinderRef fallback to apply, and the flow connect
     * later replaces it.
     */
    public void setBaseObject(K baseObject) {
        this.baseObject = baseObject;
    }

    /**
     * Same computation as updateStatus, without touching the view.
     */
    public boolean hasFlowContent() {
        return FeatureFlags.isFlowEnabled(flowEntity);
    }

    public void createUrlFile(final String url, String displayName) {
        // The interactor and the URL are checked before the name lookup starts. The callback
        // checks the interactor again, because cleanup may clear it while the name is resolved.
        if (fileImportInteractor == null) {
            Log.e(LOG_TAG, "createUrlFile mFileImportInteractor is null");
            return;
        }

        if (TextUtils.isEmpty(url)) {
            Log.w(LOG_TAG, "createUrlFile(), <url> must not be empty!");
            return;
        }

        // If the page listing fails, resolveSubFileName still completes, with a null name, and
        // that null is passed on to the file creator.
        resolveSubFileName(null, displayName, new Callback<String>() {
            @Override
            public void onCompleted(String uniqueName) {
                if (fileImportInteractor == null) {
                    return;
                }
                // The synchronous return is turned into a Response so handleCreateFileResponse can
                // reference the new file in the flow; the callback itself only logs.
                Response status = fileImportInteractor.createUrlFile(
                        null, url, uniqueName, true, new Callback<BinderFile>() {
                            @Override
                            public void onCompleted(BinderFile binderItem) {
                                Log.i(LOG_TAG, "createUrlFile onCompleted()");
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(LOG_TAG, "createUrlFile errorCode = {}, message = {}", errorCode, errorMessage);
                            }
                        }
                ).toResponse();
                handleCreateFileResponse(status);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * Becoming visible cancels the binder's notifications and fetches binder info at once;
     * becoming hidden only records the state.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (this.visible) {
            updateNotification();
        }
    }

    /**
     * Sends binder's name and description with the flag and no callback, so the result is not
     * observed here.
     */
    public void flagTodo(boolean isFlag) {
        Log.i(LOG_TAG, "flagTodo: isFlag={}", isFlag);
        if (flowInteractor != null) {
            flowInteractor.setFlagged(binder.getName(), null, binder.getDescription(), isFlag, null);
        }
    }

    /**
     * Sent with no callback, so the result is not observed here.
     */
    public void completeTodo(boolean isComplete) {
        Log.i(LOG_TAG, "completeTodo: isCompleted={}", isComplete);
        if (flowInteractor != null) {
            flowInteractor.setCompleted(isComplete, null);
        }
    }

    /**
     * Success does nothing here; only failures are logged.
     */
    public void setBookmark(boolean bookmarked) {
        if (flowInteractor != null) {
            flowInteractor.setBookmarked(bookmarked, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(LOG_TAG, "setBookmark errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * The message is converted before branching, so both paths get the same item. Only a message
     * of type 102 that is also editable goes through the comment interactor; any other message is
     * deleted through the flow interactor. Without the interactor its path needs, nothing happens.
     */
    public void deleteActivity(ChatMessage msg) {
        BinderItem localActivityItem = MessageUtils.toBinderItem(msg);
        if (msg.getType() == 102 && msg.isEditable()) {
            if (commentInteractor != null) {
                commentInteractor.deleteComment(localActivityItem, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(LOG_TAG, "deleteComment: success");
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(LOG_TAG, "deleteComment: errorCode = {}, message = {}", errorCode, errorMessage);
                    }
                });
            }
        } else {
            if (flowInteractor != null) {
                flowInteractor.deleteMessage(localActivityItem, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {

                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(LOG_TAG, "deleteTextMessage errorCode = {}, message = {}", errorCode, errorMessage);
                    }
                });
            }
        }
    }

    /**
     * Gives false while flowEntity is null; otherwise the binder info's editable flag decides.
     */
    public boolean canEditBinder() {
        return flowEntity != null && flowEntity.getBinderInfo().isEditable();
    }

    /**
     * Notifications are cancelled only when a view is attached to show the new activities.
     */
    @Override
    public void onActivitiesCreated(List<ChatMessage> activities) {
        Log.i(LOG_TAG, "onActivitiesCreated");
        if (view != null) {
            view.addActivities(activities);
            updateNotification();
        }
    }

    /**
     * The view drops the deleted activities first. The scan then stops at the first activity of
     * type 606, so a batch posts at most one flow-deleted event and one refresh, however many such
     * activities it holds.
     */
    @Override
    public void onActivitiesDeleted(List<ChatMessage> activities) {
        Log.i(LOG_TAG, "onActivitiesDeleted");
        if (view != null) {
            view.removeActivities(activities);
        }

        for (ChatMessage activity : activities) {
            if (activity.getType() == 606) {
                notifyFlowDeleted();
                if (view != null) {
                    view.refreshFlowView();
                }
                break;
            }
        }
    }

    @Override
    public void onFlowReset() {
        if (view != null) {
            view.resetFlowView();
        }
    }

    /**
     * message fills the first argument of updateFlow, the one setFlowTitle uses for a title.
     */
    public void attachFilesToFlow(String message, List<String> paths) {
        if (flowInteractor != null) {
            flowInteractor.updateFlow(message, paths, binder.getDescription(), binder.getOwnerId(), null);
        }
    }

    /**
     * Registers on the event bus and creates the activity interactor before the null check, so
     * even a null source binder leaves the presenter registered and holding an activity interactor
     * for attachView. With a source binder, flowEntity and the file creator, comment and file
     * interactors are built around its source binder ID. attachView may replace all of them when
     * it finds a binder ID.
     */
    public void setupFlow(MessageParent sourceBinder) {
        EventBus.getInstance().register(this);

        activityInteractor = createActivityInteractor();
        if (sourceBinder == null) {
            return;
        }

        this.sourceBinder = sourceBinder;
        this.flowEntity = new UserBinder();
        this.flowEntity.setBinderId(sourceBinder.getSourceBinderId());
        // init import file interactor
        this.fileImportInteractor = new FileCreatorImpl();
        this.fileImportInteractor.setBinder(flowEntity.getBinder());

        commentInteractor = new CommentInteractorImpl();
        commentInteractor.init(flowEntity, this);

        fileInteractor = new BinderFileInteractorImpl();
        fileInteractor.init(flowEntity, null, null);
    }

    /**
     * A null info or an empty path stops the call, and only the null case is logged. A path that
     * FileLimits.exceedsLimit rejects stops silently. A path that FileSizeUtils.isOversized flags
     * only triggers a warning, and the upload goes on. A path with no file on disk stops.
     */
    public void createVideo(VideoInfo info) {
        if (info == null) {
            Log.e(LOG_TAG, "createVideo(), info is null");
            return;
        }

        if (TextUtils.isEmpty(info.path)) {
            return;
        }

        if (FileLimits.exceedsLimit(info.path)) {
            return;
        }

        if (FileSizeUtils.isOversized(Arrays.asList(info.path))) {
            if (view != null) {
                view.showFileSizeWarning();
            }
        }

        final File file = new File(info.path);
        if (!file.exists()) {
            return;
        }

        String filename = file.getName();
        resolveSubFileName(null, filename, new Callback<String>() {
            @Override
            public void onCompleted(String uniqueName) {
                if (fileImportInteractor == null) {
                    return;
                }
                // The checked file's absolute path is uploaded under the unique name.
                String filename = file.getAbsolutePath();
                Response status = fileImportInteractor.createVideoFile(
                        null,
                        filename,
                        uniqueName,
                        info.width,
                        info.height,
                        info.backgroundPath,
                        info.thumbnailPath,
                        info.length,
                        true, new Callback<BinderFile>() {
                            // Both outcomes tell the view that the upload finished; a failure also
                            // shows the error.
                            @Override
                            public void onCompleted(BinderFile binderItem) {
                                Log.i(LOG_TAG, "createVideoFile onCompleted()");
                                if (view != null) {
                                    view.onUploadFinished();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(LOG_TAG, "createVideoFile onError(), errorCode={}, message={}", errorCode, errorMessage);
                                if (view != null) {
                                    view.onUploadFinished();
                                }
                                if (view != null) {
                                    view.showError(errorCode, errorMessage);
                                }
                            }
                        }
                ).toResponse();
                handleCreateFileResponse(status);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * When binderId is the flow's own binder, the items are referenced directly with no copy.
     * Otherwise unique names are resolved against the flow binder's page listing, and a temporary
     * file interactor bound to binderId copies the items using the flow's binder ID and those
     * names. The copies are then referenced in the flow, and the temporary interactor is cleaned
     * up on both outcomes. A failed listing passes null names on.
     */
    public void copyFiles(String binderId, final List<BinderFile> items) {
        // flowEntity must already exist, so setupFlow or attachView has to have run.
        if (TextUtils.equals(binderId, flowEntity.getBinderId())) {
            attachToPages(items, null);
            return;
        }

        resolveSubFileNames(null, items, new Callback<List<String>>() {
            @Override
            public void onCompleted(List<String> filenames) {
                final BinderFileInteractor fileInteractor = new BinderFileInteractorImpl();
                UserBinder targetBinder = new UserBinder();
                targetBinder.setBinderId(binderId);
                fileInteractor.init(targetBinder, null, null);
                fileInteractor.copyPages(
                        items,
                        flowEntity.getBinderId(),
                        null,
                        filenames,
                        ConfigManager.getInstance().getBoolean(R.bool.enable_suppress_feed_for_copy_file),
                        false, new Callback<List<BinderFile>>() {
                            @Override
                            public void onCompleted(List<BinderFile> result) {
                                fileInteractor.cleanup();
                                // A null result references nothing.
                                if (result != null) {
                                    attachToPages(result, null);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(LOG_TAG, "copyFiles onError(), errorCode={}, message={}", errorCode, errorMessage);
                                fileInteractor.cleanup();
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(LOG_TAG, "copyFiles onError(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    /**
     * False until the settings report the key.
     */
    public boolean hasBoardOwnerDelegate() {
        return hasBoardOwnerDelegate;
    }

    /**
     * The request is sent with no callback, so its result comes back only through the listener
     * methods.
     */
    public void createFlowFile(String flowId, List<String> permissions) {
        if (flowInteractor != null) {
            flowInteractor.requestFlow(true, flowId, permissions, null);
        }
    }

    /**
     * As in onActivitiesCreated, notifications are cancelled only while a view is attached.
     */
    @Override
    public void onActivitiesUpdated(List<ChatMessage> activities) {
        Log.i(LOG_TAG, "onActivitiesUpdated");
        if (view != null) {
            view.updateActivities(activities);
            updateNotification();
        }
    }

    /**
     * Uses the same BbCode conversion as sendTextMessage. When nothing changed, the original
     * content sent is an empty string instead of null, and the edit applies to msg through the
     * comment interactor.
     */
    public void updateCommentOffline(ChatMessage msg, String origin, List<String> atMembers) {
        if (commentInteractor != null) {
            String body = origin;
            Map<String, String> map = BbCodeTags.getReplacements();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                body = body.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }

            String original_content = body.equals(origin) ? "" : origin;
            commentInteractor.updateComment(msg, body, original_content, atMembers, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(LOG_TAG, "updateCommentOffline errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Unlike createUrlFile, the file creator is checked only after the name lookup, which starts
     * even when there is none.
     */
    public void createLocationFile(final PickedImage sgt, String displayName) {
        resolveSubFileName(null, displayName, new Callback<String>() {
            @Override
            public void onCompleted(String uniqueName) {
                if (fileImportInteractor == null) {
                    return;
                }

                Response status = fileImportInteractor.createLocationFile(
                        null,
                        sgt.path,
                        uniqueName,
                        sgt.width,
                        sgt.height,
                        sgt.previewPath,
                        sgt.extras,
                        true, new Callback<BinderFile>() {
                            @Override
                            public void onCompleted(BinderFile binderItem) {
                                Log.i(LOG_TAG, "createLocationFile onCompleted()");
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(LOG_TAG, "createLocationFile onError(), errorCode={}, message={}", errorCode, errorMessage);
                            }
                        }
                ).toResponse();
                handleCreateFileResponse(status);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * setupFlow must run before this, because activityInteractor is only created there. The binder
     * ID comes first from binderIdOverride, then from sourceBinder's source binder ID, and last from
     * a BinderRef base object's target. With none of these the view is attached with no binder
     * loaded and no progress shown.
     */
    @Override
    public void attachView(T view) {
        super.attachView(view);
        this.view = view;
        // For example, with no override and a sourceBinder whose source binder ID is "B1", "B1" is
        // loaded. With sourceBinder null and a BinderRef base object, that object's target binder
        // ID is used.
        String binderId = binderIdOverride;
        if (TextUtils.isEmpty(binderId)) {
            binderId = sourceBinder != null ? sourceBinder.getSourceBinderId() : binderId;
            if (TextUtils.isEmpty(binderId)) {
                if (baseObject != null && baseObject instanceof BinderRef) {
                    binderId = ((BinderRef) baseObject).getTargetBinderId();
                }
            }
        }
        // The objects built here replace those from setupFlow, flowEntity included, even when the
        // ID is the same.
        if (!TextUtils.isEmpty(binderId)) {
            showProgress();
            flowEntity = new UserBinder();
            flowEntity.setBinderId(binderId);
            activityInteractor.addListener(this);
            activityInteractor.fetchBinderEntity(binderId, null);
            // init import file interactor
            fileImportInteractor = new FileCreatorImpl();
            fileImportInteractor.setBinder(flowEntity.getBinder());

            // The comment interactor replaced here stops following the comments, so each one
            // reaches the view once.
            if (commentInteractor != null) {
                commentInteractor.cleanup();
            }
            commentInteractor = new CommentInteractorImpl();
            commentInteractor.init(flowEntity, this);

            fileInteractor = new BinderFileInteractorImpl();
            fileInteractor.init(flowEntity, null, null);
        }
    }

    /**
     * Progress is shown before the flowEntity check, and a null flowEntity hides it again before
     * returning. Null inputs do nothing.
     */
    public void importDesktopFiles(DesktopFiles desktopFiles, DesktopFolder childFolder) {
        if (desktopFiles != null && childFolder != null) {
            if (view != null) {
                view.showProgress();
            }
            // The importer is created and initialised with the current user before flowEntity is
            // checked, so the null-flowEntity path has to clean it up again.
            OrgUser user = ProfileInteractorImpl.getInstance().getCurrentUser();
            final DesktopFileImporter importer = new DesktopFileImporterImpl();
            importer.init(user, null);
            if (flowEntity == null) {
                importer.cleanup();
                if (view != null) {
                    view.hideProgress();
                }
                return;
            }
            // Files are imported with the binder info's permissions. Both outcomes hide progress
            // and clean up the importer, and a failure also shows the error.
            importer.importFiles(desktopFiles, childFolder, flowEntity.getBinderInfo().getPermissions(), new Callback<Void>() {

                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(LOG_TAG, "import desktop files - import files successfully!");
                    if (view != null) {
                        view.hideProgress();
                    }
                    if (importer != null) {
                        importer.cleanup();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(LOG_TAG, "import desktop files failed and error code is " + errorCode + ", error message is " + errorMessage);
                    if (view != null) {
                        view.hideProgress();
                    }
                    if (view != null) {
                        view.showError(errorCode, errorMessage);
                    }
                    if (importer != null) {
                        importer.cleanup();
                    }
                }
            });
        }

    }

    /**
     * The time is in milliseconds, as the log states, and is sent with no callback.
     */
    public void setRemindMe(long time) {
        Log.i(LOG_TAG, "setRemindMe: timeInMillis={}", time);
        if (flowInteractor != null) {
            flowInteractor.setRemindTime(time, null);
        }
    }

    /**
     * Edits the activity chosen by selectActivityById, together with baseObject. The selection is
     * cleared right after dispatch, so each edit needs a fresh selectActivityById, and a second
     * call without one passes a null activity. A failure clears it again.
     */
    public void editActivity(String body, long objectId, String addition) {
        if (commentInteractor != null) {
            commentInteractor.editComment(selectedActivity, body, objectId, addition, baseObject, new Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    clearSelectedActivity();
                }
            });
        }

        // cleared right away, without waiting for the request
        clearSelectedActivity();
    }

    /**
     * Unlike sendTextMessage, the comment is attached to binderFile and goes through the flow
     * interactor, so nothing is sent before that interactor exists. The BbCode conversion and the
     * null-original rule are the same.
     */
    public void sendComment(BinderItem binderFile, String text, List<String> atMebers) {
        if (flowInteractor != null) {
            String body = text;
            Map<String, String> map = BbCodeTags.getReplacements();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                body = body.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }
            String original_text = body.equals(text) ? null : text;
            flowInteractor.sendComment(binderFile, body, original_text, atMebers, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(LOG_TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Member changes only recompute the flow-enabled flag.
     */
    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        updateStatus();
    }

    /**
     * Member lists and member infos are requested together and shown as each arrives. binder is
     * then rebuilt, and the flow interactor comes from one of three paths. A known sourceBinder
     * initialises it at once. A FlowBinder base object is first matched by ID among the fetched
     * flow binders and loaded as the new sourceBinder. Otherwise progress is just hidden.
     */
    @Override
    public void onFlowRefreshed(boolean status) {
        if (activityInteractor != null) {
            activityInteractor.fetchBinderMembers(new Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> members) {
                    if (view != null) {
                        view.showMembers(members);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
            activityInteractor.fetchMemberInfos(new Callback<List<MemberInfo>>() {
                @Override
                public void onCompleted(List<MemberInfo> infos) {
                    if (view != null) {
                        view.showMemberInfo(infos);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }

        binder = new MessageParent();
        if (sourceBinder != null) {
            binder.setId(sourceBinder.getId());
            binder.setSourceBinderId(sourceBinder.getSourceBinderId());
            initFlowInteractor();
        } else if (baseObject instanceof FlowBinder) {
            activityInteractor.fetchFlowBinders(new Callback<List<FlowBinder>>() {
                @Override
                public void onCompleted(List<FlowBinder> flowBinders) {
                    // The first flow binder whose ID equals the base object's wins. With no match,
                    // progress is hidden and no flow is built.
                    FlowBinder match = null;
                    for (FlowBinder flowBinder : flowBinders) {
                        if (TextUtils.equals(flowBinder.getId(), baseObject.getId())) {
                            match = flowBinder;
                            break;
                        }
                    }

                    if (match != null) {
                        activityInteractor.loadBinder(match, new Callback<MessageParent>() {
                            @Override
                            public void onCompleted(MessageParent messageParent) {
                                // Storing the loaded binder as sourceBinder lets
                                // initFlowInteractor pass its null check, now and on later calls.
                                sourceBinder = messageParent;
                                binder.setId(sourceBinder.getId());
                                binder.setSourceBinderId(sourceBinder.getSourceBinderId());
                                initFlowInteractor();
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {

                            }
                        });
                    } else {
                        hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        } else {
            hideProgress();
        }
    }

    /**
     * A path that FileLimits rejects, or a missing file creator, stops the call before any lookup.
     * When the original path is an image, keepOriginal is forced true and that original path is
     * sent. Otherwise the flag as given decides whether the original path or null is sent.
     */
    public void createImageFile(final PickedImage image) {
        if (FileLimits.exceedsLimit(image.path)) {
            return;
        }

        if (fileImportInteractor == null) {
            return;
        }

        if (MimeTypes.isImage(image.originalPath)) {
            image.keepOriginal = true;
        }

        resolveSubFileName(null, new File(image.path).getName(), new Callback<String>() {
            @Override
            public void onCompleted(String uniqueName) {
                if (fileImportInteractor == null) {
                    return;
                }
                Response status = fileImportInteractor.createImageFile(
                        null,
                        image.path,
                        uniqueName,
                        image.width,
                        image.height,
                        image.previewPath,
                        image.keepOriginal ? image.originalPath : null,
                        true, new Callback<BinderFile>() {
                            @Override
                            public void onCompleted(BinderFile binderItem) {
                                Log.i(LOG_TAG, "createImageFile onCompleted()");
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(LOG_TAG, "createImageFile onError(), errorCode={}, message={}", errorCode, errorMessage);
                                if (view != null) {
                                    view.showError(errorCode, errorMessage);
                                }
                            }
                        }
                ).toResponse();
                handleCreateFileResponse(status);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(LOG_TAG, "createImageFile onError(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    protected void handleCreateFileResponse(Response status) {
        if (status == null) {
            return;
        }

        // A PENDING answer (the file is queued) and a SUCCESS answer both name the new file; an
        // ERROR answer is ignored. Image, video, URL and location files get no reference from
        // their completion callbacks, so this is their only path into the flow.
        if (status.getStatus() != Response.Status.ERROR) {
            ResponseContent content = status.getContent();
            BinderFile file;
            if (content != null) {
                // Two answer shapes are read. The first is a "file_id" list whose first entry
                // holds "item_id"; the second is a plain "file_id" string, used when that list is
                // missing or empty. For example, {"file_id": [{"item_id": "F1"}]} gives "F1",
                // while a null first entry gives no ID.
                List<ResponseContent> items = content.getList("file_id");
                String fileId;
                if (items != null && !items.isEmpty()) {
                    ResponseContent first = items.get(0);
                    if (first != null) {
                        fileId = first.getString("item_id");
                    } else {
                        fileId = null;
                    }
                } else {
                    fileId = content.getString("file_id");
                }
                Log.d(LOG_TAG, "handleCreateFileResponse(), id={}", fileId);
                // Only a response with a usable file ID produces a BinderFile. It is given the
                // flow's own binder ID; a pending one is referenced in the flow before the upload
                // finishes.
                if (!TextUtils.isEmpty(fileId)) {
                    file = new BinderFile();
                    file.setId(fileId);
                    file.setBinderId(flowEntity.getBinderId());
                } else {
                    file = null;
                }
            } else {
                file = null;
            }
            // The file is referenced in the flow right away
            if (file != null) {
                attachToPages(Arrays.asList(file), null);
            }
        }
    }

    /**
     * The created file comes back through the callback, and the returned response is ignored. The
     * view hears of the file before it is referenced in the flow, and a null item is not
     * referenced.
     */
    public void createWhiteboardFile(final int width, final int height, String displayName) {
        resolveSubFileName(null, displayName, new Callback<String>() {
            @Override
            public void onCompleted(String uniqueName) {
                if (fileImportInteractor == null) {
                    return;
                }

                fileImportInteractor.createWhiteboardFile(null, width, height, uniqueName, true, new Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile binderItem) {
                        if (view != null) {
                            view.onFileCreated(binderItem);
                        }
                        if (binderItem != null) {
                            attachToPages(Arrays.asList(binderItem), null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(LOG_TAG, "createWhiteboardFile onError(), errorCode={}, message={}", errorCode, errorMessage);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * As in createWhiteboardFile, the reference is made from the completion callback and a null
     * item is skipped. The URL, width, height and extras go to the creator unchanged.
     */
    public void createWebFile(final String url, String displayName, final int width, final int height, final String extras) {
        resolveSubFileName(null, displayName, new Callback<String>() {
            @Override
            public void onCompleted(String uniqueName) {
                if (fileImportInteractor == null) {
                    return;
                }

                fileImportInteractor.createWebFile(null, url, uniqueName, width, height, extras, true, new Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile binderItem) {
                        if (binderItem != null) {
                            attachToPages(Arrays.asList(binderItem), null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(LOG_TAG, "createWebFile onError(), errorCode={}, message={}", errorCode, errorMessage);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(LOG_TAG, "createWebFile onError(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    /**
     * Null or empty paths are logged and ignored, a list that FileLimits rejects stops the call,
     * and a list that FileSizeUtils flags only triggers a warning. One listing supplies the
     * existing names. Each path then gets a unique name from its file name and is uploaded
     * separately into the folder passed as binder.
     */
    public void uploadFiles(final BinderFolder binder, final List<String> paths, final boolean attached) {
        if (paths == null || paths.isEmpty()) {
            Log.e(LOG_TAG, "uploadFile path is null");
            return;
        }

        if (FileLimits.exceedsLimit(paths)) {
            return;
        }

        if (FileSizeUtils.isOversized(paths)) {
            if (view != null) {
                view.showFileSizeWarning();
            }
        }

        // The cast selects the listPages overload that takes a BinderFolder; a listing error
        // uploads nothing.
        fileInteractor.listPages((BinderFolder) null, new Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> files) {
                for (String path : paths) {
                    File file = new File(path);
                    String filename = FileUtils.getUniqueName(file.getName(), files);
                    uploadResourceFile(binder, path, filename, attached);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * Does nothing without a flow interactor. Both outcomes tell the view that the upload
     * finished, and a failure also shows the error. On success with attached set, the resulting
     * document's first attachment is opened when it is a BinderFile.
     */
    public void uploadResourceFile(BinderFolder binder, final String filePath, final String filename, final boolean attached) {
        if (flowInteractor != null) {
            final File file = new File(filePath);
            flowInteractor.uploadResourceFile(binder, filePath, filename, new Callback<Document>() {
                @Override
                public void onCompleted(Document result) {
                    if (view != null) {
                        view.onUploadFinished();
                    }
                    if (attached) {
                        List<EntityBase> attachments = result.getAttachments();
                        if (attachments != null && !attachments.isEmpty()) {
                            EntityBase attachment = attachments.get(0);
                            if (attachment instanceof BinderFile) {
                                openDocument(file.getName(), (BinderFile) attachment);
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(LOG_TAG, "uploadResourceFile onError(), errorCode={}, message={}", errorCode, errorMessage);
                    if (view != null) {
                        view.onUploadFinished();
                    }
                    if (view != null) {
                        view.showError(errorCode, errorMessage);
                    }
                }
            });
        }
    }

    /**
     * filename is not used here; a non-null item is opened with the "PDF" argument.
     */
    protected void openDocument(String filename, BinderFile binderItem) {
        if (binderItem == null) {
            return;
        }

        ItemOpener.openFile(binderItem, "PDF");
    }

    /**
     * Creates flow references for the files and attachments, and errors are only logged. Without a
     * flow interactor nothing is referenced, so files created before that interactor exists stay
     * out of the flow.
     */
    protected void attachToPages(List<BinderFile> files, List<Attachment> attachments) {
        if (flowInteractor != null) {
            flowInteractor.createReferences(files, attachments, new Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(LOG_TAG, "createReferences onError(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Needs the flow interactor to exist, since it is called directly; progress is hidden on both
     * outcomes.
     */
    public void deleteFlowAttachment(FlowAttachment attachment) {
        showProgress();
        flowInteractor.deleteAttachment(attachment, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(LOG_TAG, "deleteFlowAttachment errorCode = {}, message = {}", errorCode, errorMessage);
                hideProgress();
            }
        });
    }

    /**
     * Sent with no callback, so the assignment result is not observed here.
     */
    public void assignTo(BaseMember newAssignee) {
        Log.i(LOG_TAG, "assignTo: newAssignee={}, mBaseObject={}", newAssignee, baseObject);
        if (flowInteractor != null) {
            flowInteractor.assign(newAssignee, null);
        }
    }

    /**
     * Lists the pages in sourcePage and asks FileUtils for a name unique among them. A listing
     * error is logged and reported through onCompleted with a null name. Callers' error handlers
     * are therefore not reached from here, and callers receive null as the name.
     */
    private void resolveSubFileName(BinderFolder sourcePage, final String displayName, final Callback<String> callback) {
        fileInteractor.listPages(sourcePage, new Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> files) {
                String filename = FileUtils.getUniqueName(displayName, files);
                callback.onCompleted(filename);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(LOG_TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, errorMessage);
                callback.onCompleted(null);
            }
        });
    }

    /**
     * One listing serves all files. The returned names come one per file, in the same order as
     * files, each made unique against that listing. A listing error yields a null list through
     * onCompleted.
     */
    private void resolveSubFileNames(BinderFolder sourcePage, final List<BinderFile> files, final Callback<List<String>> callback) {
        fileInteractor.listPages(sourcePage, new Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> subfiles) {
                List<String> filenames = new ArrayList<>(files.size());
                for (BinderFile file : files) {
                    String filename = FileUtils.getUniqueName(file.getName(), subfiles);
                    filenames.add(filename);
                }
                callback.onCompleted(filenames);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(LOG_TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, errorMessage);
                callback.onCompleted(null);
            }
        });
    }

    /**
     * The listener callbacks from here to the end are accepted and ignored.
     */
    @Override
    public void onFlowCleared() {

    }

    @Override
    public void onActivitiesLoaded(List<ChatMessage> activities) {

    }

    @Override
    public void onMoreActivitiesLoaded(List<ChatMessage> activities) {

    }

    @Override
    public void onActivitiesRefreshed(List<ChatMessage> activities) {

    }

    @Override
    public void onFlowError(int errorCode, String errorMessage) {

    }

    @Override
    public void onBinderStateChanged(BinderInteractor.BinderState state) {

    }

    @Override
    public void onBinderMemberUpdated(BinderMember member, long time) {

    }

    @Override
    public void onFlowNotice(int errorCode, String errorMessage) {

    }

    @Override
    public void onBinderMembersAdded(List<BinderMember> members) {

    }

    @Override
    public void onFlowDetached() {

    }

    @Override
    public void onFlowWarning(int errorCode, String errorMessage) {

    }

    @Override
    public void onBinderMembersRemoved(List<BinderMember> members) {

    }

    @Override
    public void onFlowPending() {

    }

    @Override
    public void onFlowSynced() {

    }
}
