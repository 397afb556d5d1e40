/*
 * Runs the chat screen of a binder: it keeps the message list adapter in step with feed changes
 * from the presenter, drives the input bar as the user types, and opens confirmation dialogs for
 * to-dos, upload cancelling and call-backs. Feed updates arrive through onFeedsChanged and
 * removeFeeds, which change the adapter and refresh the list once per batch. The input watcher
 * shows or hides the attach, toggle and record buttons, sends a typing status at most once per
 * TYPING_TIME_GAP, and asks the presenter for mentions when "@" appears. The cancel-upload dialog
 * is kept in commonHelper so a later feed update for the same item can dismiss it. startRecording
 * switches the screen into recording state and starts the timer tick handler.
 */
package com.belrazo.binder.ui.chat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Attachment3;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.Document;
import com.belrazo.binder.model.entity.Member2;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.common.ScrollTracker;
import com.belrazo.binder.ui.emoji.EmojiconGrid;
import com.belrazo.binder.ui.emoji.EmojiconPanel;
import com.belrazo.binder.ui.flow.FlowController;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.MessageUtils2;
import com.belrazo.binder.ui.util.MimeTypes;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.PrefUtils;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.binder.ui.vo.ChatFeed;
import com.belrazo.binder.ui.vo.FeedAction;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.binder.common.mention.ChatMessageSender;
import com.belrazo.binder.common.mvp.BasePresenterFragment;
import com.belrazo.binder.common.theme.ThemeManager;
import com.belrazo.binder.common.config.ConfigManager;
import com.belrazo.binder.common.toolbar.TypingState;
import com.belrazo.common.framework.R;
import com.belrazo.core.Core;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;
import java.util.ArrayList;
import java.util.List;

/**
 * A single instance acts as the listener for its views, the emoji panel, the flow controller and
 * the dialogs it builds, which receive this as their button listener.
 */
@SuppressWarnings("unchecked")
public class ChatFragment extends BasePresenterFragment<ChatPresenter>
        implements ChatView2, View.OnClickListener, View.OnFocusChangeListener, BaseChatAdapter.ChatItemListener, View.OnTouchListener, FlowController.Callback,
        EmojiconGrid.EmojiconClickListener, EmojiconPanel.EmojiconListener, MentionHelper.Callback, AcdStatusPresenter.Callback {
    private static final String TAG = "chat_fragment";

    private static final String TAG_CANCEL_UPLOADING_DLG = "cancel_uploading_dlg";

    /**
     * Minimum gap in milliseconds between two typing notifications sent from onTextChanged.
     */
    private final static long TYPING_TIME_GAP = 4 * 1000;

    private ChatMessageSender feedAdapter;
    ListView messageList;
    ChatAdapter messageAdapter;
    private TypingState bottomSheetListener;
    /**
     * Starts at 0, so the first keystroke always passes the gap check and sends a typing status.
     */
    private long lastSyncTime = 0;
    /**
     * In the code shown it is only read by the delete-key listener, where 0 with an empty input
     * resets the input mode; it starts at 2, so that reset needs the value to be changed first.
     */
    private int chatOption = 2;
    private FlexibleRichTextView pendingDocumentsText;
    private View headerView;
    private Handler uiHandler;
    private ChatControllerImpl chatController;
    /**
     * While non-null, the watcher hides the attach and toggle buttons and keeps the input bar at
     * full width.
     */
    private ChatMessage currentMessage = null;
    /**
     * Set once a mention is triggered and cleared when the input becomes empty, so
     * onMentionTriggered fires once per non-empty run of text containing "@".
     */
    private boolean isEditing = false;
    private LinearLayout inputBar;
    private LinearLayout inputContainer;
    private LinearLayout inputLayout;
    private EmojiconAutoMentionedTextView messageInput;

    private ImageView avatarView;

    private TextView titleView;

    private TextView saveButton;

    private ImageView arrowView;

    private RelativeLayout voiceRecordLayout;

    /**
     * Holds the cancel-upload dialog created by showCancelUploadDialog; onFeedsChanged dismisses
     * it and sets it back to null.
     */
    private ScrollTracker commonHelper;

    private BrandingImageButton attachButton;
    private BrandingImageButton toggleButton;

    private ImageButton actionButton;

    // The feed being recorded
    private ChatFeed contextItem;

    private ChatMessage focusedItem = null;

    // To mark whether we are in recording
    private boolean isRecording;
    // The flow controller for recording
    private FlowController flowController;
    /**
     * Reset to 0 by startRecording just before the timer tick handler is started.
     */
    private long recordStartTime = 0;

    private View highlightView;

    private float containerStartX = 0;

    /**
     * The mode is handed through openMediaEntry to openPageInViewer.
     */
    private enum InputMode {
        NORMAL_PAGE,
        COMMENT_PAGE,
        ANNOTATE_PAGE,
        RECORDING_PAGE,
        EDIT_PAGE
    }

    /**
     * Asks the presenter to retry the share; the toast appears only when tryShare returns false,
     * and nothing happens while there is no presenter.
     */
    @Override
    public void onShareNotReady(int type, String key) {
        if (presenter != null) {
            if (!presenter.tryShare(type, key)) {
                ToastUtils.showToast(AppEnvironment.getContext(), R.string.Resource_are_not_ready_for_sharing_Please_try_again);
            }
        }
    }

    @Override
    public void setPendingFeed(ChatMessage feed) {
        focusedItem = feed;
    }

    /**
     * Feeds of type 10 that are no longer uploading only get a progress update. If any other feed
     * is present, the whole list, type-10 feeds included, goes to addFeeds. Example: [type 10 not
     * uploading, text feed] calls updateProgress on the first and then addFeeds with both; [type
     * 10 not uploading] alone only updates progress and does not refresh the list.
     */
    @Override
    public void onFeedsChanged(List<ChatMessage> feeds) {
        if (messageAdapter == null) {
            return;
        }

        boolean addFeed = false;
        for (ChatMessage feed : feeds) {
            // Dismiss the cancel-upload dialog of a feed that is being updated
            if (commonHelper != null && commonHelper.isAdded()) {
                // The dialog arguments hold the objectId and itemId written by
                // showCancelUploadDialog.
                Bundle args = commonHelper.getArguments();
                String boardId = args.getString("objectId");
                String feedId = args.getString("itemId");
                // Dismissal needs all three checks: the feed is still uploading and both ids
                // match. Once commonHelper is nulled, the remaining feeds in the loop skip this
                // block.
                if (feed.isUploading() && feed.getObjectId().equals(boardId) && feed.getId().equals(feedId)) {
                    commonHelper.dismiss();
                    commonHelper = null;
                }
            }

            if (!feed.isUploading() && feed.getType() == 10) {
                updateProgress(feed);
            } else {
                addFeed = true;
            }
        }
        // The list is refreshed only when something was handed to the adapter; pure progress
        // updates leave it alone.
        if (addFeed) {
            messageAdapter.addFeeds(feeds);
            messageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setMentionItems(List<Member2> mentionUsers) {
        MessageUtils2.attachMentionItems(feedAdapter, mentionUsers);
    }

    /**
     * States 101 and 102 show the plain record icon, tinted with the primary or the disabled color
     * depending on whether the button is enabled. 103 puts the record icon on a circle tinted
     * primary, with the icon in the accent color. 104 shows the untinted stop icon. Any other
     * value leaves the button unchanged, and nothing happens before actionButton exists.
     */
    private void updateRecordButton(int state) {
        if (actionButton == null) {
            return;
        }

        switch (state) {
            case 101:
            case 102:
                // Clearing the background removes the circle that state 103 may have set.
                actionButton.setBackgroundDrawable(null);
                if (actionButton.isEnabled()) {
                    actionButton.setColorFilter(ThemeManager.getInstance().getPrimaryColor());
                } else {
                    actionButton.setColorFilter(ThemeManager.getInstance().getDisabledColor());
                }

                actionButton.setImageResource(R.drawable.chat_action_record);
                break;
            case 103:
                actionButton.setImageResource(R.drawable.chat_action_record);
                // The drawable from getResources may be shared with other users of the same
                // resource, so this color filter could reach them too.
                Drawable drawable = getResources().getDrawable(R.drawable.blue_circle_bg);
                drawable.setColorFilter(ThemeManager.getInstance().getPrimaryColor());
                actionButton.setBackgroundDrawable(drawable);
                actionButton.setColorFilter(ThemeManager.getInstance().getAccentColor());
                break;
            case 104:
                actionButton.setImageResource(R.drawable.chat_record_stop);
                actionButton.setBackgroundDrawable(null);
                actionButton.setColorFilter(null);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a one-field dialog. Done stays disabled until the text has non-blank content. On Done
     * the title is formatted with the sender id of feedAdapter and passed to presenter.addTodo
     * together with the feed; Cancel only hides the keyboard. A null feed shows nothing.
     */
    private void showAddTodoDialog(final ChatMessage feed) {
        if (feed == null) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        builder.setTitle(R.string.Add_a_To_Do_item);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View customView = inflater.inflate(R.layout.dialog_with_edit, null);

        final EditText editText = (EditText) customView.findViewById(R.id.editText);
        builder.setView(customView);
        builder.setPositiveButton(R.string.Done, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ToastUtils.hideKeyboard(getActivity(), editText);
                final String todoTitle = editText.getText().toString();
                // The trimmed length is checked again here, so a title made only of spaces never
                // reaches the presenter.
                if (todoTitle.trim().length() > 0) {
                    if (presenter != null) {
                        String formatMessage = MessageUtils2.formatMessage(todoTitle, feedAdapter.getSenderId());
                        presenter.addTodo(feed, todoTitle, formatMessage);
                    }
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ToastUtils.hideKeyboard(getActivity(), editText);
            }
        });

        Dialog dialog = builder.create();
        // make sure keyboard popup automatically
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The positive button is looked up after show(), because AlertDialog creates its buttons
        // when the dialog is shown.
        dialog.show();

        final Button okButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        // The field starts empty, so Done starts disabled; the watcher below turns it on or off on
        // every change of the trimmed text.
        okButton.setEnabled(false);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (s.toString().trim().length() > 0) {
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Both buttons call back into this fragment. The objectId and itemId in the arguments let the
     * click handler tell which to-do the answer belongs to, and the caller's tag names the dialog.
     */
    private void showDeleteTodoDialog(final ChatMessage todo, String tag) {
        if (todo == null) {
            return;
        }

        final ScrollTracker.DialogBuilder builder = new ScrollTracker.DialogBuilder(getActivity());
        String title = AppEnvironment.getString(R.string.Confirm);
        String message = AppEnvironment.getString(R.string.Do_you_want_to_delete_the_to_do_item);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);

        Bundle args = new Bundle();
        args.putString("objectId", todo.getObjectId());
        args.putString("itemId", todo.getId());

        builder.setArguments(args);
        super.showDialog(builder.build(), tag);
    }

    /**
     * Same argument layout as the delete dialog, but the built dialog is kept in commonHelper and
     * shown under TAG_CANCEL_UPLOADING_DLG so onFeedsChanged can match it against later updates of
     * the same feed.
     */
    private void showCancelUploadDialog(final ChatMessage feed) {
        if (feed == null) {
            return;
        }

        final ScrollTracker.DialogBuilder builder = new ScrollTracker.DialogBuilder(getActivity());

        String message = AppEnvironment.getString(R.string.Msg_confirm_cancel_upload);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);

        Bundle args = new Bundle();
        args.putString("objectId", feed.getObjectId());
        args.putString("itemId", feed.getId());
        builder.setArguments(args);

        commonHelper = builder.build();
        super.showDialog(commonHelper, TAG_CANCEL_UPLOADING_DLG);
    }

    /**
     * Null or deleted members get no dialog. The message carries the member's display name, and
     * the arguments carry the member's ids for the click handler under the tag
     * "dial_missed_call_dlg".
     */
    private void showCallBackDialog(BinderMember member) {
        if (member == null) {
            return;
        }
        if (member.isDeleted()) {
            return;
        }

        final ScrollTracker.DialogBuilder builder = new ScrollTracker.DialogBuilder(getActivity());
        String title = AppEnvironment.getString(R.string.You_are_about_to_make_a_call);
        String message = AppEnvironment.getFormattedString(R.string.You_are_about_to_call_back, new Object[]{NameUtils.getDisplayName(member)});
        builder.setTitle(title);
        builder.setMessage(message);

        Bundle args = new Bundle();
        args.putString("objectId", member.getObjectId());
        args.putString("itemId", member.getId());
        builder.setArguments(args);

        builder.setPositiveButton(R.string.Call, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.build(), "dial_missed_call_dlg");
    }

    /**
     * Returns quietly when there is no item, the document is missing or empty, or it has no pages.
     * Otherwise it opens the first page that qualifies: a non-hidden Attachment or any
     * BinderItem2. Other page types and hidden attachments are skipped. Example: [hidden
     * Attachment, BinderItem2, Attachment] opens the BinderItem2.
     */
    private void openMediaEntry(final ChatMessage item, final InputMode showingMode) {
        if (item == null) {
            return;
        }

        Document document = item.getDocument();
        if (document == null || document.isEmpty()) {
            return;
        }

        List<Attachment3> pages = document.getPages();
        if (pages == null || pages.isEmpty()) {
            return;
        }

        // Open the first visible page
        for (Attachment3 page : pages) {
            if (page instanceof Attachment) {
                Attachment attachment = (Attachment) page;
                if (!attachment.isHidden()) {
                    openPageInViewer(item, showingMode, attachment);
                    return;
                }
            } else if (page instanceof BinderItem2) {
                openPageInViewer(item, showingMode, (BinderItem2) page);
                break;
            }
        }
    }

    private void scrollToPosition(int position) {
        if (position < 0) {
            return;
        }

        // The layout listener is registered before notifyDataSetChanged, so the scroll can run
        // after the list has laid out the new data instead of against the old rows.
        ViewTreeObserver.OnGlobalLayoutListener listener = new ScrollToPositionListener(this, position);
        messageList.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void removeFeeds(List<ChatMessage> feeds) {
        if (messageAdapter == null) {
            return;
        }

        if (feeds == null || feeds.isEmpty()) {
            return;
        }

        // A feed that the flow controller matches ends the recording flow before that feed is
        // taken out of the adapter; the list is refreshed once after the whole batch.
        for (ChatMessage feed : feeds) {
            if (flowController != null && flowController.matchesItem(feed)) {
                finishRecordingFlow();
            }
            messageAdapter.removeFeed(feed);
        }

        messageAdapter.notifyDataSetChanged();
    }

    /**
     * After a restore, any buttons fragment restored into the container is removed and a new one
     * is added, so its host is the current parent fragment. On a fresh create, a new one is added
     * only when the field is empty; otherwise the existing one is looked up again and gets the
     * parent as its host. The parent fragment must implement TypingState.Host, or the cast fails.
     */
    private void setupChatButtons(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            bottomSheetListener = (TypingState) FragmentUtils.findFragment(getChildFragmentManager(), R.id.layout_chat_buttons);
            if (bottomSheetListener != null) {
                FragmentUtils.removeFragment(getChildFragmentManager(), R.id.layout_chat_buttons);
            }

            bottomSheetListener = TypingState.newInstance((TypingState.Host) getParentFragment(), getBinderId(), false);
            Bundle args = bottomSheetListener.getArguments();
            // Tags the buttons fragment's arguments with the "CHAT" origin before it is added.
            args.putString("REQUEST_FROM", "CHAT");
            FragmentUtils.addFragment(getChildFragmentManager(), bottomSheetListener, args, R.id.layout_chat_buttons);

        } else {
            if (bottomSheetListener == null) {
                bottomSheetListener = TypingState.newInstance((TypingState.Host) getParentFragment(), getBinderId(), false);
                Bundle args = bottomSheetListener.getArguments();
                args.putString("REQUEST_FROM", "CHAT");
                FragmentUtils.addFragment(getChildFragmentManager(), bottomSheetListener, args, R.id.layout_chat_buttons);
            } else {
                bottomSheetListener = (TypingState) FragmentUtils.findFragment(getChildFragmentManager(), R.id.layout_chat_buttons);
                if (bottomSheetListener != null) {
                    bottomSheetListener.setHost((TypingState.Host) getParentFragment());
                }
            }
        }
    }

    private void setupInput(View v, Bundle savedInstanceState) {
        inputLayout = (LinearLayout) v.findViewById(R.id.layout_et_input);
        messageInput = (EmojiconAutoMentionedTextView) v.findViewById(R.id.et_input);

        // presenter must already be set here because it is dereferenced without a check; while
        // suspended, no suggestion adapter is attached, so no mention list appears.
        if (!presenter.isSuspended()) {
            messageInput.setAdapter(feedAdapter);
        }

        messageInput.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onAutoMentioned(CharSequence s) {
                // Each auto-mention passes the typed text to feedAdapter as a filter for the
                // suggestion list.
                if (feedAdapter != null) {
                    String filter = s.toString();
                    feedAdapter.filter(filter);
                }
            }
        });

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final boolean hasTypedText = !TextUtils.isEmpty(s);
                if (attachButton != null) {
                    // Without a session the feature counts as enabled.
                    final boolean featureEnabled = Core.getInstance().getSession() == null || Core.getInstance().getSession().isFeatureEnabled();
                    // Example with no currentMessage and empty text: if voice is allowed, needShow
                    // is false and the record button takes the place. If voice is not allowed and
                    // the layout is not classic, it is true. In the classic layout without voice
                    // it is true only when files cannot be added. Any typed text makes it true,
                    // and a set currentMessage always makes it false.
                    final boolean needShow = currentMessage == null && (hasTypedText || (!canSendVoice() && getInputLayout() != ChatConfig.InputLayout.STYLE_CLASSIC)
                                                                                || (!canSendVoice() && getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC && !canAddFile()));
                    attachButton.setVisibility(needShow && featureEnabled ? View.VISIBLE : View.GONE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) inputBar.getLayoutParams();
                    // The 44dp margin leaves room for the record button: on the left in the
                    // classic layout, on the right otherwise. It applies only while the input is
                    // empty, there is no currentMessage and voice is allowed.
                    if (!hasTypedText && currentMessage == null && canSendVoice()) {
                        // shrink input layout region when there is add button
                        if (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                            lp.setMargins(ToastUtils.dpToPx(getActivity(), 44), 0, 0, 0);
                        } else {
                            lp.setMargins(0, 0, ToastUtils.dpToPx(getActivity(), 44), 0);
                        }
                    } else {
                        // expand input layout when no voice input
                        lp.setMargins(0, 0, 0, 0);
                    }
                    inputBar.setLayoutParams(lp);
                }

                if (!hasTypedText) {
                    isEditing = false;
                }

                if (actionButton != null && canSendVoice()) {
                    // The record button and typed text are exclusive: any text hides it.
                    actionButton.setVisibility(hasTypedText ? View.GONE : View.VISIBLE);
                }
                if (toggleButton != null && canAddFile()) {
                    toggleButton.setVisibility(currentMessage == null && !hasTypedText ? View.VISIBLE : View.GONE);
                }

                // Example: with lastSyncTime at 10,000, a keystroke at 13,000 gives 9,000 and
                // sends nothing; one at 14,001 gives 10,001, sends the status and moves
                // lastSyncTime on.
                if ((System.currentTimeMillis() - TYPING_TIME_GAP) > lastSyncTime) {
                    lastSyncTime = System.currentTimeMillis();
                    if (presenter != null)
                        presenter.sendTypingStatus();
                }

                // Any "@" anywhere in the text counts, not only the character just typed;
                // isEditing stops the same text from firing again.
                if (!isEditing && s.toString().contains("@")) {
                    if (presenter != null) {
                        isEditing = true;
                        presenter.onMentionTriggered();
                    }
                }

                if (saveButton != null) {
                    // Save is enabled only for text with non-blank content.
                    saveButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        messageInput.setOnFocusChangeListener(this);
        messageInput.setOnClickListener(this);
        messageInput.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false lets the view's own long-click handling still run after the
                // keyboard is hidden.
                ToastUtils.hideKeyboard(messageInput.getContext(), messageInput);
                return false;
            }
        });
        messageInput.setDelKeyEventListener(new EmojiconAutoMentionedTextView.DelKeyEventListener() {
            @Override
            public void onDelKeyPressed() {
                // Deleting on an already empty input leaves the special mode only when chatOption
                // is 0.
                if (chatOption == 0 && TextUtils.isEmpty(messageInput.getText().toString())) {
                    resetInputMode();
                }
            }
        });

        // A restored state carries whether the toolbar was open, so the toggle button comes back
        // selected.
        if (savedInstanceState != null) {
            setupAddButton(v, savedInstanceState.getBoolean("ToolbarState"));
        } else {
            setupAddButton(v, false);
        }
    }

    /**
     * The toggle button starts disabled and is hidden when files cannot be added. The share tip is
     * posted 100 ms later, only when the config flag is on, files can be added and the
     * "sharing_content_tips" preference, true by default, is still set.
     */
    private void setupAddButton(View v, boolean isToolbarShowing) {
        toggleButton = (BrandingImageButton) v.findViewById(R.id.iv_addbutton);
        toggleButton.setEnabled(false);
        toggleButton.setSelected(isToolbarShowing);
        toggleButton.setVisibility(!canAddFile() ? View.GONE : View.VISIBLE);
        if (ConfigManager.getInstance().isEnabled(R.bool.enable_show_tips_view) && canAddFile()
                && (Boolean) PrefUtils.getPreference(AppEnvironment.getContext(), "sharing_content_tips", Boolean.valueOf(true))) {
            new Handler().postDelayed(() -> showShareTip(toggleButton), 100);
        }
        final View.OnClickListener listener;
        // Exempt sessions send every click straight to the add-files listener of the chat
        // controller, if there is one. Otherwise a click while the panel is closed goes through
        // the 2FA listener first, and both panels toggle only when it reports true.
        if (presenter.isTwoFactorExempt()) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (chatController != null && chatController.getAddFilesActionListener() != null) {
                        chatController.getAddFilesActionListener().onAction(view, null);
                    }
                }
            };
        } else {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When the toggle is selected, or no 2FA listener is set, the panels toggle at
                    // once without any check.
                    if (chatController != null && chatController.get2FAActionListener() != null && !toggleButton.isSelected()) {
                        chatController.get2FAActionListener().onAction(toggleButton, new ApiCallback<Boolean>() {
                            @Override
                            public void onCompleted(Boolean aBoolean) {
                                Log.i(TAG, "ChatFragment add file 2FA: onCompleted() called with: result = {}", aBoolean);
                                // A false result leaves the panels as they are; errors are only
                                // logged.
                                if (aBoolean) {
                                    toggleAttachPanel();
                                    toggleExtrasPanel();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e(TAG, "ChatFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                            }
                        });
                    } else {
                        Log.i(TAG, "ChatFragment add file 2FA: no 2FA required");
                        toggleAttachPanel();
                        toggleExtrasPanel();
                    }
                }
            };
            toggleExtrasPanel();
        }
        toggleButton.setOnClickListener(listener);
    }

    @Override
    public void scheduleFeedUpdate(BinderMember target, long time) {
        // Nothing is posted for a null target, for the current user, or while the presenter is
        // suspended; a missing presenter does not block the post.
        if (target != null && !target.isMyself() && (presenter == null || !presenter.isSuspended())) {
            List<BinderMember> userList = new ArrayList<BinderMember>();
            userList.add(target);
            // Message what=1 and arg1=2, carrying a one-member list, with the time under
            // "chat_feed_timestamp"; uiHandler must already exist.
            Message msg = uiHandler.obtainMessage(1, 2, 0, userList);
            Bundle data = new Bundle();
            data.putLong("chat_feed_timestamp", time);
            msg.setData(data);
            uiHandler.sendMessage(msg);
        }
    }

    private void showSlide(final float curX) {
        // Start and end are the same value, so the slide is placed at curX without any visible
        // motion before the indicator is positioned and the arrow shown.
        animateSlide(curX, curX);
        positionRecordIndicator();
        arrowView.setVisibility(View.VISIBLE);
    }

    // Shifts the voice record layout left by the given offset
    private void moveRecordLayout(final float offset) {
        // Example: an X of 300 with an offset of 40 gives a target of 260; a negative offset moves
        // the layout right. A duration of 0 makes the jump immediate.
        float target = voiceRecordLayout.getX() - offset;
        ObjectAnimator moveSlideButton = ObjectAnimator.ofFloat(voiceRecordLayout, "x", voiceRecordLayout.getX(), target);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(moveSlideButton);
        animSet.setDuration(0);
        animSet.start();
    }

    private void updateFeedAction(ChatFeed feed, FeedAction action) {
        // Without a feed or an action state this does nothing; otherwise the whole list is
        // refreshed to show the new action.
        if (feed != null && feed.getActionState() != null) {
            feed.getActionState().setAction(action);
            BaseChatAdapter adapter = messageAdapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A null feed, or one that ChatFeed.fromMessage cannot convert, leaves the state untouched.
     * Otherwise the order matters: the fragment marks itself as recording, cancels any running
     * flow, switches audio mode, stops the shared recorder, resets the start time and only then
     * starts the tick handler, so the timer begins from a cleared start. The blink animation runs
     * only in the default input layout.
     */
    @Override
    public void startRecording(ChatMessage feed) {
        Log.d(TAG, "startRecording");
        if (feed == null) {
            Log.e(TAG, "startRecording recordingFeed = null");
            return;
        }

        contextItem = ChatFeed.fromMessage(feed);
        if (contextItem != null) {
            isRecording = true;
            if (flowController != null) {
                flowController.cancel();
            }
            MimeTypes.setAudioMode(true, getActivity());
            AudioRecorder.getInstance().stop();
            recordStartTime = 0;
            timerTickHandler.sendEmptyMessage(0);
            if (isDefaultInputLayout()) {
                startBlinkAnimation();
            }
        }
    }

}
