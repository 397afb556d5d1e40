/*
 * Shows one conversation's messages in a ListView and carries out what the user picks on them:
 * context-menu commands, avatar long-presses, and opening pages, attachments, files and links.
 * Commands are dispatched by numeric menu item id in handleContextItem. Data work goes to a
 * presenter, which is null-checked before each call. Listeners on chatController, when set, take
 * the place of the default avatar and copy handling. pendingItem, binderEntity and currentFolder
 * hold the share target that a command sets just before it calls sharePendingFile, and
 * updateControlVisibility keeps the header, banner, input container and toggle button consistent
 * with one another.
 */
package com.belrazo.binder.ui.chat;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.base.util.ListUtils;
import com.belrazo.binder.framework.binder.picker.BinderPickerFragment;
import com.belrazo.binder.framework.config.ConfigManager;
import com.belrazo.binder.framework.meet.MeetHelper;
import com.belrazo.binder.framework.messaging.ChatMessageSender;
import com.belrazo.binder.framework.mvp.BasePresenterFragment;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Attachment3;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.Binder4;
import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.FeedResource;
import com.belrazo.binder.model.entity.MessageParent;
import com.belrazo.binder.model.entity.PageReference;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.ToDo;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.UIHelper;
import com.belrazo.binder.ui.common.dialog.AlertDialogBuilder;
import com.belrazo.binder.ui.conversation.ChatOptions;
import com.belrazo.binder.ui.emoji.EmojiKeyboard;
import com.belrazo.binder.ui.emoji.EmojiPicker;
import com.belrazo.binder.ui.flow.FlowController;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.util.EntityUtils;
import com.belrazo.binder.ui.util.FileUriUtils;
import com.belrazo.binder.ui.util.MessageUtils;
import com.belrazo.binder.ui.util.MessageUtils2;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.binder.ui.util.ViewerUtils;
import com.belrazo.binder.ui.vo.ChatFeed;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.common.framework.R;
import com.belrazo.core.ConversationState;
import com.belrazo.core.CoreManager;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for binder feed
 */
public class ChatFragment extends BasePresenterFragment<ChatPresenter> implements
    ChatView2, View.OnClickListener,
    View.OnFocusChangeListener, ChatAdapter2.ChatItemListener, View.OnTouchListener,
    FlowController.Callback, EmojiPicker.EmojiconClickListener, EmojiKeyboard.EmojiconListener,
    MentionHelper.Callback, AcdStatusPresenter.Callback {

    /**
     * Passed unchanged by openItemWithType and openAttachment to openPageInViewer; nothing else in
     * this class reads it.
     */
    private enum InputMode {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE,
    }

    /**
     * Receives page-change notifications and jump-to-binder requests; each use is null-checked, so
     * the fragment still works without it.
     */
    private ChatOptions conversationController;

    ListView messageList;
    private BrandingImageButton toggleButton;
    private ImageButton actionButton;
    private EmojiconAutoMentionedTextView messageInput;
    private LinearLayout inputBar;
    private View bottomBar;
    private LinearLayout inputContainer;
    private Button emojiButton;

    private RelativeLayout voiceRecordLayout;
    /**
     * While true, handleAvatarLongPress ignores long-presses, so the input bar is not reshown
     * during a recording.
     */
    private boolean isRecording;

    /**
     * Used by the 105 delete command: when cancelFeed accepts the feed, the recording flow is
     * finished as well.
     */
    private FlowController flowController;
    /**
     * Its member list is what mentions are extracted from when a text message is resent through
     * command 104.
     */
    private ChatMessageSender feedAdapter;
    /**
     * Share target read by sharePendingFile. Command 114 sets this field and clears binderEntity
     * and currentFolder. Commands 132 and 133 clear this field and set whichever of the other two
     * they find.
     */
    private ChatFeed pendingItem = null;
    private BinderItem2 binderEntity = null;
    private Attachment currentFolder = null;
    private View headerView2;
    private View bannerView;
    private View emptyHeaderView;
    private TextView titleView;
    private ImageView avatarView;
    private AlphaAnimation fadeAnimation;
    /**
     * Optional source of host listeners; when a listener is present it replaces the default
     * handling and the default code is skipped.
     */
    private ChatControllerImpl chatController;

    @Override
    public void updateControlVisibility(boolean isShowInput, boolean isShowCreateFlow) {
        // While the create-flow header is shown, the banner is always hidden, whatever isShowInput
        // is.
        if (isShowCreateFlow) {
            if (headerView2 != null) {
                headerView2.setVisibility(View.VISIBLE);
            }
            if (bannerView != null) {
                bannerView.setVisibility(View.GONE);
            }
        } else {
            if (headerView2 != null) {
                headerView2.setVisibility(View.GONE);
            }
            if (bannerView != null) {
                ConversationState groupState = CoreManager.getInstance().getConversationState();
                // The banner needs visible input and a state that either enables or requires it.
                // With isShowInput true, enabled false and required true, it is shown. With
                // isShowInput false, it is hidden in every case.
                boolean isShow = isShowInput && (groupState.isBannerEnabled() || groupState.isBannerRequired());
                bannerView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        }
        // isShowBoard records whether the input container was visible before this call. The
        // container is only ever hidden here, never made visible from GONE. The toggle's selected
        // state follows the earlier visibility, so a visible container hidden by isShowInput false
        // still leaves the toggle selected.
        boolean isShowBoard = false;
        if (inputContainer != null) {
            isShowBoard = (inputContainer.getVisibility() == View.VISIBLE);
            if (isShowBoard) {
                inputContainer.setVisibility(isShowInput ? View.VISIBLE : View.GONE);
            }
        }
        if (toggleButton != null) {
            toggleButton.setEnabled(true);
            toggleButton.setSelected(isShowBoard);
        }

        // Hiding the input drops any edit in progress before updateInputVisibility recomputes the
        // input layout.
        if (!isShowInput) {
            clearEditing();
        }
        updateInputVisibility(false);
    }

    /**
     * Carries out a context-menu command on the long-pressed row, chosen by the item id. Ids with
     * no case below fall to default and do nothing. Several cases return early when the message or
     * one of its parts is missing.
     */
    private void handleContextItem(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
            .getMenuInfo();
        // Rejects a menu position outside the feed count before the ListView is asked for that
        // row.
        if (info.position < 0 || info.position >= getItemCount()) {
            Log.i("chat_fragment", "java.lang.IndexOutOfBoundsException  return");
            return;
        }

        ChatFeed feed = (ChatFeed) messageList.getItemAtPosition(info.position);
        if (feed == null) {
            return;
        }
        ChatMessage messageItem = feed.getMessage();

        final int action_id = item.getItemId();
        switch (action_id) {
            // Rows of view type 7 copy the message's plain text. Every other row copies the
            // display text of the message's target.
            case 100: {
                String str = null;
                if (feed.getViewType() == 7) {
                    str = MessageUtils.getPlainText(messageItem);
                } else {
                    str = EntityUtils.getDisplayText(MessageUtils.getTarget(messageItem));
                }
                ClipboardUtils.copy(this.getActivity(), str);
            }
            break;
            case 101: {
                // With the delete-message flag on, deletion always goes through the message
                // dialog. Otherwise a message with children gets the item dialog, and a childless
                // one is deleted at once with false as the second argument.
                if (ConfigManager.getInstance().getBoolean(R.bool.enable_show_delete_message)) {
                    showDeleteMessageDialog(messageItem);
                } else {
                    if (MessageUtils.getChildCount(messageItem) > 0) {
                        showDeleteItemDialog(messageItem);
                    } else {
                        if (presenter != null) {
                            presenter.deleteFeed(messageItem, false);
                        }
                    }
                }
            }
            break;
            case 102:
                beginEditFeed(feed, true);
                break;
            case 103: {
                BinderItem item1 = messageItem.getTextItem();
                if (item1 == null) {
                    return;
                }
                // Rich text is forwarded when it is non-empty, and plain text otherwise. The
                // picker receives it under "data", with action id 114 and flags for which binders
                // to list.
                String data = !TextUtils.isEmpty(item1.getRichText()) ?
                    item1.getRichText() :
                    item1.getText();
                Bundle args = new Bundle();
                args.putBoolean("show_create_binder", ConfigManager.getInstance().getBoolean(R.bool.enable_create_binder));
                args.putBoolean("show_current_binder", false);
                args.putString("data", data);
                args.putInt("action_id", 114);
                String content = UIHelper.getActionTitle(8);
                ToastUtils.showFragment(getActivity(), content, BinderPickerFragment.class.getName(), args, "forward_binder_fragment");
            }
            break;
            case 104: {
                BinderItem item1 = messageItem.getTextItem();
                if (item1 == null) {
                    return;
                }
                // Resends only the plain text. Mentions are recomputed from the current member
                // list, and empty text sends nothing.
                String data = item1.getText();
                if (!TextUtils.isEmpty(data)) {
                    if (presenter != null) {
                        presenter.sendTextMessage(data, null, MessageUtils2.extractMentions(data, feedAdapter.getMembers()));
                    }
                }
            }
            break;
            case 105: {
                // With the flag on, the dialog path breaks out early, so the flow controller is
                // not asked to cancel the feed.
                if (ConfigManager.getInstance().getBoolean(R.bool.enable_show_delete_message)) {
                    showDeleteMessageDialog(messageItem);
                    break;
                }
                if (messageItem != null) {
                    if (presenter != null) {
                        presenter.deleteFeed(messageItem, false);
                    }
                }
                // Deletion and flow cancellation are independent steps. The recording flow ends
                // only when cancelFeed returns true.
                if (flowController != null) {
                    if (flowController.cancelFeed(feed)) {
                        finishRecordingFlow();
                    }
                }
            }
            break;
            case 106: {
                if (messageItem == null) {
                    return;
                }
                ToDo todo = messageItem.getTodo();
                if (todo == null) {
                    return;
                }
                String todoText = todo.getName();
                ClipboardUtils.copy(this.getActivity(), todoText);
            }
            break;
            case 107: {
                if (messageItem == null) {
                    return;
                }
                Binder4 target = messageItem.getTodo();
                if (target == null) {
                    return;
                }
                openTodo(target);
            }
            break;
            case 108:
                showDeleteTodoDialog(messageItem, "delete_todo_dlg");
                break;
            case 110:
                if (messageItem == null) {
                    return;
                }
                toggleFavorite(messageItem);
                break;
            case 111:
                beginEditFeed(feed, messageItem.getTextItem());
                break;
            case 112:
                if (presenter != null) {
                    presenter.finishMeet(messageItem.getParent(), true);
                }
                break;
            case 113: {
                // Rows of view type 9 join a meeting. Feed type 804 goes through AcdMeetHelper.
                // Any other feed type joins by the meet URL, and only when that URL is non-empty.
                if (feed.getViewType() == 9) {
                    Binder3 meet = messageItem.getMeet();
                    if (feed.getMessage().getFeedType() == 804) {
                        AcdMeetHelper.joinAcdMeet(feed.getMessage(), meet, messageItem.getMeetDetail());
                        break;
                    }
                    if (meet != null) {
                        String url = meet.getMeetUrl();
                        if (!TextUtils.isEmpty(url)) {
                            MeetHelper.joinMeet(url);
                        }
                    }
                    break;
                }
                // Rows that are not meetings forward the message's resource when the feed has one,
                // and otherwise dispatch the message's file.
                if (feed.hasResource()) {
                    FeedResource resource = messageItem.getResource();
                    forwardResource(messageItem, resource);
                } else {
                    dispatchEntity(messageItem.getFile());
                }
            }
            break;
            case 114:
                // Shares the whole feed. Clearing the other two targets keeps sharePendingFile
                // from using values left by an earlier command.
                pendingItem = feed;
                binderEntity = null;
                currentFolder = null;
                sharePendingFile();
                break;
            case 115:
                ViewerUtils.openPageGroup(messageItem.getPageGroup());
                break;
            case 116:
                if (presenter != null) {
                    presenter.finishMeet(messageItem.getParent(), false);
                }
                break;
            case 117: {
                List<BinderItem2> binderItem2s = new ArrayList<BinderItem2>();
                // The file to copy is chosen in this order. With pages present, only the first
                // page's file is copied and the page list is passed along. Without pages, the
                // resource's file is copied, or else every file of the message.
                List<Attachment> attachments = messageItem.getPages();
                if (ListUtils.isEmpty(attachments)) {
                    FeedResource resource = messageItem.getResource();
                    if (resource != null) {
                        binderItem2s.add(resource.getFile());
                    } else {
                        binderItem2s.addAll(messageItem.getFiles());
                    }
                } else {
                    binderItem2s.add(attachments.get(0).getFile());
                }
                startCopyFeedResources(messageItem, binderItem2s, attachments);
            }
            break;
            case 118:
                addFileToTasks(messageItem);
                break;
            case 119:
                if (ConfigManager.getInstance().getBoolean(R.bool.enable_show_delete_message)) {
                    showDeleteReplyDialog(messageItem, "delete_chat_reply_dlg");
                } else {
                    if (messageItem != null && presenter != null) {
                        presenter.deleteChatReply(messageItem);
                    }
                }
                break;
            case 120:
                showDeleteFileDialog(messageItem, "delete_flow_attachment_dlg");
                break;
            case 121:
                beginEditFeed(feed, MessageUtils.getTarget(messageItem));
                break;
            case 122:
                beginEditFeed(feed, messageItem.getTodoReply());
                break;
            case 123:
                beginEditFeed(feed, messageItem.getPageReference());
                break;
            case 124:
                if (ConfigManager.getInstance().getBoolean(R.bool.enable_show_delete_message)) {
                    showDeleteReplyDialog(messageItem, "delete_page_reply_dlg");
                } else {
                    if (messageItem != null && presenter != null) {
                        presenter.deletePageReply(messageItem);
                    }
                }
                break;
            case 125:
                beginEditFeed(feed, messageItem.getFlowReply());
                break;
            case 126:
                if (ConfigManager.getInstance().getBoolean(R.bool.enable_show_delete_message)) {
                    showDeleteReplyDialog(messageItem, "delete_todo_reply_dlg");
                } else {
                    if (messageItem != null && presenter != null) {
                        presenter.deleteTodoReply(messageItem);
                    }
                }
                break;
            case 127:
                showDeleteFileDialog(messageItem, "delete_todo_attachment_dlg");
                break;
            case 128: {
                List<BinderItem2> binderItem2s = new ArrayList<BinderItem2>();
                // This list stays empty because linked Attachments are turned into their files
                // here. Command 129 instead keeps attachments in their own list.
                ArrayList<Attachment> attachments = new ArrayList<Attachment>();
                for (Attachment3 attachment3 : messageItem.getLinkedContainer().getItems()) {
                    if (attachment3 instanceof BinderItem2) {
                        binderItem2s.add((BinderItem2) attachment3);
                    } else if (attachment3 instanceof Attachment) {
                        binderItem2s.add(((Attachment) attachment3).getFile());
                    }
                }
                startCopyFeedResources(messageItem, binderItem2s, attachments);
            }
            break;
            case 129: {
                List<BinderItem2> binderItem2s = new ArrayList<BinderItem2>();
                List<Attachment> attachments = new ArrayList<Attachment>();
                for (Attachment3 attachment3 : messageItem.getAttachmentContainer().getItems()) {
                    if (attachment3 instanceof BinderItem2) {
                        binderItem2s.add((BinderItem2) attachment3);
                    } else if (attachment3 instanceof Attachment) {
                        attachments.add((Attachment) attachment3);
                    }
                }
                startCopyFeedResources(messageItem, binderItem2s, attachments);
            }
            break;
            case 130: {
                List<BinderItem2> binderItem2s = new ArrayList<BinderItem2>();
                // Builds the same file list as 128 and opens only its first entry.
                for (Attachment3 attachment3 : messageItem.getLinkedContainer().getItems()) {
                    if (attachment3 instanceof BinderItem2) {
                        binderItem2s.add((BinderItem2) attachment3);
                    } else if (attachment3 instanceof Attachment) {
                        binderItem2s.add(((Attachment) attachment3).getFile());
                    }
                }
                dispatchEntity(binderItem2s.get(0));
            }
            break;
            case 131: {
                List<BinderItem2> binderItem2s = new ArrayList<BinderItem2>();
                // Only BinderItem2 entries count here, and nothing is opened when the attachment
                // container holds none.
                for (Attachment3 attachment3 : messageItem.getAttachmentContainer().getItems()) {
                    if (attachment3 instanceof BinderItem2) {
                        binderItem2s.add((BinderItem2) attachment3);
                    }
                }
                if (!binderItem2s.isEmpty()) {
                    dispatchEntity(binderItem2s.get(0));
                }
            }
            break;
            case 132: {
                List<BinderItem2> binderItem2s = new ArrayList<BinderItem2>();
                List<Attachment> attachments = new ArrayList<Attachment>();
                for (Attachment3 attachment3 : messageItem.getLinkedContainer().getItems()) {
                    if (attachment3 instanceof BinderItem2) {
                        binderItem2s.add((BinderItem2) attachment3);
                    } else if (attachment3 instanceof Attachment) {
                        attachments.add((Attachment) attachment3);
                    }
                }

                // A BinderItem2 takes precedence over an Attachment. For example, a container
                // holding one Attachment and one BinderItem2 shares the BinderItem2 and leaves
                // currentFolder as it was.
                if (!binderItem2s.isEmpty()) {
                    binderEntity = binderItem2s.get(0);
                } else if (!attachments.isEmpty()) {
                    currentFolder = attachments.get(0);
                }
                // Clearing pendingItem makes sharePendingFile use the entity or folder chosen
                // above, not a feed picked earlier.
                pendingItem = null;
                sharePendingFile();
            }
            break;
            case 133: {
                List<BinderItem2> binderItem2s = new ArrayList<BinderItem2>();
                List<Attachment> attachments = new ArrayList<Attachment>();
                for (Attachment3 attachment3 : messageItem.getAttachmentContainer().getItems()) {
                    if (attachment3 instanceof BinderItem2) {
                        binderItem2s.add((BinderItem2) attachment3);
                    } else if (attachment3 instanceof Attachment) {
                        attachments.add((Attachment) attachment3);
                    }
                }
                if (!binderItem2s.isEmpty()) {
                    binderEntity = binderItem2s.get(0);
                } else if (!attachments.isEmpty()) {
                    currentFolder = attachments.get(0);
                }
                pendingItem = null;
                sharePendingFile();
            }
            break;
            case 134:
                showDeleteReplyDialog(messageItem, "delete_todo_reply_dlg");
                break;
            case 135:
                showDeleteFileDialog(messageItem);
                break;
            case 136:
                showDeleteFileDialog(messageItem, "delete_pages_dlg");
                break;
            case 137:
                showDeleteTodoDialog(messageItem, "delete_pure_todo_dlg");
                break;
            case 138:
                editTodo(messageItem.getTodo());
                break;
            case 139:
                addMessageToTasks(messageItem);
                break;
            case 140: {
                // Picks the file with the same order as 117, but only one: the first page's file,
                // else the resource's file, else the first of the message's files.
                List<Attachment> attachments = messageItem.getPages();
                BinderItem2 file = null;
                if (ListUtils.isEmpty(attachments)) {
                    FeedResource attachment1 = messageItem.getResource();
                    if (attachment1 != null) {
                        file = attachment1.getFile();
                    } else {
                        file = messageItem.getFiles().get(0);
                    }
                } else {
                    file = attachments.get(0).getFile();
                }
                openMoveFolderPicker(file);
                break;
            }
            default: {
            }
            break;
        }
    }

    /**
     * Finds the page to open in this order. First comes the page of the message's own page
     * reference, then the page of a page reference that is the parent's target. If the message has
     * no page group, its file is used. Otherwise the first page that is neither null nor deleted
     * is used, and null is passed when every page is deleted.
     */
    private void openItemWithType(ChatMessage feed, InputMode type) {
        if (feed == null) {
            return;
        }
        if (feed.getPageReference() != null) {
            Attachment template = feed.getPageReference().getPage();
            if (template != null) {
                openPageInViewer(feed, type, template);
                return;
            }
        }
        if (feed.getParent() != null && feed.getParent().getTarget() != null &&
            feed.getParent().getTarget() instanceof PageReference) {
            Attachment template = ((PageReference) feed.getParent().getTarget()).getPage();
            if (template != null) {
                openPageInViewer(feed, type, template);
                return;
            }
        }
        if (feed.getPageGroup() == null) {
            openPageInViewer(feed, type, feed.getFile());
            return;
        }

        List<Attachment> list = feed.getPages();
        Attachment item = null;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Attachment page = list.get(i);
                if (page != null && !page.isDeleted()) {
                    item = page;
                    break;
                }
            }
        }
        openPageInViewer(feed, type, item);
    }

    /**
     * Both buttons report back to this fragment. The bundle carries the message's object id and
     * item id so the click handler can find the reply, and the tag tells the reply dialogs apart.
     */
    private void showDeleteReplyDialog(final ChatMessage message, String tag) {
        if (message == null) {
            return;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        String title = AppEnvironment.getString(R.string.Delete_Reply);
        String content = AppEnvironment.getString(R.string.Delete_your_reply);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(AppEnvironment.getString(R.string.Delete), this);
        builder.setNegativeButton(AppEnvironment.getString(R.string.Cancel), this);
        Bundle set = new Bundle();
        set.putString("objectId", message.getObjectId());
        set.putString("itemId", message.getId());
        builder.setArguments(set);
        super.showDialog(builder.create(), tag);

    }

    /**
     * Forwards the resource at the given index. An out-of-range index gives a null resource; with
     * two resources and index 2, forwardResource receives null.
     */
    private void shareResourceAt(ChatMessage message, int index) {

        if (message == null) {
            Log.e("chat_fragment", "onEmailResourceShareClick(), feed is null");
            return;
        }
        if (message.getResources() == null) {
            return;
        }
        FeedResource resource = getResourceAt(message, index);
        forwardResource(message, resource);
    }

    /**
     * A host long-click listener, when present, receives the creator as a UserImpl, and the
     * default handling is skipped. Otherwise another user's message inserts a mention, and the
     * input bar is shown. In a non-default layout with voice allowed, the bottom bar appears with
     * the record icon and the emoji button is made invisible.
     */
    private void handleAvatarLongPress(ChatFeed feed, View view) {
        if (feed != null && !isRecording) {
            if (chatController != null && chatController.getMemberAvatarLongClickedActionListener() != null) {
                BinderMember member = feed.getMessage().getCreator();
                chatController.getMemberAvatarLongClickedActionListener().onAction(view, new UserImpl(member));
                return;
            }

            if (!feed.isOwn()) {
                insertMention(feed.getMessage());
            }
            inputBar.setVisibility(View.VISIBLE);

            if (!isDefaultInputLayout()) {
                if (canSendVoice()) {
                    bottomBar.setVisibility(View.VISIBLE);
                    emojiButton.setVisibility(View.INVISIBLE);
                    actionButton.setImageResource(R.drawable.chat_action_record);
                }
            }
        }
    }

    /**
     * The object is cast to Binder4, so any other type throws ClassCastException; nothing is sent
     * when conversationController is null.
     */
    private void notifyPageChanged(Object object) {
        if (conversationController != null) {
            conversationController.onPageChanged((Binder4) object);
        }
    }

    /**
     * The toast is shown in every case. Only when fromCopy is false does the code go further: a
     * host copy listener wins, and otherwise the jump to the binder happens when the config flag
     * allows it.
     */
    @Override
    public void onResourceCopied(Binder3 binder, boolean fromCopy) {
        ToastUtils.showToast(AppEnvironment.getContext(), R.string.Copied_Successfully);
        if (!fromCopy) {
            if (chatController != null && chatController.getCopyFileEventListener() != null) {
                chatController.getCopyFileEventListener().onEvent(new ChatImpl(binder));
                return;
            }
            if (conversationController != null) {
                if (ConfigManager.getInstance().getBoolean(R.bool.enable_jump_after_copy_resource)) {
                    conversationController.jumpToBinder(binder);
                }
            }
        }
    }

    @Override
    public void openFile(String path, String name) {
        // The path string is parsed as a Uri and opened along with the display name.
        FileUriUtils.openFile(getActivity(), Uri.parse(path.toString()), name);
    }

    @Override
    public void openUrl(String url) {
        // Empty URLs are ignored. A malformed URL prints its stack trace and leaves realUrl null,
        // and that null is still passed to ToastUtils.openUrl.
        if (!TextUtils.isEmpty(url)) {
            URL realUrl = null;
            try {
                realUrl = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            ToastUtils.openUrl(getActivity(), realUrl);
        }
    }

    /**
     * Returns null for a null message, a negative index or an index at or past the end. With three
     * resources, index 1 gives the second one and index 3 gives null. The resource list must be
     * non-null; shareResourceAt checks that before calling.
     */
    private FeedResource getResourceAt(ChatMessage data, int index) {
        if (data == null || index < 0) {
            return null;
        }
        List<FeedResource> list = data.getResources();
        if (index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    /**
     * Opens what the message's parent points to. A deleted Attachment or SignatureFile is ignored.
     * A signature file opens through UIHelper with the message's binder, and an Attachment or
     * BinderItem2 opens in the viewer. Targets of any other type, or a missing parent or target,
     * do nothing.
     */
    private void openAttachment(ChatMessage feed, InputMode type) {

        if (feed == null) {
            return;
        }
        MessageParent file = feed.getParent();
        if (file == null) {
            return;
        }
        Attachment3 target = file.getTarget();
        if (target == null) {
            return;
        }
        if (target instanceof Attachment) {
            Attachment attachment = (Attachment) target;
            if (attachment.isDeleted()) {
                return;
            }
            openPageInViewer(feed, type, attachment);
        } else if (target instanceof SignatureFile) {
            SignatureFile attachment = (SignatureFile) target;
            if (attachment.isDeleted()) {
                return;
            }
            final Binder2 parent = feed.getBinder();
            UIHelper.openSignatureFile(getContext(), parent, attachment, false);
        } else if (target instanceof BinderItem2) {
            openPageInViewer(feed, type, (BinderItem2) target);
        }
    }
}
