package com.belrazo.binder.ui.chat;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v7.app.AlertDialog;

import com.belrazo.binder.service.BinderApi3;
import com.belrazo.binder.framework.base.MvpFragment;
import com.belrazo.binder.framework.config.ConfigManager;
import com.belrazo.binder.framework.contact.ContactDetailsFragment;
import com.belrazo.binder.framework.select.binder.SelectBinderFragment;
import com.belrazo.binder.framework.select.folder.SelectFolderFragment;
import com.belrazo.binder.framework.share.ShareHelper;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Attachment3;
import com.belrazo.binder.model.entity.Attachments;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.Resource;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.CommonDialogBuilder;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.PageLauncher;
import com.belrazo.binder.ui.common.ScrollTracker;
import com.belrazo.binder.ui.conversation.ConversationController;
import com.belrazo.binder.ui.emoji.EmojiGridFragment;
import com.belrazo.binder.ui.emoji.EmojiPanel;
import com.belrazo.binder.ui.files.FilesPresenter;
import com.belrazo.binder.ui.flow.FlowActionHelper;
import com.belrazo.binder.ui.util.ContactUtils;
import com.belrazo.binder.ui.util.FeedTextUtils;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderVoMapper;
import com.belrazo.binder.ui.vo.ChatFeed;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.common.framework.R;
import com.belrazo.core.CoreManager;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;

import ezvcard.VCard;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.parceler.Parcels;

/**
 * A class implements Message Fragment
 *
 */
public class ChatFragment extends MvpFragment<ChatPresenter>
        implements ChatView2, View.OnClickListener, View.OnFocusChangeListener, ChatAdapter2.ChatItemListener,
        View.OnTouchListener, FlowActionHelper.Callback, EmojiGridFragment.OnEmojiClickedListener,
        EmojiPanel.Listener, MentionHelper.Callback, AcdStatusPresenter.Callback {
    private static final String TAG = "chat_fragment";

    ListView chatListView;
    ChatFeedAdapter chatAdapter;

    private View rootView;
    private View acdStatusLayout;
    private ImageView avatarView;
    private LinearLayout inputContainer;
    private EmojiconAutoMentionedTextView messageInput;

    private BrandingImageButton attachButton;
    private ImageButton actionButton;
    private RelativeLayout voiceRecordLayout;

    private TextView titleView;

    private TextView errorView;
    private ImageView arrowView;
    private int unreadCount = 0;
    private int inputMode = 2;

    private MentionHelper mentionHelper;

    private ChatMessage currentMessage = null;

    private String pendingText = null;

    private float containerStartX = 0.0F;

    private ChatMessage focusedItemBackup = null;
    private View emptyHeaderView;
    private LinearLayout newMessageBadgeLayout;

    private ConversationController conversationController;
    private ChatControllerImpl chatController;
    private ChatConfig chatConfig;
    private AlphaAnimation fadeAnimation;
    private AcdStatusPresenter acdStatusPresenter;

    /**
     * Clears any draft first, so the edited message's text replaces it instead of mixing with it.
     * currentMessage is set even when the text cannot be filled in below.
     */
    private void editFeed(final ChatFeed feed, final BinderItem item) {
        resetInput();

        currentMessage = feed.getItem();
        // Flow mode is left before the input panel is shown for editing.
        if (inputMode == 0) {
            exitFlowMode();
        }
        showInputPanel(true);
        if (currentMessage != null && messageInput != null && item != null) {
            pendingText = FeedTextUtils.getDisplayText(item);
            setEditing(true);
            messageInput.setText(pendingText);
            // Puts the caret after the prefilled text.
            messageInput.setSelection(pendingText.length());
            // Focus and the keyboard are requested from a posted task 200 ms later, not in this
            // call, so the input panel shown above is already in place.
            messageInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    messageInput.requestFocus();
                    ToastUtils.showKeyboard(messageInput.getContext(), messageInput);
                }
            }, 200);
        }
    }

    /**
     * If 2FA is required for the feed, the context menu is opened only after 2FA succeeds.
     *
     * @param feed the action with
     * @param v    the context menu
     */
    private void check2FABeforeShowContextMenu(ChatFeed feed, final View v) {
        // A null feed opens the menu with no 2FA check. Otherwise the controller is looked up by
        // the feed's binder id under the "ChatController" key.
        Log.i(TAG, "check2FABeforeShowContextMenu() called with: feed = {}, view = {}", feed, v);
        if (feed == null) {
            getActivity().openContextMenu(v);
            return;
        }
        String binderId = feed.getItem().getBinderId();
        ChatControllerImpl impl = (ChatControllerImpl) ActionListenerManager.getInstance()
                .getObject(binderId, "ChatController");

        // The menu opens without a challenge when there is no controller, the controller has no
        // 2FA listener, or the feed does not need 2FA.
        if (impl == null || impl.get2FAActionListener() == null || !is2FARequired(feed)) {
            Log.i(TAG, "check2FABeforeShowContextMenu: No 2FA required");
            getActivity().openContextMenu(v);
            return;
        }

        impl.get2FAActionListener().onAction(v, new ApiCallback<Boolean>() {
            @Override
            public void onCompleted(Boolean result) {
                Log.i(TAG, "check2FABeforeShowContextMenu: onCompleted() called with: result = {}", result);
                // The menu opens only on a true result. A false result or an error leaves it
                // closed.
                if (result) {
                    getActivity().openContextMenu(v);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "check2FABeforeShowContextMenu: onError() called with: errorCode = {}, errorMsg = {}",
                        errorCode, errorMsg);
            }
        });
    }

    @Override
    public void handleItemAction(final ChatAdapter2.ItemAction action, final ChatFeed feed, final View view,
            final Object data) {
        // Most branches break so the keyboard is shown at the end. The JOIN_MEET branch with a
        // listener, the SIGN branch for an already signed file and the INITIATE_AUDIO_CALL branch
        // for an ACD binder return early and skip it.
        switch (action) {
            case AUDIO:
                playAudio(feed); // play audio
                break;
            case AVATAR:
                openProfile(feed);
                break;
            case AVATAR_LONG:
                showAvatarContextMenu(feed, view); // Show chat avatar context menu
                break;
            case VIDEO:
                playVideo(feed.getItem()); // play video
                break;
            case PAGE:
                openFeedPage(feed.getItem(), InputMode.NORMAL_PAGE);
                break;
            case EDIT_PAGE:
                openFeedPage(feed.getItem(), InputMode.EDIT_PAGE);
                break;
            case EMAIL_RESOURCE:
                openEmailResource(feed.getItem(), (Integer) data);
                break;
            case EMAIL_RESOURCE_SHARE:
                shareEmailResource(feed.getItem(), (Integer) data);
                break;
            case TODO:
                openTodo(data);
                break;
            case TODO_ACTIVITIES:
                openTodoActivities(data); // goto todo when click todo activities
                break;
            case ALL_PINNED_ITEMS:
                showAllPinnedItems();
                break;
            case NOTE:
                openNote(feed.getItem());
                break;
            case CONTAINER_LONG:
                check2FABeforeShowContextMenu(feed, view);
                break;
            case BEGINNING_ADD_MEMBERS: {
                if (conversationController != null) {
                    // The members come from the "UserBinderVO" argument, unwrapped from its
                    // Parcels wrapper.
                    BinderVoMapper map = (BinderVoMapper) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
                    conversationController.inviteMembers(map.getUserBinder().getMembers());
                }
                break;
            }
            case BEGINNING_ADD_SERVICE: {
                URL serviceLink = null;
                try {
                    serviceLink = new URL("http://www.vendor.example");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                ToastUtils.openUrl(AppEnvironment.getAppContext(), serviceLink);
                break;
            }
            case BEGINNING_EMAIL_TO_BINDER:
                if (presenter != null) {
                    presenter.emailToBinder();
                }
                break;
            case BEGINNING_EDIT: {
                editBeginning((String) data);
                break;
            }
            case PLAY_MEET_RECORDING: {
                String uri = feed.getItem().getRecordingUri();
                if (uri != null) {
                    ToastUtils.openUri(AppEnvironment.getAppContext(), uri);
                } else {
                    Log.e(TAG, "PLAY_MEET_RECORDING, uri is null");
                }
                break;
            }
            /*
              Join the associated meet
             */
            case JOIN_MEET: {
                // The meet is handed to the join listener set on the chat controller. Without one,
                // nothing is opened here.
                if (feed == null) {
                    Log.e(TAG, "JOIN_MEET, feed is null");
                    break;
                }
                ChatMessage originalFeed = feed.getItem();
                if (originalFeed == null) {
                    Log.e(TAG, "JOIN_MEET, originalFeed is null");
                    break;
                }
                Binder3 binder = originalFeed.getMeet();
                if (chatController != null && chatController.getJoinMeetActionListener() != null) {
                    chatController.getJoinMeetActionListener().onAction(null, new MeetImpl(binder));
                    return;
                }
                break;
            }
            case CANCEL_UPLOADING:
                if (feed == null) {
                    break;
                }
                cancelUploading(feed.getItem()); // cancel uploading
                break;
            case MXBUTTON: {
                if (feed == null) {
                    break;
                }
                // The button's view carries four tags: source, id, prefix and message id. The
                // source decides which bot action runs.
                Log.e(TAG, "MxButton:" + view.getTag(R.id.tag_key_1) + " -- " + view.getTag(R.id.tag_key_2));
                String source = (String) view.getTag(R.id.tag_key_1);
                String id = (String) view.getTag(R.id.tag_key_2);
                String prefix = (String) view.getTag(R.id.tag_key_3);
                String messageId = (String) view.getTag(R.id.tag_key_4);

                if ("bot_account_link".equals(source)) {
                    if (presenter != null) {
                        presenter.linkBotAccount(feed.getItem());
                    }
                } else if ("bot_postback".equals(source)) {
                    if (presenter != null) {
                        // The postback is sent on behalf of the current account's user.
                        presenter.postbackBot(feed.getItem(), prefix, id, messageId,
                                AppEnvironment.getAccount().getUserId());
                    }
                } else if ("callback".equals(source)) {
                    // callback buttons are not handled
                }
                break;
            }
            case SIGN: {
                SignatureFile file = feed.getItem().getSignatureFile();
                // A signed file is not reopened for signing.
                if (file.isSigned()) {
                    return;
                }
                Binder2 binder = feed.getItem().getBinder();
                PageLauncher.openSignature(getContext(), binder, file, false);
                break;
            }
            case FLOW:
                openFlow(feed, false);
                break;
            case FLOW_SHOW_KEYBOARD:
                openFlow(feed, true);
                break;
            case FLOW_ATTACHMENT:
                openFirstAttachment(feed.getItem(), InputMode.NORMAL_PAGE);
                break;
            case TODO_ATTACHMENT:
                openTodoAttachment(feed.getItem(), InputMode.NORMAL_PAGE);
                break;
            case FLOW_BASE_OBJECT_PAGE:
                openBaseObjectPage(feed.getItem(), InputMode.NORMAL_PAGE);
                break;
            case SHOW_CONTACT_DETAILS: {
                BinderItem2 contact = feed.getItem().getContact();
                if (contact != null) {
                    Bundle args = new Bundle();
                    BinderFileVO vo = new BinderFileVO();
                    vo.copyFrom(contact);
                    args.putParcelable("BinderFileVO", Parcels.wrap(vo));
                    ToastUtils.showFragment(getContext(), MXStackActivity.class, ContactDetailsFragment.class.getName(), args);
                }
                break;
            }
            case SAVE_CONTACT: {
                ContactUtils.saveContact(getActivity(), (VCard) view.getTag(R.id.tag_key_2));
                break;
            }
            case INITIATE_AUDIO_CALL: {
                // Missed-call taps in ACD binders are ignored. Otherwise a listener set on the
                // chat controller takes precedence, and the built-in audio call runs only when
                // VoIP is enabled.
                if (feed.getItem().getBinder().isAcdBinder()) {
                    return;
                }
                BinderMember caller = feed.getItem().getMeet().getOwner();
                if (chatController != null && chatController.getOnMissedCallClickedListener() != null) {
                    chatController.getOnMissedCallClickedListener().onAction(view, new UserImpl(caller));
                } else if (CoreManager.getInstance().getConfig().isVoipEnabled()) {
                    startAudioCall(caller);
                }
                break;
            }
            default:
                break;
        }
        // Reached only by branches that break, including unknown actions, so the input keeps the
        // keyboard after the tap.
        ToastUtils.showKeyboard(getActivity(), messageInput);
    }

    private void showAllPinnedItems() {
    }

    private void showDeleteFileDialog(final ChatMessage item, final String message) {
        if (item == null) {
            return;
        }

        // This fragment handles both buttons. The object id and item id travel in the dialog
        // arguments so the click handler can tell which file to delete.
        ScrollTracker.DialogBuilder builder = new ScrollTracker.DialogBuilder(getActivity());
        String dialogTitle = AppEnvironment.getString(R.string.Dlg_title_delete_file);
        String dialogMsg = AppEnvironment.getString(R.string.Msg_delete_file);
        builder.setTitle(dialogTitle);
        builder.setMessage(dialogMsg);
        builder.setPositiveButton(AppEnvironment.getString(R.string.Delete), this);
        builder.setNegativeButton(AppEnvironment.getString(R.string.Cancel), this);
        Bundle args = new Bundle();
        args.putString("objectId", item.getObjectId());
        args.putString("itemId", item.getId());
        builder.setArguments(args);

        super.showDialog(builder.create(), message);
    }

    /**
     * Open resource page with given input mode
     *
     * @param message
     * @param inputMode
     * @param object
     */
    private void openAttachmentPage(ChatMessage message, InputMode inputMode, Attachment3 object) {
        // Only Attachment and BinderItem2 objects are opened, and only when the message has a
        // binder. Any other input returns without calling prepareOpenPage.
        if (message == null || inputMode == null || object == null) {
            return;
        }

        if (!(object instanceof Attachment)
                && !(object instanceof BinderItem2)) {
            return;
        }
        Binder2 object2 = message.getBinder();
        if (object2 == null) {
            return;
        }
        prepareOpenPage();
        switch (inputMode) {
            case NORMAL_PAGE:
                PageLauncher.openPage(getActivity(), object2, object);
                break;
            case COMMENT_PAGE:
                PageLauncher.openCommentPage(getActivity(), object2, null, object);
                break;
            case ANNOTATE_PAGE:
                PageLauncher.openAnnotatePage(getActivity(), object2, object, false);
                break;
            case EDIT_PAGE:
                PageLauncher.openEditPage(getActivity(), object2, object, false);
                break;
            case RECORDING_PAGE:
                PageLauncher.openRecordingPage(getActivity(), object2, object);
                break;
        }
    }

    @Override
    public void shareEntity(final BinderItem2 binderItem2, final List<Attachment> source, final String objectId,
                            final String external, final String internal) {
        // The presenter may take over the share itself. Otherwise the shared ShareHelper is reset
        // before it is set up, so nothing from an earlier share is carried over. The presenter
        // must also be a FilesPresenter here, or the cast throws.
        if (presenter != null && !presenter.interceptShare(objectId, external, internal)) {
            ShareHelper.getInstance().reset();
            ShareHelper.getInstance().setPresenter((FilesPresenter) presenter);
            ShareHelper.getInstance().setActivity(getActivity());
            FileUtils.shareFile((FilesPresenter) presenter, binderItem2, objectId);
        }
    }

    @Override
    public void shareFeedToBinder(final ChatMessage chatMessage, final String external, final String internal,
                                  String message) {
        if (presenter != null && !presenter.interceptShare(external, internal, message)) {
            ShareHelper.getInstance().reset();
            ShareHelper.getInstance().setPresenter((FilesPresenter) presenter);
            ShareHelper.getInstance().setActivity(getActivity());
            ShareHelper.getInstance().setFiles(chatMessage.getShareFiles());
            // The first argument is the inverse of the message's private flag.
            ShareHelper.getInstance().share(!chatMessage.isPrivate(), false, external, 2);
        }
    }

    private void openEmailResource(ChatMessage item, Integer position) {
        Resource resource = getResource(item, position);
        if (resource == null) {
            Log.e(TAG, "No resource");
            return;
        }
        BinderItem2 binderItem2 = resource.getFile();
        if (binderItem2 != null) {
            PageLauncher.openPage(getActivity(), item.getBinder(), binderItem2);
        }
    }

    private void handleResource(ChatMessage item, Resource resource) {
        if (presenter != null) {
            presenter.handleResource(item, resource);
        }
    }

    @Override
    public void onUpdateTime(long time) {
        if (presenter != null) {
            presenter.updateTime(time);
        }
    }

    private void copyToBinder(ChatMessage item, List<BinderItem2> items, List<Attachment> attachments) {
        if (item == null) {
            return;
        }
        Bundle args = new Bundle();
        // The action type and id are set, and the resources handed to the presenter, only when
        // there are items to copy. The selection screen still opens when the list is empty.
        args.putString("sourceBoardId", getSourceBinderId());
        args.putInt("action_module", 2);
        if (items != null && !items.isEmpty()) {
            args.putString("action_type", "action_copy_feed_resource");
            args.putInt("action_id", 124);

            if (presenter != null) {
                presenter.setResourcesToCopy(items);
            }
        }
        args.putBoolean("only_show_folders", true);
        args.putBoolean("show_create_binder",
                ConfigManager.getInstance().getBoolean(R.bool.enable_create_binder));
        args.putBoolean("show_current_binder", canShowCurrentBinder());
        args.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));

        // When the presenter cannot select a binder, the flow starts directly at folder selection.
        if (presenter != null && presenter.canSelectBinder()) {
            ToastUtils.startFragment(getActivity(), PageLauncher.getActivityClass(8),
                    SelectBinderFragment.class.getName(), args, "select_binder_fragment");

        } else {
            args.putBoolean("arg_jump_to_select_folder_fragment", true);
            ToastUtils.startFragment(getActivity(), PageLauncher.getActivityClass(8),
                    SelectFolderFragment.class.getName(), args, SelectFolderFragment.SELECT_FOLDER_TAG);
        }
    }

    /**
     * Scroll to the item
     *
     * @param item
     */
    @Override
    public void scrollToFeed(Attachment3 item, boolean isAnnotation) {
        // Only a ChatMessage yields a binder id and an adapter position. Any other item keeps
        // position 0 and still has to pass the binder check below.
        if (item == null) {
            return;
        }
        int position;
        String itemObjectId;
        if (item instanceof ChatMessage) {
            ChatMessage message = (ChatMessage) item;
            itemObjectId = message.getBinderId();
            position = chatAdapter.getPositionById(message.getId());
        } else {
            itemObjectId = "";
            position = 0;
        }

        if (!itemObjectId.equals(getBinderVO().getBinderId())) {
            Log.w(TAG, "scrollToFeed: not this binder, skip!");
            return;
        }

        // A position of -1 means the message is not among the loaded feeds. Clearing the backup
        // after a direct scroll keeps it from being applied later.
        if (position != -1) {
            scrollToPosition(position);

            focusedItemBackup = null;
        } else {
            // For an annotation, the feeds are reloaded around the message's sequence and the
            // message is kept in focusedItemBackup. For anything else that is not loaded, nothing
            // happens.
            if (isAnnotation) {
                focusedItemBackup = (ChatMessage) item;
                presenter.setAnchor(null, Long.valueOf(focusedItemBackup.getSequence()));
                presenter.reloadFeeds();
            }
        }
    }

    /**
     * Null or deleted feeds open nothing.
     */
    private void openFlow(ChatFeed feed, boolean showKeyboard) {
        if (feed == null) {
            return;
        }
        if (feed.isDeleted()) {
            return;
        }
        ChatMessage message = feed.getItem();
        PageLauncher.openFlow(getActivity(), message, showKeyboard);
    }

    /**
     * Open resource page with given input mode
     *
     * @param message
     * @param inputMode
     */
    private void openFirstAttachment(ChatMessage message, InputMode inputMode) {
        // Opens the first usable item in list order: a non-deleted Attachment or any BinderItem2.
        // Deleted attachments are skipped, and at most one page is opened.
        if (message == null) {
            return;
        }
        Attachments mediaSet = message.getAttachments();
        if (mediaSet == null || mediaSet.isEmpty()) {
            return;
        }

        List<Attachment3> objects = mediaSet.getItems();
        if (objects == null || objects.isEmpty()) {
            return;
        }

        for (Attachment3 object : objects) {
            if (object instanceof Attachment) {
                Attachment contactFile = (Attachment) object;
                if (!contactFile.isDeleted()) {
                    openAttachmentPage(message, inputMode, contactFile);
                    break;
                }
            } else if (object instanceof BinderItem2) {
                openAttachmentPage(message, inputMode, (BinderItem2) object);
                break;
            }
        }
    }

    private enum InputMode {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE,
    }

    /**
     * Passes the member info to the adapter
     *
     * @param listener member info for the adapter
     */
    @Override
    public void setAdapterListener(BinderApi3.MemberInfo listener) {
        if (chatAdapter != null) {
            chatAdapter.setMemberInfo(listener);
        }
    }

    /**
     * The count grows across calls while the banner is shown. For example, 3 then 2 unread gives
     * 5. Hiding the banner resets it to 0. The count is kept only when the error view exists.
     */
    @Override
    public void setNewMessageBanner(boolean show, int unread) {
        if (newMessageBadgeLayout != null) {
            newMessageBadgeLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (errorView != null) {
            if (show) {
                unreadCount += unread;
                errorView.setText(getString(R.string._New_Messages, unreadCount));
            } else {
                unreadCount = 0;
            }
        }
    }

    @Override
    public void onMoveSucceeded(Binder3 object) {
        ToastUtils.showToast(AppEnvironment.getAppContext(), R.string.Move_successfully);
    }

    @Override
    public void onRefreshFinished(Binder3 object, boolean updateUI) {
        if (mentionHelper != null) {
            // Waits 200 ms before refreshing when the UI was updated, and refreshes immediately
            // otherwise.
            mentionHelper.setRefreshDelay(updateUI ? 200 : 0);
            mentionHelper.refresh();
        }
    }

    @Override
    public void onRequestFailed(int errorCode, Binder3 object) {
        showRequestError(object, errorCode);
    }

    private void showRequestError(Binder3 object, int errorCode) {
        AlertDialog.Builder dialogBuilder = new CommonDialogBuilder(getActivity());
        // Error code 3000 gets the no-connection wording and every other code the generic one.
        // Both offer a retry through the presenter.
        if (errorCode == 3000) {
            dialogBuilder.setTitle(R.string.No_Internet_Connection);
            dialogBuilder.setMessage(R.string.Please_try_again_once_you_have_a_network_connection);
        } else {
            dialogBuilder.setTitle(R.string.Something_went_wrong);
            dialogBuilder.setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
        }
        dialogBuilder.setNegativeButton(R.string.Dismiss, null);
        dialogBuilder.setPositiveButton(R.string.Retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.retry();
            }
        });
        dialogBuilder.show();
    }

    @Override
    public void updateBinderHeader(Binder2 binder, boolean isRefreshing) {
        if (binder != null) {
            if (acdStatusLayout != null) {
                acdStatusLayout.setVisibility(binder.isAcdBinder() ? View.VISIBLE : View.GONE);
            }
            if (!binder.isAcdBinder()) {
                return;
            }
            // The empty header is added only while the list has no header, so repeated updates do
            // not stack it. The inflated view is kept and reused.
            if (chatListView != null && chatListView.getHeaderViewsCount() < 1) {
                if (emptyHeaderView == null) {
                    emptyHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_header_empty_view, null);
                }
                chatListView.addHeaderView(emptyHeaderView);
            }
        }
        if (acdStatusPresenter != null) {
            acdStatusPresenter.updateBinder(binder, isRefreshing);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    @Override
    public void onStatusUpdate(int status, String errMsg) {
    }

}
