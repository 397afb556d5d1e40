/*
 * Part of a chat screen fragment that holds the message list, the text input, the emoji and extras
 * panels, voice-recording state and the list's header notifications, and passes user actions to
 * its presenter. The argument bundle carries a parceled binder wrapper under "UserBinderVO", and
 * the binder id taken from it keys the saved draft and the transactions screen. A voice message
 * runs through preStartRecording, then stopRecording or discardRecording; stopRecording calls
 * uploadRecording, which either sends the file through the presenter or discards it. The extras
 * panel and the emoji panel close each other when opened, and consumeBackPress closes whichever
 * one is open.
 */
package com.belrazo.binder.ui.chat;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.belrazo.binder.common.base.BasePresenterFragment;
import com.belrazo.binder.common.transaction.TransactionsFragment;
import com.belrazo.binder.common.typing.TypingState;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.ActivityTransition;
import com.belrazo.binder.ui.common.PreferenceStore;
import com.belrazo.binder.ui.emoji.EmojiconGrid;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.files.pending.PendingDocumentsFragment;
import com.belrazo.binder.ui.flow.FlowController;
import com.belrazo.binder.ui.util.MimeTypes;
import com.belrazo.binder.ui.util.SaveToFilesHelper;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderVoMapper;
import com.belrazo.binder.ui.vo.ChatFeed;
import com.belrazo.binder.ui.vo.FeedAction;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.common.framework.R;
import com.belrazo.core.CoreSession;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

/**
 * Implements the view contract for ChatPresenter and the listener interfaces for clicks, focus,
 * touch, recording flow, emoji, mention and status events, so all of those callbacks arrive on
 * this fragment.
 */
public class ChatFragment extends BasePresenterFragment<ChatPresenter>
        implements ChatView2, View.OnClickListener,
        View.OnFocusChangeListener, ChatAdapter2.ChatItemListener, View.OnTouchListener,
        FlowController.Callback, EmojiconGrid.EmojiconClickListener, EmojiconsFragment.EmojiconListener,
        MentionHelper.Callback, AcdStatusPresenter.Callback {

    /**
     * Argument key read by openBinderFromExtra; the entry is removed once read, so the same bundle
     * opens its binder at most once.
     */
    public static final String EXTRA_OPEN_IN_BINDER = "extra_open_in_binder";

    private static final String TAG = "chat_fragment";

    ListView messageList;

    ChatAdapter messageAdapter;

    private LinearLayout progressContainer;
    private TextView hintView;

    // 0: to-do item, 1: silent message, 2: normal message
    private int chatOption = 2;
    /**
     * First candidate in sharePendingFile; set back to null only when one of its save callbacks
     * fires.
     */
    private ChatFeed pendingItem = null;
    /**
     * Second candidate in sharePendingFile, used only when pendingItem is null.
     */
    private BinderResource binderEntity = null;

    /**
     * Third candidate in sharePendingFile, used only when pendingItem and binderEntity are both
     * null.
     */
    private Attachment currentFolder = null;
    /**
     * Non-null while an existing message is being edited: saveDraft skips saving, and clearEditing
     * does nothing when it is null.
     */
    private ChatMessage currentMessage = null;
    /**
     * Text recorded for the message under edit; the save click compares the current input against
     * it to choose between updating and cancelling.
     */
    private String pendingText = null;
    private LinearLayout inputContainer;
    private ImageButton actionButton;
    private ImageView avatarView;
    private BrandingImageButton attachButton;
    /**
     * toggleExtrasPanel calls openBinderFromExtra on this listener whenever the extras panel is
     * hidden.
     */
    private TypingState bottomSheetListener;
    /**
     * Created lazily by ensureRecordingFlow; while it is running, stopRecording and
     * discardRecording leave the screen-awake flag on.
     */
    private FlowController flowController;

    private BrandingImageButton toggleButton;

    private float buttonStartX = 0;
    private float containerStartX = 0;

    private LinearLayout emojiPanel;
    private CheckableImageButton emojiToggleButton;
    private ImageView arrowView;

    /**
     * Feed item the current recording belongs to; uploadRecording sends nothing without it, and
     * discardRecording clears it.
     */
    private ChatFeed contextItem;

    private boolean isRecording;

    private ChatConfig chatConfig;

    private EmojiconAutoMentionedTextView messageInput;

    /**
     * Buffer that getLocationInWindow fills on each call of positionRecordIndicator, reused rather
     * than allocated each time.
     */
    private int[] anchorLocation = new int[2];

    /**
     * Set by startBlinkAnimation and cancelled when a recording stops or is discarded.
     */
    private AlphaAnimation fadeAnimation;

    private View headerView; // invitation header view
    private View docNotificationView; // document notification header view
    /**
     * isAtBottom treats the list as scrolled to the end only when this footer is the last child on
     * screen.
     */
    private View listFooterView;
    private View emptyHeaderView;
    private View emptyView;
    /**
     * Fallback count shown by updateUnreadIndicator2 when the adapter reports a negative unread
     * count.
     */
    private int unreadCount2 = 0;

    private boolean hasPendingAttachment;

    private boolean isPendingSend = false;
    private boolean isBlocked = false;

    /**
     * Unwraps the parceled wrapper on every call and returns null if either the arguments or the
     * wrapper are missing; getBinderVO reads the same entry but returns the whole binder.
     */
    private String getBinderId() {
        if (getArguments() == null)
            return null;
        BinderVoMapper uboVO = (BinderVoMapper) Parcels.unwrap(getArguments().getParcelable(
                "UserBinderVO"));
        if (uboVO != null)
            return uboVO.getBinder().getBinderId();
        return null;
    }

    /**
     * Adds the header views because ListView positions count the headers before the adapter rows:
     * 10 messages under 2 headers give 12, so scrollToBottom targets position 11.
     */
    final int getItemCount() {
        if (messageAdapter == null || messageList == null)
            return 0;
        return messageAdapter.getCount() + messageList.getHeaderViewsCount();
    }

    private Binder3 getBinderVO() {
        if (getArguments() == null)
            return null;
        BinderVoMapper uboVO = (BinderVoMapper) Parcels.unwrap(getArguments().getParcelable(
                "UserBinderVO"));
        if (uboVO != null)
            return uboVO.getBinder();
        return null;
    }

    /**
     * STYLE_DEFAULT is returned whenever no ChatConfig has been set.
     */
    private ChatConfig.InputLayout getInputLayout() {
        ChatConfig.InputLayout layout = ChatConfig.InputLayout.STYLE_DEFAULT;
        if (chatConfig != null) {
            layout = chatConfig.getInputLayout();
        }
        return layout;
    }

    /**
     * A missing ChatConfig counts as allowing files, but a missing presenter always gives false;
     * all three conditions must hold.
     */
    private boolean canAddFile() {
        boolean canAddFile = true;
        if (chatConfig != null) {
            canAddFile = chatConfig.isAddFileEnabled();
        }
        return mPresenter != null && mPresenter.isAddFileAllowed() && canAddFile;
    }

    /**
     * Voice is allowed when the session has no capabilities object; ChatConfig can only turn it
     * off, never back on.
     */
    private boolean canSendVoice() {
        boolean canSendVoice = CoreSession.getInstance().getCapabilities() != null ? CoreSession
                .getInstance().getCapabilities().isVoiceMessageEnabled() : true;
        if (chatConfig != null) {
            canSendVoice = canSendVoice && chatConfig.isVoiceMessageEnabled();
        }
        return canSendVoice;
    }

    private void hideDocNotification() {
        if (docNotificationView != null) {
            docNotificationView.setVisibility(View.GONE);
        }
    }

    private void hideInviteNotification() {
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }
    }

    private void hideTransactionNotification() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the controller once; later calls keep the existing instance and its running state.
     */
    private void ensureRecordingFlow() {
        if (flowController == null) {
            flowController = new FlowController(this);
        }
    }

    private boolean isDefaultInputLayout() {
        return ChatConfig.InputLayout.STYLE_DEFAULT == getInputLayout();
    }

    /**
     * Toggle the Extras panel
     */
    private void toggleExtrasPanel() {
        // Uses toggleButton's selected state as the target: selected shows the panel, unselected
        // hides it. The selection is flipped beforehand, for example by toggleAttachPanel.
        if (inputContainer == null || toggleButton == null) {
            return;
        }

        // The keyboard is hidden in both branches so it never covers the panel or stays open after
        // the panel closes.
        ToastUtils.hideKeyboard(messageInput.getContext(), messageInput);

        if (toggleButton.isSelected()) {
            messageInput.requestFocus();
            inputContainer.setVisibility(View.VISIBLE);
            // Closes the emoji panel so that only one panel is shown at a time.
            if (emojiPanel != null && emojiToggleButton != null
                    && emojiToggleButton.isChecked()) {
                emojiToggleButton.setChecked(false);
                emojiPanel.setVisibility(View.GONE);
            }
        } else {
            inputContainer.setVisibility(View.GONE);
            // Hiding the panel also asks the listener to open the binder passed in the extras.
            if (bottomSheetListener != null) {
                bottomSheetListener.openBinderFromExtra();
            }
        }
    }

    /**
     * Toggle the emoji panel
     */
    private void toggleEmojiPanel() {
        // Mirrors toggleExtrasPanel, using the emoji button's checked state as the target.
        if (emojiPanel == null || emojiToggleButton == null) {
            return;
        }

        if (emojiToggleButton.isChecked()) {
            ToastUtils.hideKeyboard(messageInput.getContext(), messageInput);
            messageInput.requestFocus();
            emojiPanel.setVisibility(View.VISIBLE);
            // Opening emoji deselects and hides the extras panel, the reverse of
            // toggleExtrasPanel.
            if (inputContainer != null && toggleButton != null && toggleButton.isSelected()) {
                toggleButton.setSelected(false);
                inputContainer.setVisibility(View.GONE);
            }
        } else {
            ToastUtils.hideKeyboard(messageInput.getContext(), messageInput);
            emojiPanel.setVisibility(View.GONE);
        }
    }

    private void enableChatMode() {
        if (messageAdapter != null) {
            messageAdapter.setMode(ChatAdapter2.Mode.CHAT);
            // The refresh makes rows already on screen redraw in the new mode.
            messageAdapter.notifyDataSetChanged();
        }
    }

    private void enableNoneMode() {
        if (messageAdapter != null) {
            messageAdapter.setMode(ChatAdapter2.Mode.NONE);
            messageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts a request with code 20190 and no callback, then returns whether RECORD_AUDIO is
     * granted right now, so a grant that is still pending returns false.
     */
    private boolean requestRecordPermission() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        mPermissionHelper.requestPermission(activity, 20190, null);
        return PermissionHelper.hasPermission(activity, "android.permission.RECORD_AUDIO");
    }

    private void preStartRecording() {
        Log.d(TAG, "preStartRecording");
        // Recording continues even when no path is available; the presenter then receives null.
        VoiceRecorder.getInstance().startRecording();
        String recordPath = VoiceRecorder.getInstance().getRecordAbsPath();
        if (null == recordPath) {
            Log.e(TAG, "getRecordAbsPath() returns null");
        }
        setVoiceActive(true);
        if (mPresenter != null) {
            mPresenter.onRecordingStarted(recordPath);
        }
    }

    private void stopRecording() {
        Log.d(TAG, "stopRecording");
        // The false flag stops without discarding, so uploadRecording can still read the file; the
        // screen-awake flag is cleared only if no recording flow is running.
        VoiceRecorder.getInstance().stopRecording(false);
        if (flowController != null && !flowController.isRunning()) {
            MimeTypes.setScreenAwake(false, getActivity());
        }
        isRecording = false;
        // The upload may call discardRecording for a short or unreadable file, which resets the
        // pending state again before setVoiceActive(false) runs.
        uploadRecording();
        setVoiceActive(false);
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
        }
    }

    private void discardRecording() {
        Log.d(TAG, "discardRecording");
        // The true flag drops the recorded file; all pending-send state is then reset and the
        // input switches back to text mode.
        VoiceRecorder.getInstance().stopRecording(true);
        if (flowController != null && !flowController.isRunning()) {
            MimeTypes.setScreenAwake(false, getActivity());
        }
        isRecording = false;
        contextItem = null;
        hasPendingAttachment = false;
        isPendingSend = false;
        isBlocked = false;
        setTextOrVoiceMode(false);
        setVoiceActive(false);
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
        }
    }

    private void hideKeyboard() {
        // Focus is cleared first so the input does not reopen the keyboard right after it is
        // hidden.
        messageInput.clearFocus();
        ToastUtils.hideKeyboard(getActivity(), messageInput);
    }

    private void updateInputHint() {
        // 2 removes any indicator and its padding, 1 shows the silent indicator but keeps the
        // current padding, and 0 shows the to-do indicator with 4dp padding; any other value
        // changes nothing.
        switch (chatOption) {
            case 2:
                if (messageInput != null) {
                    messageInput.setHint(R.string.Send_message);
                    messageInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    messageInput.setCompoundDrawablePadding(0);
                }
                break;
            case 1:
                if (messageInput != null) {
                    messageInput.setHint(R.string.Send_a_silent_message_);
                    messageInput.setCompoundDrawablesWithIntrinsicBounds(
                            AppEnvironment.getDrawable(R.drawable.chat_silent_indicator), null, null,
                            null);
                }
                break;
            case 0:
                if (messageInput != null) {
                    messageInput.setHint(R.string.Add_a_To_Do_item_);
                    messageInput.setCompoundDrawablesWithIntrinsicBounds(
                            AppEnvironment.getDrawable(R.drawable.chat_todo_indicator), null, null, null);
                    messageInput.setCompoundDrawablePadding(ToastUtils.dpToPx(getActivity(), 4f));
                }
                break;
        }
    }

    private void restoreDraft() {
        String binderID = getBinderId();
        if (TextUtils.isEmpty(binderID)) {
            return;
        }

        // For binder id "abc" the key is "C_abc", the same key saveDraft writes.
        String key = String.format("C_%s", binderID);
        String text = PreferenceStore.getString(key, null);
        if (messageInput != null && !TextUtils.isEmpty(text)) {
            messageInput.setText(text);
        }

        // The key is removed even when no text was restored, so a saved draft is applied only
        // once.
        PreferenceStore.remove(key);
    }

    private void saveDraft() {
        String binderID = getBinderId();
        if (TextUtils.isEmpty(binderID)) {
            return;
        }

        // Empty input is not saved, so it leaves any earlier draft under the key unchanged.
        if (messageInput == null || TextUtils.isEmpty(messageInput.getText())) {
            return;
        }

        // Text typed while editing an existing message is never stored as a draft.
        if (currentMessage != null) {
            return;
        }

        String key = String.format("C_%s", binderID);
        PreferenceStore.putString(key, messageInput.getText().toString());
    }

    /**
     * Centers arrowView on actionButton: a 40x40 button at (100,500) has its center at (120,520),
     * so a 20x20 arrow is translated to (110,510).
     */
    private void positionRecordIndicator() {
        actionButton.getLocationInWindow(anchorLocation);
        int x = anchorLocation[0] + actionButton.getWidth() / 2;
        int y = anchorLocation[1] + actionButton.getHeight() / 2;
        float offsetX = x - arrowView.getWidth() / 2f;
        float offsetY = y - arrowView.getHeight() / 2f;
        arrowView.setTranslationX(offsetX);
        arrowView.setTranslationY(offsetY);
    }

    private void openPendingDocuments() {
        ToastUtils.openFragment(getContext(), ActivityTransition.of(8),
                                   PendingDocumentsFragment.class, getArguments());
    }

    private void openPendingInvites() {
        ToastUtils
                .openFragment(getContext(),
                                   ActivityTransition.of(8), PendingInvitesFragment.class,
                                   getArguments());
    }

    private void startBlinkAnimation() {
        // Fades from opaque to transparent over 500 ms and reverses without end, so one full blink
        // takes 1 s until the animation is cancelled.
        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(500);
        fadeAnimation.setRepeatCount(Animation.INFINITE);
        fadeAnimation.setRepeatMode(Animation.REVERSE);
        avatarView.startAnimation(fadeAnimation);
    }

    private void openTransactions() {
        // Only the binder id is passed here, while the pending-documents and pending-invites
        // screens receive the fragment's full argument bundle.
        Bundle args = new Bundle();
        args.putString("binderId", getBinderId());
        ToastUtils.openFragment(getContext(), ActivityTransition.of(8),
                TransactionsFragment.class, args);
    }

    /**
     * Unlike stopRecording and discardRecording, this clears the screen-awake flag whatever state
     * the flow is in.
     */
    private void finishRecordingFlow() {
        if (flowController != null) {
            flowController.stop();
        }
        MimeTypes.setScreenAwake(false, getActivity());
    }

    private void updateUnreadIndicator2() {
        // A null presenter does not stop the update; it returns early only when a presenter says
        // the indicator is hidden.
        if (mPresenter != null && !mPresenter.shouldShowUnreadIndicator()) {
            return;
        }
        if (messageList != null && progressContainer != null && messageAdapter != null) {
            int pos = messageAdapter.getFirstUnreadPosition();
            // The banner is hidden while the first unread row is on screen: with that row at 30
            // and rows 10 to 20 visible, the count is shown instead.
            boolean visible = pos >= messageList.getFirstVisiblePosition()
                    && pos <= messageList.getLastVisiblePosition();
            if (visible) {
                progressContainer.setVisibility(View.GONE);
            } else {
                int unreadCount = messageAdapter.getUnreadCount();
                // A negative adapter count means the value from unreadCount2 is used; a count of
                // zero also hides the banner.
                if (unreadCount < 0) {
                    unreadCount = unreadCount2;
                }
                if (unreadCount > 0) {
                    progressContainer.setVisibility(View.VISIBLE);
                    hintView.setText(getString(R.string._Unread_Messages, unreadCount));
                    // The numeric count is also stored as the view's tag so it can be read back
                    // later.
                    hintView.setTag(unreadCount);
                } else {
                    progressContainer.setVisibility(View.GONE);
                }
            }
        } else {
            Log.e(TAG, "updateUnreadIndicator(), no instances");
        }
    }

    /**
     * Upload a recording
     */
    private void uploadRecording() {
        String filePath = VoiceRecorder.getInstance().getRecordAbsPath();
        // These early returns neither send nor discard the recording.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (contextItem == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        FileInputStream fileInputStream = null;
        long duration = 0;
        try {
            fileInputStream = new FileInputStream(filePath);
            retriever.setDataSource(fileInputStream.getFD());
            // The metadata duration is in milliseconds and stays 0 when it is empty, which sends
            // the recording to the discard branch below.
            String time = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!StringUtils.isEmpty(time)) {
                duration = Long.parseLong(time);
            }

        } catch (Throwable t) {
            Log.e(TAG, "uploadRecording()", t);
            // Any failure while reading the file discards the recording and ends the upload here.
            // The finally block below still closes the stream and releases the retriever.
            discardRecording();
            return;
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            retriever.release();
        }

        // recordings shorter than 0.8 seconds are discarded
        if (duration / 1000.0 > 0.8) {
            // The feed item is switched back to NORMAL even when no presenter is attached to send
            // the message.
            if (mPresenter != null) {
                mPresenter.sendVoiceMessage(contextItem.getEntity(), filePath, duration,
                                               getActivity().getString(R.string.Audio));
            }
            updateFeedItem(contextItem, FeedAction.NORMAL);
        } else {
            // The comparison is strict: 800 ms gives 0.8, which is not greater than 0.8, so it is
            // discarded, while 801 ms is sent.
            discardRecording();
        }
    }

    /**
     * Open the binder passed in the arguments after the permission check
     */
    public void openBinderFromExtra() {
        // Nothing happens once the fragment is detached or has no activity.
        if (isDetached())
            return;

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Request code 20150; the callback does not look at the code, and a missing extra or
        // missing presenter results in no binder opening.
        mPermissionHelper.requestPermission(activity, 20150,
                new PermissionHelper.Callback() {
                    @Override
                    public void onPermissionResult(int requestCode) {
                        Binder3 binder = null;
                        if (getArguments().containsKey(EXTRA_OPEN_IN_BINDER)) {

                            binder = ((BinderVoMapper) Parcels.unwrap(getArguments()
                                    .getParcelable(EXTRA_OPEN_IN_BINDER))).getBinder();
                            getArguments().remove(EXTRA_OPEN_IN_BINDER);
                        }
                        if (mPresenter != null && binder != null) {
                            mPresenter.openBinder(binder);
                        }
                    }
                });
    }

    /**
     * Hide the extras panel if it's visible.
     *
     * @return true if the panel is hidden.
     */
    public boolean consumeBackPress() {
        // The extras panel is checked before the emoji panel; clicking the button lets its own
        // click handling close the panel.
        if (inputContainer != null
                && inputContainer.getVisibility() == View.VISIBLE
                && toggleButton != null && toggleButton.isSelected()) {
            toggleButton.performClick();
            return true;
        }

        if (emojiPanel != null
                && emojiPanel.getVisibility() == View.VISIBLE
                && emojiToggleButton != null && emojiToggleButton.isChecked()) {
            emojiToggleButton.performClick();
            return true;
        }
        return false;
    }

    /**
     *  Save the pending item to the Files module after the permission check.
     *
     */
    public void sharePendingFile() {
        // Uses only the first non-null of pendingItem, binderEntity and currentFolder, after a
        // permission request with code 20160. That field is cleared only if the helper calls back
        // with a save.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        PermissionHelper.Callback callback = new PermissionHelper.Callback() {
            @Override
            public void onPermissionResult(int requestCode) {
                if (pendingItem != null) {
                    SaveToFilesHelper.saveToFiles(getActivity(), mPresenter,
                            pendingItem.getEntity(), new SaveToFilesHelper.Callback() {

                                @Override
                                public void onSaveToFolder(String binderId, BinderFolder folder) {
                                    if (mPresenter != null) {
                                        mPresenter.saveToFolder(binderId, folder);
                                    }
                                    pendingItem = null;
                                }

                                @Override
                                public void onSaveFiles(String binderId,
                                              List<Attachment> files,
                                              boolean addAsAnnotation) {
                                    if (mPresenter != null) {
                                        mPresenter.saveFiles(
                                                binderId, files, addAsAnnotation);
                                    }
                                    pendingItem = null;
                                }
                            });
                } else if (binderEntity != null) {
                    SaveToFilesHelper.saveToFiles(getActivity(), mPresenter,
                            binderEntity, new SaveToFilesHelper.Callback() {
                                @Override
                                public void onSaveToFolder(String binderId, BinderFolder folder) {
                                    if (mPresenter != null) {
                                        mPresenter.saveToFolder(binderId, folder);
                                    }
                                    binderEntity = null;
                                }

                                @Override
                                public void onSaveFiles(String binderId,
                                              List<Attachment> files,
                                              boolean addAsAnnotation) {
                                    if (mPresenter != null) {
                                        mPresenter.saveFiles(
                                                binderId, files, addAsAnnotation);
                                    }
                                    binderEntity = null;
                                }
                            });

                } else if (currentFolder != null) {
                    SaveToFilesHelper.saveToFiles(getActivity(), mPresenter,
                            currentFolder, new SaveToFilesHelper.Callback() {

                                @Override
                                public void onSaveToFolder(String binderId, BinderFolder folder) {
                                    if (mPresenter != null) {
                                        mPresenter.saveToFolder(binderId, folder);
                                    }
                                    currentFolder = null;
                                }

                                @Override
                                public void onSaveFiles(String binderId,
                                              List<Attachment> files,
                                              boolean addAsAnnotation) {
                                    if (mPresenter != null) {
                                        mPresenter.saveFiles(
                                                binderId, files, addAsAnnotation);
                                    }
                                    currentFolder = null;
                                }
                            });
                }
            }
        };
        mPermissionHelper.requestPermission(activity, 20160,
                callback);
    }

    /**
     * Returns the input to normal messages and refreshes the hint and indicator.
     */
    public void resetInputMode() {
        chatOption = 2;
        updateInputHint();
    }

    /**
     * Only flips the selection; it does not show or hide inputContainer itself.
     */
    public void toggleAttachPanel() {
        if (toggleButton != null) {
            toggleButton.setSelected(!toggleButton.isSelected());
        }
    }

    @Override
    public void scrollToBottom() {
        if (messageList == null || messageAdapter == null) {
            return;
        }
        messageList.smoothScrollToPosition(getItemCount() - 1);
    }

    @Override
    public boolean isAtBottom() {
        // An empty list or a list with no children on screen counts as being at the bottom.
        if (messageList == null || messageAdapter == null) {
            return true;
        }

        int lastChildIndex = messageList.getChildCount();
        if (0 >= lastChildIndex)
            return true;
        View lastView = messageList.getChildAt(lastChildIndex - 1);
        return lastView == listFooterView;
    }

    @Override
    public void onRefresh() {
        if (mPresenter != null) {
            mPresenter.loadPreviousFeeds();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Gives the current presenter to an editor fragment already registered under the
        // "descriptionEditor" tag.
        Fragment fragment = getFragmentManager()
                .findFragmentByTag("descriptionEditor");
        if (fragment instanceof DescriptionEditorFragment) {
            ((DescriptionEditorFragment) fragment).setPresenter(mPresenter);
        }
    }

    @Override
    public void onClick(View v) {
        // Routes each click by view id; ids not listed here are ignored.
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            clearEditing();
        } else if (id == R.id.tv_save) {
            String text = messageInput != null ? messageInput.getText()
                    .toString() : "";
            // Whitespace-only text does nothing, so the editor stays open.
            if (!TextUtils.isEmpty(text.trim())) {// not empty
                // Changed text is sent as an update with sendMessage(true) and editing ends;
                // unchanged text is handled as a cancel through clearEditing.
                if (null == messageInput
                        || !StringUtils.equals(text, pendingText)) { // changed, update the message
                    sendMessage(true);
                    setRecordingMode(false);
                    updateInputVisibility(false);
                    currentMessage = null;
                    pendingText = null;
                    // hide soft keyboard
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    View view = getActivity().findViewById(
                            android.R.id.content);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } else {// the same
                    clearEditing();
                }
            }
        } else if (id == R.id.btn_close_notification) {
            hideInviteNotification();
        } else if (id == R.id.pending_invites_holder) {
            openPendingInvites();
        } else if (id == R.id.btn_close_doc_notification) {
            hideDocNotification();
        } else if (id == R.id.pending_documents_holder) {
            openPendingDocuments();
        } else if (id == R.id.et_input) {// update the emoji panel and attach panel when the text editor is clicked
            if (emojiPanel != null && emojiToggleButton != null && emojiToggleButton.isChecked()) { // hide emoji panel
                emojiToggleButton.setChecked(false);
                emojiPanel.setVisibility(View.GONE);
            }

            // Tapping the text field closes both panels so the keyboard can take their place.
            if (toggleButton.isSelected()) { // hide attach panel
                toggleButton.setSelected(false);
                inputContainer.setVisibility(View.GONE);
            }
        } else if (id == R.id.btn_close_transaction) {
            hideTransactionNotification();
        } else if (id == R.id.transaction_holder) {
            openTransactions();
        }
    }

    /**
     * Clear editing state, Set the editing state to normal
     */
    private void clearEditing() {
        // Does nothing outside edit mode; unlike the save path, it also clears the input text.
        if (null == currentMessage) {
            return;
        }
        setRecordingMode(false);
        updateInputVisibility(false);
        currentMessage = null;
        pendingText = null;
        if (null != messageInput)
        {
            messageInput.setText("");
        }
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().findViewById(android.R.id.content);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
