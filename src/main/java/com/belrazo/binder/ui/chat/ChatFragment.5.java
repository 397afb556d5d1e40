/*
 * Drives the chat screen's message list, input bar and item actions on behalf of a presenter.
 * setupChat tears down any earlier presenter, builds a new one together with the chat controller
 * and the pending-items view model, and only then attaches this view, so presenter callbacks such
 * as setListItems and setEmptyHeaderVisible can rely on those fields. The input bar moves between
 * text, voice and recording states through setTextOrVoiceMode and setRecordingMode, which share
 * the isBlocked and isKeyboardShown flags. Sending, commenting, deleting and opening attachments
 * all pass through the presenter, and delete confirmations carry the target ids in dialog extras
 * with this fragment as the button listener.
 */
package com.belrazo.binder.ui.chat;

import android.arch.lifecycle.ViewModelProviders;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cpiz.android.bubbleview.BubblePopupWindow;
import com.cpiz.android.bubbleview.RelativePos;
import com.belrazo.binder.base.message.ChatMessageSender;
import com.belrazo.binder.base.mvp.BasePresenterFragment;
import com.belrazo.binder.base.theme.ThemeManager;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.MessageParent;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.PageContainer;
import com.belrazo.binder.ui.common.ScrollTracker;
import com.belrazo.binder.ui.emoji.EmojiKeyboard;
import com.belrazo.binder.ui.emoji.EmojiPicker;
import com.belrazo.binder.ui.flow.FlowController;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.FileUriUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionUtils;
import com.belrazo.binder.ui.util.MessageUtils;
import com.belrazo.binder.ui.util.MimeTypes;
import com.belrazo.binder.ui.util.PrefUtils;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderVoMapper;
import com.belrazo.binder.ui.vo.ChatFeed;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.binder.ui.widget.FteBubble;
import com.belrazo.common.framework.R;
import com.belrazo.core.ConversationManager;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;

import java.io.File;
import java.util.List;

import org.parceler.Parcels;

/**
 * Acts as the chat view and as the listener for clicks, focus, touch, flow, emoji, mention and
 * status callbacks, so most UI events are routed back through its methods.
 */
public class ChatFragment extends BasePresenterFragment<ChatPresenter>
        implements ChatView, View.OnClickListener, View.OnFocusChangeListener, ChatItemView.ChatItemListener,
        View.OnTouchListener, FlowController.Callback,
        EmojiPicker.EmojiconClickListener, EmojiKeyboard.OnBackspaceListener, MentionHelper.Callback,
        AcdStatusPresenter.Callback {
    /**
     * Static, so the value is shared by every instance of the fragment.
     */
    private static int pageSize = 20;

    private ChatConfig chatConfig;
    private ChatControllerImpl chatController;
    private ChatMessageSender messageSender;

    private RelativeLayout voiceRecordLayout;
    private RelativeLayout headerContainer;
    private LinearLayout inputBar; //container of EditText

    private BrandingImageButton toggleButton; //按钮：显示'ExtraLayout'
    private LinearLayout emojiPanel;
    private LinearLayout extraLayout;

    private View highlightView;
    private View bottomBar;
    private View extraView;
    private EmojiconAutoMentionedTextView messageInput;

    private ImageView avatarView;
    private TextView titleView;
    private ImageView arrowView;
    private View recordingLayout;
    private BrandingImageButton attachButton;
    private ImageButton actionButton;
    private Button voiceButton;
    private LinearLayout inputLayout;
    private CheckableImageButton emojiToggleButton;

    private SwipeRefreshLayout chatRefreshLayout;
    private FlexibleRichTextView pendingDocumentsText;
    private View emptyView;
    private View emptyStateView;
    private FlexibleRichTextView transactionText;
    private boolean isRecording;

    ListView messageList;
    ChatAdapter messageAdapter;
    private View listFooterView;
    private View emptyHeaderView;
    private boolean emptyHeaderAdded = false;

    private AlphaAnimation fadeAnimation;

    /**
     * Selects how sendMessage sends plain text: 0 uses sendText, 1 or 2 use sendMessage, and any
     * other value sends nothing. It is reset to 2 after each send.
     */
    private int chatOption = 2;
    /**
     * Set back to 0 after every send.
     */
    private long lastSyncTime = 0L;
    private BinderMember currentMember = null;
    private Attachment currentFolder = null;
    private ChatMessage currentMessage = null;
    private String draftText = null;
    private float downX = 0.0F;
    private float downY = 0.0F;
    private int[] location = new int[2];

    private ChatClientPendingViewModel pendingViewModel;

    /**
     * Read by setTextOrVoiceMode to decide whether to schedule handler message 3 and whether to
     * hide the title. It is cleared when voice mode is refused during a connected meet.
     */
    private boolean isBlocked = false;

    /**
     * setTextOrVoiceMode sets this to false on the text path and to true on the voice path.
     */
    private boolean isKeyboardShown = false;

    /**
     * When set, every list update reopens this message instead of loading pending history.
     */
    private ChatMessage focusedItem = null;
    private int unreadCount = 0;

    /**
     * A one-shot flag: setListItems consumes it on the first update that has no focused item.
     */
    private boolean isLoadingHistory = false;
    private MentionHelper headerHelper;

    /**
     * showRecordingPage passes RECORDING_PAGE to openItemWithType.
     */
    private enum InputMode {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE
    }

    @Override
    public void setListItems(List<ChatMessage> items) {
        // The spinner stops whether or not the adapter exists, so a pull-to-refresh always ends
        // when a result arrives.
        chatRefreshLayout.setRefreshing(false);
        if (messageAdapter != null) {
            UserBinder binder = getBinderVO();
            if (binder != null) {
                // Items are only replaced when a binder VO is available, but notifyDataSetChanged
                // still runs in either case.
                messageAdapter.setItems(items, binder.getReadTime());
            }
            messageAdapter.notifyDataSetChanged();
        }

        // The unread indicator is recomputed one second after the adapter change, and not right
        // away.
        messageList.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUnreadIndicator();
            }
        }, 1000L);

        // A focused item wins over history loading, and isLoadingHistory stays true until an
        // update arrives with no focused item.
        if (focusedItem != null) {
            openMessage(focusedItem, false);
        } else if (isLoadingHistory) {
            loadPendingHistory();
            isLoadingHistory = false;
        }

        // Runs on every list update, after the focused-item or history handling.
        openBinderFromExtra();
    }

    @Override
    public void hideProgress() {
        if (listFooterView != null) {
            listFooterView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showCopyError() {
        ToastUtils.showToast(AppEnvironment.getContext(), R.string.Failed_to_copy);
    }

    /**
     * Shows a bubble tip pointing at the given view. Any exception is caught and printed, so a
     * failed tip never interrupts the caller.
     */
    private void showShareTip(View view) {
        try {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.bubble_share_content, null);
            FteBubble bubble = (FteBubble) v.findViewById(R.id.bubble_layout);
            BubblePopupWindow popupWindow = new BubblePopupWindow(v, bubble);
            popupWindow.a(true);
            popupWindow.b(true);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Dismissing the tip stores false under the "sharing_content_tips" preference.
                    PrefUtils.put(AppEnvironment.getContext(), "sharing_content_tips", Boolean.valueOf(false));
                }
            });
            // The x and y offsets are -15 dp and -30 dp, converted to pixels for the current
            // screen.
            popupWindow.showArrowTo(view, new RelativePos(2, 1), -ToastUtils.dpToPx(AppEnvironment.getContext(), 15.0F),
                    -ToastUtils.dpToPx(AppEnvironment.getContext(), 30.0F));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * When the keyboard is shown, the input is forced visible. Otherwise, if a presenter exists,
     * the conversation state decides what shows, and a missing state counts as fully enabled.
     */
    private void updateInputVisibility(boolean isKeyboardShow) {
        if (isKeyboardShow) {
            if (messageInput != null) {
                messageInput.setVisibility(View.VISIBLE);
            }
            if (inputLayout != null) {
                inputLayout.setVisibility(View.VISIBLE);
            }
        } else if (presenter != null) {
            boolean isActive;
            if (ConversationManager.getInstance().getState() != null) {
                // Chat enablement drives the input, the bottom bar and the input layout together.
                // For example, chat disabled with voice enabled hides all three but keeps the
                // action button.
                isActive = ConversationManager.getInstance().getState().isChatEnabled();
            } else {
                isActive = true;
            }

            if (messageInput != null) {
                messageInput.setVisibility(isActive ? View.VISIBLE : View.GONE);
            }
            if (bottomBar != null) {
                bottomBar.setVisibility(isActive ? View.VISIBLE : View.GONE);
            }
            if (inputLayout != null) {
                inputLayout.setVisibility(isActive ? View.VISIBLE : View.GONE);
            }

            boolean isPrivileged = true;
            if (ConversationManager.getInstance().getState() != null) {
                // Voice enablement controls only the action button.
                isPrivileged = ConversationManager.getInstance().getState().isVoiceEnabled();
            }
            if (actionButton != null) {
                actionButton.setVisibility(isPrivileged ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * false switches to text input and true switches to voice input. Nothing happens when the
     * action button has not been bound.
     */
    private void setTextOrVoiceMode(boolean isClicked) {
        Log.d("chat_fragment", "onTextOrVoiceButtonClicked isClicked = " + isClicked);
        if (actionButton == null) {
            return;
        }

        if (!isClicked) {
            isKeyboardShown = false;
            // The default layout hides the whole input bar and changes the record button through
            // updateRecordButton. Other layouts swap the bottom bar for the voice button and
            // change the action icon.
            if (isDefaultInputLayout()) {
                inputBar.setVisibility(View.VISIBLE);
                // Cancels any message 3 still pending from voice mode, so it cannot fire after
                // returning to text.
                timerTickHandler.removeMessages(3);
                updateRecordButton(101);
            } else {
                bottomBar.setVisibility(View.VISIBLE);
                voiceButton.setVisibility(View.INVISIBLE);
                actionButton.setImageResource(R.drawable.chat_action_record);
            }
        } else {
            // Voice input is refused while a meet has audio connected. The alert shows, isBlocked
            // is cleared, and the keyboard flag and views stay untouched.
            if (MeetManager.isMeetInProgress() && MeetManager.getInstance().isAudioConnected()) {
                MXAlertDialog.showAlert(AppEnvironment.getContext(),
                        AppEnvironment.getString(R.string.Concurrent_Audio_Device), null);
                isBlocked = false;
                return;
            }

            isKeyboardShown = true;

            if (isDefaultInputLayout()) {
                inputBar.setVisibility(View.INVISIBLE);
                updateRecordButton(102);
                if (isBlocked) {
                    // Message 3 is only scheduled, 3000 ms later, when the input is blocked.
                    timerTickHandler.sendEmptyMessageDelayed(3, 3000L);
                }
            } else {
                bottomBar.setVisibility(View.INVISIBLE);
                voiceButton.setVisibility(View.VISIBLE);
                actionButton.setImageResource(R.drawable.keyboard_emoji);
            }

            if (titleView != null) {
                titleView.setVisibility(isBlocked ? View.GONE : View.VISIBLE);
            }
            // Clicks the checked emoji toggle so its own click handling runs and the panel changes
            // state through the normal path.
            if (emojiPanel != null && emojiToggleButton != null && emojiToggleButton.isChecked()) {
                emojiToggleButton.performClick();
            }
        }
    }

    /**
     * Whitespace-only text returns early and leaves the input untouched. Otherwise the text is
     * filtered, sent either as a comment on currentMessage or as a new message, and the input
     * state is reset.
     */
    private void sendMessage(boolean isComment) {
        if (messageInput == null) {
            return;
        }
        String content = messageInput.getText().toString();
        if (TextUtils.isEmpty(content.trim())) {
            return;
        }

        if (chatController != null && chatController.getChatMessageFilter() != null) {
            // The controller's filter is applied before mentions are parsed, so mentions are
            // matched against the filtered text.
            content = chatController.getChatMessageFilter().filter(content);
        }

        if (presenter != null) {
            if (isComment) {
                // The comment path picks a presenter call by the feed type of currentMessage: 260
                // goes to addMeetComment, 605 to addRelatedComment, and anything else to
                // addComment.
                int type = currentMessage.getFeedType();
                if (type == 260) {
                    ((ChatPresenter) presenter).addMeetComment(currentMessage, content, MentionUtils.parseMentions(content, messageSender.getMentionedUsers()));
                } else if (type == 605) {
                    ((ChatPresenter) presenter).addRelatedComment(currentMessage, content, MentionUtils.parseMentions(content, messageSender.getMentionedUsers()));
                } else {
                    ((ChatPresenter) presenter).addComment(currentMessage, content, MentionUtils.parseMentions(content, messageSender.getMentionedUsers()));
                }
            } else {
                if (chatOption != 0) {
                    if (chatOption == 1 || chatOption == 2) {
                        ((ChatPresenter) presenter).sendMessage(content, null, 0L, null, MentionUtils.parseMentions(content, messageSender.getMentionedUsers()));
                    }
                } else {
                    ((ChatPresenter) presenter).sendText(content, MentionUtils.parseMentions(content, messageSender.getMentionedUsers()));
                }

                // Typing is only reported as stopped for ordinary messages, not for comments.
                notifyPresenterTyping(false);
            }
        }

        // These reset steps run even when no presenter was available to send.
        if (messageInput != null) {
            messageInput.setText("");
        }
        chatOption = 2;
        updateInputHint();

        lastSyncTime = 0L;
    }

    /**
     * true enters recording: it first forces text mode, then hides the attach, toggle, header and
     * action controls. INVISIBLE keeps their space, so the layout does not jump.
     */
    private void setRecordingMode(boolean isStart) {
        if (isStart) {
            setTextOrVoiceMode(false);
            recordingLayout.setVisibility(View.VISIBLE);
            attachButton.setVisibility(View.INVISIBLE);
            toggleButton.setVisibility(View.INVISIBLE);
            if (headerContainer != null) {
                headerContainer.setVisibility(View.INVISIBLE);
            }
            actionButton.setVisibility(View.INVISIBLE);
        } else {
            recordingLayout.setVisibility(View.GONE);
            attachButton.setVisibility(View.VISIBLE);
            // On exit the toggle button returns only if shouldShowToggleButton allows it, and it
            // stays invisible otherwise.
            toggleButton.setVisibility(shouldShowToggleButton() ? View.VISIBLE : View.INVISIBLE);
            if (headerContainer != null) {
                headerContainer.setVisibility(View.VISIBLE);
            }
            actionButton.setVisibility(View.VISIBLE);
            // Restores a 44 dp margin on the input bar: on the right for the default layout, where
            // the action button sits, and on the left for other layouts.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputBar.getLayoutParams();
            if (getInputLayout() == ChatConfig.InputLayout.STYLE_DEFAULT) {
                params.setMargins(0, 0, ToastUtils.dpToPx(getActivity(), 44.0F), 0);
            } else {
                params.setMargins(ToastUtils.dpToPx(getActivity(), 44.0F), 0, 0, 0);
            }
            inputBar.setLayoutParams(params);
        }
    }

    /**
     * Does nothing when no presenter is attached.
     */
    private void notifyPresenterTyping(boolean isTyping) {
        if (presenter != null) {
            ((ChatPresenter) presenter).setTyping(isTyping);
        }
    }

    /**
     * The two views get opposite visibility: true hides the title and shows the voice record
     * layout, and false does the reverse.
     */
    private void setTitleVisible(boolean isVisible) {
        if (titleView != null) {
            titleView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        }
        if (voiceRecordLayout != null) {
            voiceRecordLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void showRecordingPage(ChatMessage messageItem) {
        if (messageItem == null) {
            return;
        }

        openItemWithType(messageItem, InputMode.RECORDING_PAGE);
    }

    /**
     * Plays a media attachment of a message with feed type 200. It returns silently if the message
     * is not downloadable, has no ready attachment, or no URI can be built.
     */
    private void openAttachment(ChatMessage messageItem) {
        if (!isDownloadable(messageItem)) {
            return;
        }

        int type = messageItem.getFeedType();
        if (type != 200) {
            return;
        }

        Attachment attachment = findReadyItem(messageItem);
        if (attachment == null) {
            return;
        }

        Uri data = null;
        String path = attachment.getLocalPath();
        // A missing local path falls back to the download URL. A local path whose file no longer
        // exists leaves data null, so the method returns and does not try the URL.
        if (TextUtils.isEmpty(path)) {
            path = attachment.getDownloadUrl();
            data = Uri.parse(path);
        } else {
            File file = new File(path);
            if (file.exists()) {
                data = FileUriUtils.getUriForFile(AppEnvironment.getContext(), file);
            }
        }

        if (TextUtils.isEmpty(path) || data == null) {
            return;
        }

        // The recording flow is finished before playback starts.
        finishRecordingFlow();

        int fileType = attachment.getFileType();

        // File types 30 and 70 go to playVideo and 40 goes to playAudio. Any other type is
        // ignored.
        if (fileType == 30 || fileType == 70) {
            ToastUtils.playVideo(AppEnvironment.getContext(), data);
        } else if (fileType == 40) {
            ToastUtils.playAudio(AppEnvironment.getContext(), data);
        }
    }

    private void insertMention(ChatMessage item) {
        if (item == null || messageInput == null || TextUtils.isEmpty(MessageUtils.getSenderName(item))) {
            return;
        }

        clearEditing();

        String text = String.format("@%s", MessageUtils.getSenderName(item).trim());
        int index = messageInput.getSelectionStart();
        Editable editable = messageInput.getText();
        // A leading space is added only when the cursor is past the start, so a mention typed at
        // position 0 does not begin with a space.
        String template = index > 0 ? " %s " : "%s ";
        editable.insert(index, String.format(template, text));
        if (!TextUtils.isEmpty(editable)) {
            Selection.setSelection(editable, editable.length());
        }

        // Focus and the soft keyboard are requested 200 ms later, on the view's message queue, not
        // synchronously.
        messageInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                messageInput.requestFocus();
                ToastUtils.showKeyboard(messageInput.getContext(), messageInput);
            }
        }, 200L);
    }

    /**
     * The previous presenter is released and cleaned up before the replacement is created, so two
     * presenters are never attached at once.
     */
    private void setupChat(UserBinder binder) {
        if (presenter != null) {
            ((ChatPresenter) presenter).release();
            presenter.cleanup();
            presenter = null;
        }

        if (getArguments() != null) {
            // The binder VO is written into the arguments only when the fragment has them.
            getArguments().putParcelable("UserBinderVO", Parcels.wrap(BinderVoMapper.fromUserBinder(binder)));
        }
        presenter = new ChatPresenterImpl();
        ((ChatPresenter) presenter).initialize(binder);

        // The controller is looked up by the binder's object id under the "ChatController" key. If
        // it is absent, chatConfig keeps its previous value.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getObjectId(), "ChatController");
        if (chatController != null) {
            chatConfig = chatController.getChatConfig();
        }

        PendingViewModelFactory factory = new PendingViewModelFactory(ChatClientPendingViewModel.createCache(binder.getBinderId()));
        // The ViewModel is scoped to the activity and keyed by binder id, so each binder gets its
        // own instance built by this factory with its per-binder cache.
        pendingViewModel = ViewModelProviders.of(getActivity(), factory).get(
                ChatClientPendingViewModel.class.getCanonicalName() + ":" + binder.getBinderId(),
                ChatClientPendingViewModel.class);
        // The pending view model is refreshed before the view is attached, so it holds current
        // data when callbacks begin.
        pendingViewModel.refresh();

        ((ChatPresenter) presenter).attachView(this);
    }

    /**
     * This dialog and showDeleteMessageDialog use the same tag and the same objectId/itemId
     * extras, and this fragment handles both buttons.
     */
    private void showDeleteItemDialog(ChatMessage messageItem) {
        if (messageItem == null) {
            return;
        }

        ScrollTracker.DialogBuilder builder = new ScrollTracker.DialogBuilder(getActivity());
        String title = AppEnvironment.getString(R.string.Delete_Item_);
        String content = AppEnvironment.getString(R.string.confirm_delete_position_comment);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);

        Bundle arguments = new Bundle();
        String feedId = messageItem.getObjectId();
        String itemId = messageItem.getId();
        arguments.putString("objectId", feedId);
        arguments.putString("itemId", itemId);
        builder.setExtras(arguments);
        super.showDialog(builder.create(), "delete_chat_message_dlg");
    }

    private void showDeleteMessageDialog(ChatMessage item) {
        if (item == null) {
            return;
        }

        ScrollTracker.DialogBuilder builder = new ScrollTracker.DialogBuilder(getActivity());
        String title = AppEnvironment.getString(R.string.Delete_Message);
        String content = AppEnvironment.getString(R.string.Delete_this_message_and_any_associated_replies);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(AppEnvironment.getString(R.string.Delete), this);
        builder.setNegativeButton(AppEnvironment.getString(R.string.Cancel), this);

        Bundle arguments = new Bundle();
        String feedId = item.getObjectId();
        String itemId = item.getId();
        arguments.putString("objectId", feedId);
        arguments.putString("itemId", itemId);
        builder.setExtras(arguments);
        super.showDialog(builder.create(), "delete_chat_message_dlg");
    }

    /**
     * Unlike the other delete dialogs, this one has no null check, wraps the whole message in a
     * parcelled BinderFeedVO, and gives the Cancel button no listener.
     */
    private void showDeleteConversationDialog(ChatMessage messageItem) {
        ScrollTracker.DialogBuilder docSharedDialog = new ScrollTracker.DialogBuilder(getActivity());
        docSharedDialog.setTitle(getResources().getString(R.string.Delete_Conversation));
        docSharedDialog.setMessage(getResources().getString(R.string.confirm_delete_position_comment));
        docSharedDialog.setPositiveButton(R.string.Delete, this);
        docSharedDialog.setNegativeButton(R.string.Cancel);
        Bundle dialogArgs = new Bundle();
        BinderFeedVO feedVO = new BinderFeedVO();
        feedVO.setFeed(messageItem);
        dialogArgs.putParcelable("BinderFeedVO", Parcels.wrap(feedVO));
        docSharedDialog.setExtras(dialogArgs);
        super.showDialog(docSharedDialog.create(), "tag_delete_position_comment");
    }

    /**
     * Uses its own tag, "delete_sign_file_dlg", with the same objectId/itemId extras as the other
     * item dialogs.
     */
    private void showDeleteFileDialog(ChatMessage item) {
        if (item == null) {
            return;
        }

        ScrollTracker.DialogBuilder builder = new ScrollTracker.DialogBuilder(getActivity());
        String title = AppEnvironment.getString(R.string.Dlg_title_delete_file);
        String content = AppEnvironment.getString(R.string.Msg_delete_sign_file);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);

        Bundle arguments = new Bundle();
        String feedId = item.getObjectId();
        String itemId = item.getId();
        arguments.putString("objectId", feedId);
        arguments.putString("itemId", itemId);
        builder.setExtras(arguments);
        super.showDialog(builder.create(), "delete_sign_file_dlg");
    }

    /**
     * Asks the presenter for the opposite of the message's current favorite state. It does nothing
     * without a presenter.
     */
    private void toggleFavorite(ChatMessage messageItem) {
        if (presenter != null) {
            ((ChatPresenter) presenter).setFavorite(messageItem, !messageItem.isFavorite());
        }
    }

    @Override
    public void resetToggleButton() {
        // Deselects the toggle first, so toggleExtrasPanel works from the deselected state.
        toggleButton.setSelected(false);
        toggleExtrasPanel();
    }

    @Override
    public void updateTransactionCount(int count) {
        // The banner is shown only for a positive count, and its text is only rewritten then.
        if (emptyView != null) {
            emptyView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }

        if (transactionText != null && count > 0) {
            String transactionString;
            if (count == 1) {
                // The branding color is passed as a hex string that includes alpha. For example,
                // 0xFF3366CC becomes "#ff3366cc". A count of 1 picks the singular string, and any
                // higher count also passes the number.
                transactionString = String.format(getResources().getString(R.string.you_have_one_active_transaction), "#" + Integer.toHexString(ThemeManager.getInstance().getBrandingColor()));
            } else {
                transactionString = String.format(getResources().getString(R.string.you_have_number_active_transaction), "#" + Integer.toHexString(ThemeManager.getInstance().getBrandingColor()), Integer.valueOf(count));
            }
            transactionText.setText(transactionString);
        }

    }

    @Override
    public void refreshMessages() {
        chatRefreshLayout.setRefreshing(false);

        messageList.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUnreadIndicator();
            }
        }, 1000L);

        openMessage(focusedItem, false);
    }

    @Override
    public void refreshAdapter() {
        if (messageAdapter != null) {
            // The adapter is rebuilt only when the presenter reports changed data. Otherwise only
            // a redraw is requested.
            if (presenter.isDataChanged()) {
                messageAdapter.rebuild();
            }
            messageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showProgress() {
        if (listFooterView != null) {
            listFooterView.setVisibility(View.VISIBLE);
        }
    }

    public void showDescriptionEditor(String text) {
        // An editor already shown under "descriptionEditor" is passed to the same transaction
        // before the new one is shown, and the transaction goes on the back stack. The new editor
        // shares this fragment's presenter.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("descriptionEditor");
        if (null != prev) {
            fragmentTransaction.d(prev);
        }
        fragmentTransaction.addToBackStack((String) null);
        DescriptionEditor editor = DescriptionEditor.newInstance(text);
        editor.setPresenter(presenter);
        editor.show(fragmentTransaction, "descriptionEditor");
    }

    @Override
    public void setEmptyHeaderVisible(boolean visible) {
        // The header view is inflated once and reused. emptyHeaderAdded keeps it from being added
        // to the list twice, and removal is skipped when it was never inflated.
        if (emptyStateView != null) {
            emptyStateView.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                if (emptyHeaderView == null) {
                    emptyHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_header_empty_view, null);
                }
                if (!emptyHeaderAdded) {
                    messageList.addHeaderView(emptyHeaderView);
                    emptyHeaderAdded = true;
                }
            } else {
                if (emptyHeaderView != null) {
                    messageList.removeHeaderView(emptyHeaderView);
                    emptyHeaderAdded = false;
                }
            }
        }

        // Showing the empty state refreshes the mention helper, and hiding it pushes 0 into the
        // pending count.
        if (visible) {
            if (headerHelper != null) {
                headerHelper.refresh();
            }
        } else {
            pendingViewModel.getPendingCount().b(Integer.valueOf(0));
        }
    }

    /**
     * The binder id travels to EmailChatFragment under the "binder_email" argument key.
     */
    @Override
    public void openEmailChat(String binderId) {
        Bundle arguments = new Bundle();
        arguments.putString("binder_email", binderId);
        ToastUtils.openFragment(getActivity(), PageContainer.getActivityClass(8),
                EmailChatFragment.class.getName(), arguments);
    }

    /**
     * Calls EmojiKeyboard.backspace on the message input, and does nothing when the input is not
     * bound.
     */
    @Override
    public void showEmojiKeyboard(View view) {
        if (messageInput != null) {
            EmojiKeyboard.backspace(messageInput);
        }
    }

    /**
     * Opens the flow of the adapter's copy of the feed when its thread id equals the selected one.
     * TextUtils.equals treats two null ids as equal. Otherwise, when not recording, it calls
     * MimeTypes.update.
     */
    private void handleItemSelection(ChatFeed chatFeed) {
        ChatFeed feed = messageAdapter.findFeed(chatFeed);
        if (feed != null && chatFeed != null) {
            ChatMessage chatMessage = feed.getFeed();
            ChatMessage chatMessage2 = chatFeed.getFeed();
            if (TextUtils.equals(chatMessage.getThreadId(), chatMessage2.getThreadId())) {
                openFlow(feed);
                return;
            }
        }
        if (!isRecording) {
            MimeTypes.update(false, getActivity());
        }
    }

    /**
     * Feed type 200 counts as downloadable when any non-null attachment is available, and a null
     * attachment list gives false. Type 260 needs a recording larger than 0 bytes, and every other
     * type gives false.
     */
    private boolean isDownloadable(ChatMessage item) {
        if (item == null) {
            return false;
        }

        int type = item.getFeedType();
        if (type == 200) {
            List<Attachment> attachments = item.getAttachments();
            if (attachments == null) {
                return false;
            }

            // Null entries are skipped, so a list such as [null, unavailable] returns false.
            for (Attachment attachment : attachments) {
                if (attachment == null) {
                    continue;
                }

                if (attachment.isAvailable()) {
                    return true;
                }
            }

            return false;
        } else if (type == 260) {
            BinderItem meet = item.getMeetInfo();
            if (meet.hasRecording() && meet.getRecordingSize() > 0L) {
                return true;
            }
        }

        return false;
    }

    /**
     * Follows the message to its parent object and acts only when that object is a UserBinder. It
     * then hands a MeetImpl for it to the controller's edit-meet listener, with null as the first
     * argument, and silently does nothing otherwise.
     */
    public void openMeetEditor(ChatMessage messageItem) {
        if (messageItem == null) {
            return;
        }

        MessageParent parent = messageItem.getParent();
        if (parent == null) {
            return;
        }

        BinderObject attachment = parent.getObject();
        if (attachment instanceof UserBinder) {
            UserBinder binder = (UserBinder) attachment;
            if (chatController != null && chatController.getEditMeetActionListener() != null) {
                chatController.getEditMeetActionListener().onAction(null, new MeetImpl(binder));
            }
        }

    }
}
