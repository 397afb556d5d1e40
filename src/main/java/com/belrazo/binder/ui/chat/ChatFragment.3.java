/*
 * Chat screen fragment for one binder. onCreate unwraps the binder from the arguments, builds and
 * initializes the presenter, starts an activity-scoped pending view model, looks up the chat
 * controller and sets the anchor the message list opens at. Positive clicks on confirmation
 * dialogs are routed by dialog tag to presenter actions such as deletes, cancelling uploads or
 * starting a call. The lifecycle callbacks pair up: registrations in onCreate are undone in
 * onDestroy, and onResume and onPause switch the presenter between active and inactive. onTouch
 * only watches gestures to tell a drag from a tap.
 */
package com.belrazo.binder.ui.chat;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.belrazo.binder.core.adapter.ChatMessageSender;
import com.belrazo.binder.core.events.ListenerRegistry;
import com.belrazo.binder.core.mvp.BasePresenter;
import com.belrazo.binder.core.mvp.BasePresenterFragment;
import com.belrazo.binder.core.util.ResourceManager;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.ScrollTracker;
import com.belrazo.binder.ui.emoji.EmojiKeyboard;
import com.belrazo.binder.ui.emoji.EmojiPicker;
import com.belrazo.binder.ui.flow.FlowController;
import com.belrazo.binder.ui.util.BitmapRecycler;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderVoMapper;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcels;

public class ChatFragment extends BasePresenterFragment<ChatPresenter>
       implements ChatView2, View.OnClickListener, View.OnFocusChangeListener, ChatAdapter2.ChatItemListener,
        View.OnTouchListener, FlowController.Callback, EmojiPicker.EmojiconClickListener, EmojiKeyboard.EmojiconListener, MentionHelper.Callback, AcdStatusPresenter.Callback {
    /**
     * Used by onTouch as a distance threshold, not a page size: movement of more than 20 along
     * either axis counts as a move. It is static and not final, so every instance shares the same
     * value.
     */
    private static int PAGE_SIZE_LIMIT = 20;
    private ChatControllerImpl chatController;
    private ChatConfig chatConfig;
    private ChatClientPendingViewModel pendingViewModel;
    private View emptyHeaderView;
    private View listFooterView;
    private EmojiconAutoMentionedTextView messageInput;
    private BrandingImageButton attachButton;
    private BrandingImageButton toggleButton;
    private ImageButton actionButton;
    private LinearLayout inputContainer;
    private ImageView avatarView;
    private View highlightView;
    private ScrollTracker commonHelper;
    private Handler uiHandler;
    ChatAdapter messageAdapter;
    private ChatMessageSender feedAdapter;
    private FlowController flowController;
    private boolean isRecording;
    /**
     * Defaults to 2. onCreate restores it from the "chat_option" key, and onSaveInstanceState
     * writes it back under that key.
     */
    private int chatOption = 2;

    /**
     * Cleared in onDestroy while holding the lock on this, together with the pending handler
     * callbacks.
     */
    private Map<BinderMember, Long> readReceipts = new HashMap<>();

    /**
     * downX and downY hold the ACTION_DOWN position. hasMoved becomes true once a MOVE passes the
     * threshold and stays true until the next DOWN or UP.
     */
    private float downX;
    private float downY;
    private boolean hasMoved;


    private BinderItem2 binderEntity = null;
    /**
     * Set from the binder's unread feed count only when the arguments carry no anchor.
     */
    private int unreadCount2 = 0;

    /**
     * Feed unwrapped from the "BinderFeedVO" argument. Its sequence becomes the presenter's
     * anchor, and the reference is dropped in onDestroy.
     */
    private ChatMessage focusedItem = null;


    /**
     * Dispatches on the dialog tag. Most branches rebuild a ChatMessage that holds only the
     * objectId and itemId dialog arguments, so the presenter gets an id-only message rather than
     * the full feed. A tag that matches no branch does nothing beyond the super call.
     */
    @Override
    public void onClickPositive(ScrollTracker dialog) {
        super.onClickPositive(dialog);

        String tag = dialog.getTag();
        // Example: tag "delete_pages_dlg" with objectId "B" and itemId "P" calls deletePages with
        // a message whose objectId is "B" and whose itemId is "P".
        if ("delete_pages_dlg".equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String binderId = args.getString("objectId");
                String pageId = args.getString("itemId");
                ChatMessage feed = new ChatMessage();
                feed.setObjectId(binderId);
                feed.setItemId(pageId);
                presenter.deletePages(feed);
            }
        } else if ("delete_flow_attachment_dlg".equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String binderId = args.getString("objectId");
                String flowId = args.getString("itemId");
                ChatMessage feed = new ChatMessage();
                feed.setObjectId(binderId);
                feed.setItemId(flowId);
                presenter.deleteFlowAttachment(feed);
            }
        } else if ("delete_todo_attachment_dlg".equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String binderId = args.getString("objectId");
                String todoId = args.getString("itemId");
                ChatMessage feed = new ChatMessage();
                feed.setObjectId(binderId);
                feed.setItemId(todoId);
                presenter.deleteTodoAttachment(feed);
            }
        } else if ("delete_todo_dlg".equals(tag) || "delete_chat_message_dlg".equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String binderId = args.getString("objectId");
                String todoId = args.getString("itemId");
                ChatMessage feed = new ChatMessage();
                feed.setObjectId(binderId);
                feed.setItemId(todoId);
                presenter.deleteFeed(feed, false);

                // If the deleted message is the one the flow controller is currently editing,
                // recording is finished so the editor stops working on the removed item.
                if ( flowController != null && flowController.isEditing(feed)) {
                    finishRecordingFlow();
                }
            }
        } else if ("delete_chat_reply_dlg".equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String binderId = args.getString("objectId");
                String todoId = args.getString("itemId");
                ChatMessage feed = new ChatMessage();
                feed.setObjectId(binderId);
                feed.setItemId(todoId);
                presenter.deleteChatReply(feed);
            }
        } else if ("delete_page_reply_dlg".equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String binderId = args.getString("objectId");
                String todoId = args.getString("itemId");
                ChatMessage feed = new ChatMessage();
                feed.setObjectId(binderId);
                feed.setItemId(todoId);
                presenter.deletePageComment(feed);
            }
        } else if ("delete_todo_reply_dlg".equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String binderId = args.getString("objectId");
                String todoId = args.getString("itemId");
                ChatMessage feed = new ChatMessage();
                feed.setObjectId(binderId);
                feed.setItemId(todoId);
                presenter.deleteTodoReply(feed);
            }
        } else if ("delete_pure_todo_dlg".equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String binderId = args.getString("objectId");
                String todoId = args.getString("itemId");
                ChatMessage feed = new ChatMessage();
                feed.setObjectId(binderId);
                feed.setItemId(todoId);
                presenter.deletePureTodo(feed);
            }
        } else if ("cancel_uploading_dlg".equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String binderId = args.getString("objectId");
                String todoId = args.getString("itemId");
                ChatMessage feed = new ChatMessage();
                feed.setObjectId(binderId);
                feed.setItemId(todoId);
                presenter.cancelUploading(feed);
            }
        } else if ("tag_delete_position_comment".equals(tag)) {
            if (presenter != null) {
                // Unlike the other branches, this one unwraps the whole feed from the parcel
                // instead of rebuilding it from ids.
                BinderFeedVO feedVO = (BinderFeedVO) Parcels.unwrap(dialog.getArguments().getParcelable("BinderFeedVO"));
                presenter.deletePageComment(feedVO.getFeed());
            }
        } else if ("delete_sign_file_dlg".equals(tag)) {
            // The message is built before the presenter is checked. The delete call itself is
            // skipped when the presenter is null.
            Bundle args = dialog.getArguments();
            String binderId = args.getString("objectId");
            String todoId = args.getString("itemId");
            ChatMessage feed = new ChatMessage();
            feed.setObjectId(binderId);
            feed.setItemId(todoId);
            BasePresenter p = presenter;
            if (p != null) {
                ((ChatPresenter) p).deleteSignFile(feed);
            }
        } else if ("dial_missed_call_dlg".equals(tag)) {
            Bundle args = dialog.getArguments();
            String binderId = args.getString("objectId");
            String memberId = args.getString("itemId");
            // The member reuses the same argument keys: objectId carries the binder id and itemId
            // carries the member id.
            BinderMember member = new BinderMember();
            member.setObjectId(binderId);
            member.setItemId(memberId);
            // Call back only once the required permission has been granted.
            if (mPermissionHelper != null) {
                // Uses request code 20190. startCall runs only from onGranted, and the presenter
                // is checked again at that point rather than when the request was made. If
                // mPermissionHelper is null, no request or call happens.
                mPermissionHelper.requestPermission(getActivity(), 20190, new PermissionHelper.Callback() {
                    @Override
                    public void onGranted(int requestCode) {
                        if (presenter != null) {
                            ((ChatPresenter) presenter).startCall(member);
                        }
                    }
                });
            }
        }
    }

    /**
     * Only items in group 1 are handled here. Every item is still passed to super, and super's
     * result is returned.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getGroupId() == 1) {
            handleContextItem(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d("chat_fragment", "onCreate()");

        super.onCreate(savedInstanceState);
        // The arguments must hold a "UserBinderVO" parcel, which is unwrapped with Parceler. The
        // presenter is created and initialized with its binder before any later step uses it.
        BinderVoMapper binderVo = (BinderVoMapper) Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        presenter = new ChatPresenterImpl();
        Binder3 binder = binderVo.getBinder();
        ((ChatPresenter) presenter).initialize(binder);
        ListenerRegistry.getInstance().register(this);
        // The pending view model's source is a Binder2 that carries only the binder id.
        // ViewModelProviders.of(getActivity()) scopes the model to the activity, so it outlives
        // fragment recreation, and start() runs on every onCreate.
        Binder2 actionBinder = new Binder2();
        actionBinder.setObjectId(binder.getBinderId());
        ChatClientPendingViewModelFactory factory = new ChatClientPendingViewModelFactory(ChatClientPendingViewModel.createSource(actionBinder));
        pendingViewModel = ViewModelProviders.of(getActivity(), factory).get(ChatClientPendingViewModel.class);
        pendingViewModel.start();
        if (savedInstanceState != null) {
            chatOption = savedInstanceState.getInt("chat_option", 2);
        } else {
            chatOption = 2;
        }
        // The sender starts with an empty list.
        feedAdapter = new ChatMessageSender(getActivity(), new ArrayList());
        // The controller is looked up by binder id under the key "ChatController" and can be null
        // here. onCreateView retries the lookup.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId(), "ChatController");
        if(chatController != null) {
            chatConfig = chatController.getChatConfig();
        }
        // Anchor precedence: the BinderFeedVO sequence comes first, then the "sequence_type" and
        // "entity_sequence" pair (both keys are required), otherwise the unread count. Example:
        // with no feed, type "x" and sequence 42, the call is setAnchor("x", 42).
        if (super.getArguments().containsKey("BinderFeedVO")) {
            BinderFeedVO feedVO = (BinderFeedVO) Parcels.unwrap(super.getArguments().getParcelable("BinderFeedVO"));
            focusedItem = feedVO.getFeed();
            presenter.setAnchor(null, Long.valueOf(focusedItem.getSequence()));
        } else if (super.getArguments().containsKey("sequence_type") && super.getArguments().containsKey("entity_sequence")) {
            String type = super.getArguments().getString("sequence_type");
            long sequence = super.getArguments().getLong("entity_sequence");
            presenter.setAnchor(type, Long.valueOf(sequence));
        } else {
            unreadCount2 = getBinderVO().getUnreadFeedCount();
        }

        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        Log.d("chat_fragment", "onCreate() done");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Repeats the onCreate lookup in case the controller was not available when onCreate ran.
        if(chatController == null) {
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId(), "ChatController");
            if(chatController != null) {
                chatConfig = chatController.getChatConfig();
            }
        }

        mRootView = inflater.inflate(R.layout.fragment_chat, container, false);
        // Inflated with no parent, so the footer gets no layout params from the container.
        // highlightView is the progress view inside this footer.
        listFooterView = inflater.inflate(R.layout.mx_chat_load_more, null);
        highlightView = listFooterView.findViewById(R.id.progress_load_more);

        return mRootView;
    }

    @Override
    public void onDestroy() {
        // Teardown order: leave the listener registry, then recycle the adapter's bitmaps, release
        // and clear the adapter, then release the flow controller. After that, handler callbacks
        // and receipts are cleared under the lock, EventBus is unregistered, and super runs last.
        ListenerRegistry.getInstance().unregister(this);

        ChatAdapter adapter = messageAdapter;
        if (adapter != null) {
            BitmapRecycler.recycle(adapter);
            adapter.release();
            adapter.clear();
            messageAdapter = null;
        }

        focusedItem = null;

        ResourceManager.getInstance().release();

        if (flowController != null) {
            flowController.release();
            flowController = null;
        }

        // removeCallbacksAndMessages(null) drops every pending message and runnable on uiHandler.
        synchronized (this) {
            if (uiHandler != null) {
                uiHandler.removeCallbacksAndMessages(null);
            }

            if (readReceipts != null) {
                readReceipts.clear();
            }
        }

        commonHelper = null;

        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The presenter hears about the destroyed view before super runs. Afterwards, pending
        // timer messages with what 2 are removed and the draft is saved.
        BasePresenter p = presenter;
        if (p != null) {
            ((ChatPresenter) p).onViewDestroyed();
        }

        super.onDestroyView();
        if (timerTickHandler != null) {
            timerTickHandler.removeMessages(2);
        }

        saveDraft();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The presenter goes inactive first. Then an active flow recording is finished, and an
        // in-progress recording is discarded along with its pending timer messages with what 0.
        BasePresenter p = presenter;
        if (p != null) {
            ((ChatPresenter) p).setActive(false);
        }

        if (flowController != null && flowController.isActive()) {
            finishRecordingFlow();
        }

        if (isRecording) {
            discardRecording();
            if (timerTickHandler != null) {
                timerTickHandler.removeMessages(0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, before the presenter is set active again.
        toggleExtrasPanel();

        BasePresenter p = presenter;
        if (p != null) {
            ((ChatPresenter) p).setActive(true);
        }

        Log.d("chat_fragment", "onResume()");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The toolbar state is saved only once the toggle button exists.
        if (toggleButton != null) {
            outState.putBoolean("ToolbarState", toggleButton.isSelected());
        }

        outState.putInt("chat_option", chatOption);

        super.onSaveInstanceState(outState);
    }

    /**
     * Always returns v.onTouchEvent(event), so the tracking here never consumes or changes events.
     * Example: DOWN at (100,100), then MOVE to (115,125), gives dx 15 and dy 25; 25 is more than
     * 20, so hasMoved becomes true.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hasMoved = false;
            downX = event.getX();
            downY = event.getY();
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE && ! hasMoved) {
            float mx = Math.abs(event.getX() - downX);
            float my = Math.abs(event.getY() - downY);

            if (mx > PAGE_SIZE_LIMIT || my > PAGE_SIZE_LIMIT) { // Take this as a move operation.
                hasMoved = true;
            }
        }

        // UP clears the flag, so a drag is reported only while a gesture is in progress.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            hasMoved = false;
        }

        return v.onTouchEvent(event);
    }
}
