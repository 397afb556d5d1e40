/*
 * Drives one chat conversation screen as the view side of a presenter. The presenter pushes loaded
 * or updated messages in, and the fragment passes them to the list adapter, keeps the scroll
 * position, and refreshes single visible rows for transfer progress or rebinding. It also fills
 * the pending-invite and pending-document banners in the brand color, and opens pickers or a
 * profile screen by building argument bundles and intents. The voice button combines a touch
 * listener, a gesture detector and a slide-to-cancel view. Long press, double tap and single tap
 * switch between hold-to-record and tap-to-record through the shared flags hasPendingAttachment,
 * isPendingSend, isBlocked and isRecording, and those flags are set before preStartRecording is
 * called.
 */
package com.belrazo.binder.ui.chat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.core.adapter.ChatMessageSender;
import com.belrazo.binder.core.config.ConfigManager;
import com.belrazo.binder.core.mvp.BasePresenterFragment;
import com.belrazo.binder.core.picker.binder.SelectBinderFragment;
import com.belrazo.binder.core.picker.folder.SelectFolderFragment;
import com.belrazo.binder.core.theme.ThemeManager;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Binder4;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.ToDo;
import com.belrazo.binder.ui.app.AppActions;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.ActivityRouter;
import com.belrazo.binder.ui.common.ScrollTracker;
import com.belrazo.binder.ui.conversation.ChatOptions;
import com.belrazo.binder.ui.emoji.EmojiKeyboard;
import com.belrazo.binder.ui.emoji.EmojiPicker;
import com.belrazo.binder.ui.emoji.Emojicon;
import com.belrazo.binder.ui.flow.FlowController;
import com.belrazo.binder.ui.flow.FlowItemHolder;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.MessageUtils2;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.ChatFeed;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class ChatFragment extends BasePresenterFragment<ChatPresenter>
        implements ChatView2, View.OnClickListener,
        View.OnFocusChangeListener,
        ChatAdapter2.ChatItemListener, View.OnTouchListener, FlowController.Callback, EmojiPicker.EmojiconClickListener,
        EmojiKeyboard.EmojiconListener, MentionHelper.Callback, AcdStatusPresenter.Callback {

    /**
     * Receives the messages built in onDocumentsUpdated, each carrying the list of senders as its
     * object, with what 1 and arg1 1.
     */
    private Handler uiHandler;

    private EmojiKeyboard emojiFragment;

    private View headerView;
    private View docNotificationView;
    private View listFooterView;
    private BrandingImageButton attachButton;
    private EmojiconAutoMentionedTextView messageInput;
    private LinearLayout inputContainer;
    private RelativeLayout voiceRecordLayout;
    private ImageButton actionButton;

    /**
     * Package-visible; the methods below check it for null, so callbacks that arrive before the
     * list is set up are ignored.
     */
    ChatAdapter messageAdapter;
    private ChatMessageSender feedAdapter;
    ListView messageList;
    private ImageView arrowView;
    private SwipeRefreshLayout chatRefreshLayout;

    private FlowController flowController;
    private ScrollTracker scrollTracker;

    private TextView titleView;
    private ImageView avatarView;
    private int inputMode = 2;
    /**
     * Set by a long press on the voice button (hold-to-record). While true, lifting the finger
     * queues handler message 4 after 300 ms, and sliding far enough cancels the recording.
     */
    private boolean hasPendingAttachment;
    /**
     * Feed waiting for its message to arrive; onDocumentsUpdated matches it by object identity and
     * clears it once seen.
     */
    private ChatFeed pendingItem;
    private boolean isRecording;
    private Attachment currentFolder = null;

    /**
     * Both start positions are captured on a touch of the voice button only while they are still
     * zero, so a view that really sits at x 0 is captured again on every touch.
     */
    private float buttonStartX = 0.0f;
    private float containerStartX = 0.0f;
    private FlexibleRichTextView pendingInvitesText;
    private FlexibleRichTextView pendingDocumentsText;
    private int[] anchorLocation = new int[2];
    /**
     * Set by a double tap (tap-to-record); a later confirmed single tap stops the recording and
     * clears the flags.
     */
    private boolean isPendingSend = false;
    /**
     * Keeps onSingleTapConfirmed from acting again until a path resets it to false.
     */
    private boolean isBlocked = false;
    private boolean isKeyboardShown = false;
    private ChatOptions conversationController;
    /**
     * Only while true does the next reload scroll to the last read message; that reload then
     * clears it.
     */
    private boolean isFirstLoad = false;

    /**
     * Touches only a row that is on screen. The adapter position becomes a child index by
     * subtracting the first visible position: position 42 with first visible 40 gives child 2. The
     * holder comes from the tag_key_2 tag of that child.
     */
    public void updateProgress(ChatMessage cxmsg) {
        ProgressBar progressBar = null;
        if (messageList != null && messageAdapter != null) {
            int position = messageAdapter.getPositionById(cxmsg.getId());
            if (position >= messageList.getFirstVisiblePosition() && position <= messageList.getLastVisiblePosition()) {
                ChatAdapter2.ChatItemHolder holder = (ChatAdapter2.ChatItemHolder) messageList.getChildAt(position - messageList.getFirstVisiblePosition()).getTag(R.id.tag_key_2);
                if (holder != null) {
                    progressBar = holder.progressBar;
                }
            }
        }
        if (progressBar != null) {
            // List rows are recycled, so the feed tagged on the bar is compared by identity with
            // this message, which keeps progress from being written into a row now showing another
            // message; the progress value is truncated to int.
            ChatFeed feed = (ChatFeed) progressBar.getTag();
            if (feed.getChatMessage() == cxmsg) {
                progressBar.setProgress((int) cxmsg.getTransferProgress());
            }
        }
    }

    /**
     * Moves the action button and the recording layout by their own deltas at once; zero-duration
     * animators make this an immediate jump. Only the button is clamped: with a 1080 px screen and
     * a 120 px button its x stays within 0 to 960, while the layout may move past the screen edge.
     */
    private void moveVoiceControls(float deltaX1, final float deltaX2) {
        float targetX = actionButton.getX() - deltaX1;
        if (targetX < 0) {
            targetX = 0;
        } else if (targetX > ToastUtils.getScreenSize(getActivity()).width - actionButton.getWidth()) {
            targetX = ToastUtils.getScreenSize(getActivity()).width - actionButton.getWidth();
        }
        float targetX2 = voiceRecordLayout.getX() - deltaX2;
        ObjectAnimator xBtnAnimator = ObjectAnimator.ofFloat(voiceRecordLayout, "x", voiceRecordLayout.getX(), targetX2);
        ObjectAnimator xBtnAnimator1 = ObjectAnimator.ofFloat(actionButton, "x", actionButton.getX(), targetX);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(xBtnAnimator1, xBtnAnimator);
        animatorSet.setDuration(0);
        animatorSet.start();
    }

    @Override
    public void showMoveFailure() {
        ToastUtils.showError(AppEnvironment.getAppContext(), R.string.Failed_to_move);
    }

    @Override
    public void refreshFeedItem(ChatFeed feed) {
        FlowItemHolder holder = null;
        if (messageList != null && messageAdapter != null && feed.getChatMessage() != null) {
            int position = messageAdapter.getPositionById(feed.getChatMessage().getId());
            if (position >= messageList.getFirstVisiblePosition() && position <= messageList.getLastVisiblePosition()) {
                ChatAdapter2.ChatItemHolder itemHolder = (ChatAdapter2.ChatItemHolder) messageList.getChildAt(position - messageList.getFirstVisiblePosition()).getTag(R.id.tag_key_2);
                if (itemHolder != null) {
                    holder = itemHolder.flowItemHolder;
                }
            }
        }
        if (holder != null) {
            if (holder.itemView.getTag() == feed) {
                if (feed.getChatMessage() != null) {
                    holder.bind(feed);
                }
            }
        }
    }

    @Override
    public void updatePendingDocuments(int pendingDocumentsCount) {
        Log.i("chat_fragment", "showPendingDocuments() called with: pendingDocumentsCount = {}", pendingDocumentsCount);
        if (docNotificationView != null) {
            docNotificationView.setVisibility(pendingDocumentsCount > 0 ? View.VISIBLE : View.GONE);
        }
        if (pendingDocumentsText != null && pendingDocumentsCount > 0) {
            if (pendingDocumentsCount == 1) {
                String message = String.format(getResources().getString(R.string.You_have_document_to_sign), "#" + Integer.toHexString(ThemeManager.getInstance().getBrandColor()));
                pendingDocumentsText.setText(message);
            } else {
                String message = String.format(getResources().getString(R.string.You_have_documents_to_sign), "#" + Integer.toHexString(ThemeManager.getInstance().getBrandColor()), pendingDocumentsCount);
                pendingDocumentsText.setText(message);
            }
        }
    }

    @Override
    public void onPlayCompleted(ChatFeed feed) {
        Log.i("chat_fragment", "onPlayCompleted: feed={}");

        // The end of playback goes through the same handleItemSelection path used for this feed.
        handleItemSelection(feed);
    }

    private void openFlow(ChatFeed feed) {
        // Sets up the flow controller lazily; if it is still null after that, the open request is
        // dropped.
        if (flowController == null)
            ensureRecordingFlow();
        if (flowController != null) {
            flowController.open(feed);
        }
    }

    @Override
    public void onDocumentsUpdated(List<ChatMessage> chatMessages, boolean isReloaded) {
        if (messageAdapter == null)
            return;

        if (chatMessages == null || chatMessages.isEmpty()) {
            return;
        }

        // check the new msgs for the pending item
        for (ChatMessage msg : chatMessages) {
            if (pendingItem != null && pendingItem.getChatMessage() == msg) {
                if (timerTickHandler != null) {
                    // The restart is posted rather than run inline, and it checks the flags again
                    // when it runs, so a send or cancel that happens in between stops it.
                    timerTickHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (hasPendingAttachment || isPendingSend) {
                                preStartRecording();
                            }
                        }
                    });
                }
                pendingItem = null;
            }
        }

        // Only a reload changes the adapter. When the presenter is not showing the latest page the
        // messages are appended; otherwise, or with no presenter, they are merged into the
        // existing rows.
        if (isReloaded) {
            if (presenter != null && !presenter.isShowingLatest()) {
                messageAdapter.addMessages(chatMessages);
            } else {
                messageAdapter.mergeMessages(chatMessages);
            }
            messageAdapter.notifyDataSetChanged();
        }

        // Collects the sender of every message as returned, duplicates included. The list goes to
        // uiHandler unless the presenter reports the permission check as skipped; with no
        // presenter it is still sent.
        List<BinderMember> senders = new ArrayList<BinderMember>();
        for (ChatMessage newChatMessage : chatMessages) {
            senders.add(newChatMessage.getSender());
        }
        if (!senders.isEmpty()) {
            if (this.presenter == null || !this.presenter.isPermissionCheckSkipped()) {
                Message msg = uiHandler.obtainMessage(1, 1, 0, senders);
                msg.setData(new Bundle());
                uiHandler.sendMessage(msg);
            }
        }
    }

    private void openMemberProfile(ChatFeed feed) {
        // Checks run in this order: a null feed, then a missing, deleted or own member, then the
        // profile-page config flag, and last the presenter, which may take the request over. The
        // intent is built only if all of them pass. The feed's chat message is assumed to be
        // non-null.
        if (feed == null) {
            return;
        }

        BinderMember member = feed.getChatMessage().getSender();
        if (member == null || member.isDeleted() || member.isMyself()) {
            Log.w("chat_fragment", "openMemberProfile: invalid member!");
            return;
        }
        if (!ConfigManager.getInstance().getBoolean(R.bool.enable_user_profile_page)) {
            return;
        }
        if (presenter != null && presenter.interceptMemberProfile(member)) {
            return;
        }

        // The member travels as a Parceler-wrapped MemberVO under the key BinderMemberVO, and the
        // receiver of OPEN_MEMBER_PROFILE must read it by that key.
        Intent intent = new Intent(AppActions.OPEN_MEMBER_PROFILE);
        MemberVO memberVO = new MemberVO();
        memberVO.setMember(member);
        Parcelable parcelable = Parcels.wrap(memberVO);
        intent.putExtra("BinderMemberVO", parcelable);

        android.support.v4.a.e_2.a(getContext()).a(intent);
    }

    private Attachment findReadyItem(ChatMessage chatMessage) {
        // Returns the first non-null attachment that reports itself ready, and only for feed type
        // 200; any other type, a null message or a null file list gives null.
        if (chatMessage == null)
            return null;
        if (chatMessage.getFeedType() == 200) {
            List<Attachment> attachmentList = chatMessage.getFiles();
            if (attachmentList != null) {
                for (Attachment file : attachmentList) {
                    if (file != null && file.isReady())
                        return file;
                }
            }
        }
        return null;
    }

    @Override
    public void onEmojiSelected(Emojicon emojicon) {
        // Ignored when the input view has not been created yet.
        if (messageInput != null)
            EmojiKeyboard.insertEmoji(messageInput, emojicon);
    }

    public void forwardToBinder(Binder4 binder) {
        // Stores the binder on the presenter before the picker is shown; a null binder or
        // presenter means the picker never opens. The picker hides the current binder, shows
        // create-binder only when the config allows it, and carries action id 115 and the tag
        // forward_binder_fragment.
        if (binder == null || presenter == null)
            return;

        presenter.setItemToForward(binder);

        Bundle bundle = new Bundle();
        bundle.putInt("page_choice_mode", 1);
        bundle.putBoolean("show_create_binder", ConfigManager.getInstance().getBoolean(R.bool.enable_create_binder));
        bundle.putBoolean("show_current_binder", false);
        bundle.putInt("action_id", 115);

        ToastUtils.showFragment(getActivity(), ActivityRouter.getActivityClass(ActivityRouter.FRAGMENT_HOST), SelectBinderFragment.class.getName(), bundle, "forward_binder_fragment");
    }

    private void setupEmojiconFragment(Bundle savedInstanceState) {
        // A new keyboard fragment is created and added only on a first start when none is held.
        // After a restore the child fragment manager has already re-created it, so it is looked up
        // in the layout_emojicon container instead of being added a second time.
        if (savedInstanceState == null && emojiFragment == null) {
            emojiFragment = EmojiKeyboard.newInstance();
            FragmentUtils.addFragment(getChildFragmentManager(), emojiFragment, null, R.id.layout_emojicon);
        } else {
            emojiFragment = (EmojiKeyboard) FragmentUtils.findFragment(getChildFragmentManager(), R.id.layout_emojicon);
        }
    }

    private void dispatchEntity(BinderItem2 item) {
        // Opens the item through the presenter with a null second argument; does nothing when
        // there is no presenter.
        if (presenter == null)
            return;
        presenter.openItem(item, null);
    }

    public void setAdapterListener(ChatOptions listener) {
        // Stores the delegate that forwardToDelegate uses; passing null turns that forwarding into
        // a no-op.
        Log.i("chat_fragment", "setDelegate delegate={}", listener);
        this.conversationController = listener;
    }

    @Override
    public void updateMemberList(List<BinderMember> memberList) {
        MessageUtils2.updateMembers(feedAdapter, memberList);
    }

    @Override
    public void showPendingInvites(int pendingInvitesCount) {
        if (headerView != null) {
            headerView.setVisibility(pendingInvitesCount > 0 ? View.VISIBLE : View.GONE);
        }
        if (pendingInvitesText != null && pendingInvitesCount > 0) {
            if (pendingInvitesCount == 1) {
                String message = String.format(getResources().getString(R.string.you_have_one_pending_invites_to_approve), "#" + Integer.toHexString(ThemeManager.getInstance().getBrandColor()));
                pendingInvitesText.setText(message);
            } else {
                String message = String.format(getResources().getString(R.string.you_have_number_pending_invites_to_approve), "#" + Integer.toHexString(ThemeManager.getInstance().getBrandColor()), pendingInvitesCount);
                pendingInvitesText.setText(message);
            }
        }
    }

    private boolean isStatusOk(ChatFeed feed) {
        // True for exactly three status values, 200, 201 and 606; any other status, including 0,
        // gives false.
        int status = feed.getStatus();
        return status == 200 ||
            status == 201 ||
            status == 606;
    }

    @Override
    public void onMessagesLoaded(List<ChatMessage> chatMessages, boolean isReloaded, boolean loadPrevious) {
        // A null or empty batch only stops the refresh spinner, so a pull that found nothing still
        // ends.
        if (chatMessages == null || chatMessages.isEmpty()) {
            chatRefreshLayout.setRefreshing(false);
            return;
        }
        if (messageAdapter != null) {
            if (isReloaded) {
                // Prepending pushes the existing rows down, so the count is read first.
                // setSelection(count - oldCount) then puts the previously first row back at the
                // top: 20 rows before and 30 prepended give a count of 50 and selection 30.
                final int oldCount = messageList.getCount();
                messageAdapter.prependMessages(chatMessages);
                messageAdapter.notifyDataSetChanged();
                chatRefreshLayout.setRefreshing(false);
                // check whether need to scroll to position of last read item.
                if (isFirstLoad) {
                    isFirstLoad = false;
                    final int position = messageAdapter.getLastReadPosition();
                    if (position != -1) {
                        // Posted so it runs after the list has laid out the new data. The 50 px
                        // offset places the row a little below the top, and -1 means there is no
                        // last-read position, so the list is left as is.
                        messageList.post(new Runnable() {
                            @Override
                            public void run() {
                                messageList.setSelectionFromTop(position, 50);
                            }
                        });
                    }
                } else {
                    messageList.setSelection(messageList.getCount() - oldCount);
                }
            } else {
                // scrollListBy exists only from KitKat, hence the version check; appends that load
                // previous pages skip this nudge.
                if (!loadPrevious && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    messageList.scrollListBy(-1);
                }
                messageAdapter.addMessages(chatMessages);
                messageAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onShareRejected(int status, String reason) {
        // The presenter gets the first chance to handle the error, and the generic toast appears
        // only when it returns false; with no presenter nothing happens.
        if (presenter != null) {
            if (!presenter.handleShareError(status, reason)) {
                ToastUtils.showToast(AppEnvironment.getAppContext(), R.string.Pages_are_not_ready_for_sharing_Please_try_again);
            }
        }
    }

    private void forwardToDelegate(Object object) {
        if (conversationController != null) {
            conversationController.onTodoSelected((ToDo) object, true);

        }
    }

    private void setupVoiceButton(View mentionTextView, boolean restoreInstance) {
        // The button is looked up in the passed view and hidden when voice is not allowed, but its
        // listeners are still attached below.
        actionButton = (ImageButton) mentionTextView.findViewById(R.id.iv_voice);
        if(!canSendVoice()) {
            actionButton.setVisibility(View.GONE);
        }

        // For a non-default layout the button only toggles between text and voice mode on click,
        // and the method returns here. In that case no gesture handling, slide-to-cancel or arrow
        // indicator is created.
        if (!isDefaultInputLayout()) {
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTextOrVoiceMode(!isKeyboardShown);
                }
            });
            return;
        }

        final TextView slideToCancelView = (TextView) mentionTextView.findViewById(R.id.tv_slide_to_cancel);
        // The default layout starts in text mode.
        setTextOrVoiceMode(false);
        if (slideToCancelView != null) {
            slideToCancelView.setOnTouchListener(new View.OnTouchListener() {
                // startX keeps the first press position until a cancel or release resets it to 0;
                // lastX holds the previous position and is used to compute each move delta.
                float lastX = 0.0f;
                float startX = 0.0f;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        lastX = event.getRawX();
                        if (startX == 0.0f) {
                            startX = lastX;
                        }
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        // Only a tap-to-record session reacts to sliding on this view.
                        if (isRecording && isPendingSend) {
                            final float deltaX = lastX - event.getRawX();
                            animateSlide(deltaX);
                            lastX = event.getRawX();
                            //Cancel recording
                            boolean tmpFlag;
                            // The cancel threshold is a third of the screen width, measured from
                            // the first press. On a 1080 px screen, sliding more than 360 px left
                            // cancels; the classic layout replaces this with a slide of more than
                            // 360 px to the right.
                            boolean isCanceled = (event.getRawX() - startX)
                                    < -(ToastUtils.getScreenSize(getActivity()).width / 3.0F);
                            if (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                                tmpFlag = (event.getRawX() - startX)
                                        > ToastUtils.getScreenSize(getActivity()).width / 3.0F;
                                isCanceled = tmpFlag;
                            }
                            if (isCanceled) {
                                discardRecording();
                                // Resetting startX first makes resetScaleAndHide run once per
                                // gesture even when more move events arrive.
                                if (startX != 0.0f) {
                                    startX = 0.0f;
                                    resetScaleAndHide();
                                }
                            }
                        }
                    } else if (action == MotionEvent.ACTION_UP) {
                        if (startX != 0.0f) {
                            startX = 0.0f;
                            resetScaleAndHide();
                        }

                    }
                    // Always consumes the event, so the later move and up events keep arriving.
                    return true;
                }
            });
        }

        final ImageButton textOrVoiceButton = this.actionButton;
        if (textOrVoiceButton != null) {
            final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getActivity(), new GestureDetector.OnGestureListener() {
                // A long press starts hold-to-record. It is ignored while a tap-to-record session
                // is active or when record permission is refused. It drops any queued handler
                // message 3 and sets the flags that preStartRecording and the release handler rely
                // on, then positions the arrow indicator and shows it.
                @Override
                public void onLongPress(MotionEvent e) {
                    //Start Recording.
                    if (isPendingSend) {
                        return;
                    }
                    if (!requestRecordPermission()) {
                        return;
                    }

                    timerTickHandler.removeMessages(3);
                    hasPendingAttachment = true;
                    isPendingSend = false;
                    isBlocked = false;
                    if (!isKeyboardShown) {
                        setTextOrVoiceMode(true);
                    }

                    updateRecordButton(103);
                    preStartRecording();
                    positionRecordIndicator();
                    arrowView.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {
                    return;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            });
            gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (!requestRecordPermission()) {
                        return false;
                    }
                    if (isRecording) {
                        stopRecording();
                        hasPendingAttachment = false;
                        isPendingSend = false;
                        isBlocked = false;
                        setTextOrVoiceMode(false);
                        return true;
                    }

                    timerTickHandler.removeMessages(3);
                    hasPendingAttachment = false;
                    isPendingSend = true;
                    isBlocked = false;
                    if (!isKeyboardShown) {
                        setTextOrVoiceMode(true);
                    }

                    updateRecordButton(104);
                    preStartRecording();
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (isBlocked) {
                        return false;
                    }

                    isBlocked = true;
                    if (isPendingSend) {
                        // send record message
                        if (isRecording) {
                            stopRecording();
                        }
                        hasPendingAttachment = false;
                        isPendingSend = false;
                        isBlocked = false;
                        setTextOrVoiceMode(false);
                    } else {
                        setTextOrVoiceMode(true);
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });
            textOrVoiceButton.setOnTouchListener(new View.OnTouchListener() {
                // Unlike the slide listener, here lastX holds the press origin and startX the
                // previous position.
                float lastX = 0.0f;
                float startX = 0.0f;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (buttonStartX == 0) {
                        buttonStartX = actionButton.getX();
                    }
                    if (containerStartX == 0) {
                        containerStartX = voiceRecordLayout.getX();
                    }
                    int action = event.getAction();
                    // A new press is tracked only when nothing is recording, and the presenter is
                    // told the button is held down.
                    if (action == MotionEvent.ACTION_DOWN && !isRecording) {
                        startX = event.getRawX();
                        if (lastX == 0.0f) {
                            lastX = startX;
                        }
                        if (presenter != null) {
                            presenter.setVoiceButtonPressed(true);
                        }
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        // Sliding counts only in hold-to-record. It uses the same third-of-screen
                        // cancel rule as the slide view, measured from lastX.
                        if (isRecording && hasPendingAttachment) {
                            final float deltaX = startX - event.getRawX();
                            showSlide(deltaX);
                            startX = event.getRawX();
                            //Cancel recording
                            boolean tmpFlag;
                            boolean isCanceled = (event.getRawX() - lastX)
                                    < -(ToastUtils.getScreenSize(getActivity()).width / 3.0F);
                            if (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                                tmpFlag = (event.getRawX() - lastX)
                                        > ToastUtils.getScreenSize(getActivity()).width / 3.0F;
                                isCanceled = tmpFlag;
                            }
                            if (isCanceled) {
                                discardRecording();
                                if (lastX != 0.0f) {
                                    lastX = 0.0f;
                                    resetScaleAndHide();
                                }
                            }
                        }
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        // On release or cancel in hold mode, handler message 4 is queued 300 ms
                        // later. The presenter is told the button is released only when no
                        // recording is running, and the arrow is always hidden.
                        if (hasPendingAttachment) {
                            timerTickHandler.sendEmptyMessageDelayed(4, 300);
                            if (lastX != 0.0f) {
                                lastX = 0.0f;
                                resetScaleAndHide();
                            }
                        }
                        if (!isRecording && presenter != null) {
                            presenter.setVoiceButtonPressed(false);
                        }
                        arrowView.setVisibility(View.GONE);

                    }
                    // Every event, including those handled above, also goes to the gesture
                    // detector, which fires the long press, double tap and single tap callbacks.
                    gestureDetector.onTouchEvent(event);

                    return true;
                }
            });
        } else {
            Log.d("chat_fragment", "setTextOrVoiceButtonClick(), textOrVoiceButton is null.");
        }
        // The indicator is an 88 dp square added straight to the window's decor view, so it can
        // float above the fragment's layout. It is tinted with the theme colors and stays hidden
        // until a long press shows it.
        arrowView = new ImageView(getContext());
        arrowView.setImageResource(R.drawable.chat_action_record);
        arrowView.setScaleType(ImageView.ScaleType.CENTER);
        Drawable recordIndicatorBg = getResources().getDrawable(R.drawable.blue_circle_bg);
        recordIndicatorBg.setColorFilter(ThemeManager.getInstance().getPrimaryColorFilter());
        arrowView.setBackgroundDrawable(recordIndicatorBg);
        arrowView.setColorFilter(ThemeManager.getInstance().getIconColor());
        ((ViewGroup) getActivity().getWindow().getDecorView())
                .addView(arrowView, ToastUtils.dpToPx(getActivity(), 88.0F), ToastUtils.dpToPx(getActivity(), 88.0F));

        arrowView.setVisibility(View.GONE);
    }

    private void openMoveFolderPicker(BinderItem2 item) {
        // A null item does nothing. The picker shows only folders of the current binder and
        // receives this fragment's UserBinderVO argument unchanged, action id 126, and a
        // BinderFileVO holding only the item id and object id.
        if (item == null)
            return;

        String binderId = getBinderId();
        Bundle data = new Bundle();
        data.putString("sourceBoardId", binderId);
        data.putBoolean("only_show_folders", true);
        data.putInt("action_module", 2);
        data.putString("action_type", "action_move_files");
        data.putParcelable("UserBinderVO", this.getArguments().getParcelable("UserBinderVO"));

        BinderFileVO contentVO = new BinderFileVO();
        contentVO.setItemId(item.getId());
        contentVO.setObjectId(item.getObjectId());

        data.putParcelable("entity", Parcels.wrap(contentVO));
        data.putInt("action_id", 126);
        data.putBoolean("arg_jump_to_select_folder_fragment", true);
        ToastUtils.showFragment(getActivity(), ActivityRouter.getActivityClass(ActivityRouter.FRAGMENT_HOST), SelectFolderFragment.class.getName(), data, SelectFolderFragment.FRAGMENT_TAG);
    }
}
