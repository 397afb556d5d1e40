/*
 * Sets up the chat screen once the fragment's view exists. It picks and inflates the input bar
 * style, then wires the message list to its adapter and to its scroll, recycling and layout
 * listeners. It also hooks up the emoji toggle, send button, hold-to-talk voice button, the unread
 * and new-message badges and the pending invite, document and transaction banners. Taps on these
 * views go to the presenter (loading older or latest feeds, clearing the new-message flag) or to
 * the fragment's own helper methods. A Handler on the UI thread keeps a map of members seen typing
 * and turns it into the typing line. The presenter is attached only after every view field has
 * been assigned.
 */
package com.belrazo.binder.ui.chat;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.core.branding.ThemeManager;
import com.belrazo.binder.core.config.ConfigManager;
import com.belrazo.binder.core.events.ChatEvent;
import com.belrazo.binder.core.mvp.MvpFragment;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.bbcode.BbCodeElement;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.ScrollTracker;
import com.belrazo.binder.ui.emoji.EmojiKeyboard;
import com.belrazo.binder.ui.emoji.EmojiconGrid;
import com.belrazo.binder.ui.flow.FlowActions;
import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.binder.ui.util.MimeTypes;
import com.belrazo.binder.ui.util.ScreenUtil;
import com.belrazo.binder.ui.util.UserUtil;
import com.belrazo.binder.ui.vo.ChatFeed;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.binder.ui.widget.LoadingView;
import com.belrazo.common.framework.R;
import com.belrazo.core.CoreManager;
import com.belrazo.sdk.chat.controller.ChatConfig;
import org.greenrobot.eventbus.Subscribe;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat screen fragment that is both the presenter's view and the listener for list rows, touches,
 * emoji, mentions and ACD status callbacks, so most user input lands here before it is forwarded.
 */
public class ChatFragment extends MvpFragment<ChatPresenter> implements ChatView2,
        View.OnClickListener,
        View.OnFocusChangeListener,
        ChatAdapter2.ChatItemListener,
        View.OnTouchListener,
        FlowActions.Callback,
        EmojiconGrid.OnEmojiconClickedListener,
        EmojiKeyboard.OnBackspaceListener,
        MentionHelper.Callback, AcdStatusPresenter.Callback {

    private View editChatView;
    /**
     * True only between an accepted ACTION_DOWN on the hold-to-talk button and the following
     * ACTION_UP or ACTION_CANCEL; it decides whether releasing the button cancels or finishes a
     * recording.
     */
    private boolean isRecording;
    private View pendingInvitesHolder;
    private View pendingDocumentsHolder;
    private SwipeRefreshLayout chatRefreshLayout;
    private View transactionHolder;
    private FlexibleRichTextView pendingInvitesText;
    private FlexibleRichTextView pendingDocumentsText;
    private Button holdTalkButton;
    private FlexibleRichTextView transactionText;
    private View inputTextLayout;
    private ScrollTracker commonHelper;
    private LoadingView holdTalkPopup;
    private TextView dateHeaderText;
    private ChatConfig chatConfig;
    private LinearLayout headerContainer;
    private LinearLayout emojiPanel;
    private EmojiKeyboard emojiFragment;
    private CheckableImageButton emojiToggleButton;
    private TextView saveButton;
    private TextView voiceHoldInfoText;
    private View pendingViewModelHolder;
    private TextView recordTimerText;
    private View acdStatusLayout;
    private ImageView recordIndicator;
    private RelativeLayout voiceRecordPanel;
    private ImageView closeDocumentsButton;
    private BrandingImageButton attachButton;
    private ImageView closeTransactionButton;
    private ImageView closeInvitesButton;
    private View listFooterView;
    private View headerView2;
    private View highlightView;
    private MentionHelper headerHelper;
    private BrandingImageButton toggleButton;
    private ChatClientPendingViewModel pendingViewModel;
    private ImageButton actionButton;
    private LinearLayout inputContainer;
    private EmojiconAutoMentionedTextView messageInput;
    private AcdStatusPresenter acdStatusPresenter;
    ListView messageList;
    private ChatFeed contextItem;
    private LinearLayout typingIndicatorLayout;
    /**
     * While true, pressing hold-to-talk starts no recording; it is reset to false each time the
     * view is created.
     */
    private boolean hasPendingAttachment;
    private TextView typingIndicatorText;
    private TextView unreadBadgeText;
    private LinearLayout progressContainer;
    private Handler uiHandler;
    private TextView newMessageBadgeText;
    private LinearLayout newMessageBadgeLayout;
    private LinearLayout inputBar;
    private RelativeLayout voiceRecordLayout;
    ChatAdapter messageAdapter;
    private View bannerView;
    /**
     * Maps each other member seen typing to the time in milliseconds of that report; only
     * uiHandler changes it, under the fragment's monitor, and its size picks which typing string
     * is shown.
     */
    private Map<BinderMember, Long> readReceipts = new HashMap<BinderMember, Long>();
    private float containerStartX = 0;
    /**
     * Last side padding applied to the message list, compared on each layout change so padding is
     * reset only when the computed value differs.
     */
    private int currentSidePadding = 0;
    /**
     * Total unread count; subtracting the loaded item count from it gives how many older feeds to
     * request when the first unread feed is not loaded yet.
     */
    private int unreadCount2 = 0;
    /**
     * Set when the unread badge asks for older feeds to reach the first unread feed.
     */
    private boolean isLoadingHistory = false;
    /**
     * Set when the new-message badge asks for the latest feeds.
     */
    private boolean isJumpingToLatest = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        headerContainer = (LinearLayout) view.findViewById(R.id.layout_chat_fragment);
        // A chat config color of 0 keeps the layout's own background; any other value overrides
        // it.
        if (chatConfig != null && chatConfig.getChatBackgroundColor() != 0) {
            headerContainer.setBackgroundColor(chatConfig.getChatBackgroundColor());
        }

        // The stub's layout has to be chosen before inflate(), so the input style is fixed once
        // per view creation; every input-bar view below is looked up in the inflated view rather
        // than the fragment root.
        ViewStub inputStub = (ViewStub) view.findViewById(R.id.chat_input_style_view);
        inputStub.setLayoutResource(getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC ?
                R.layout.layout_chat_input_style_classic : R.layout.layout_chat_input_default_style);
        View inputView = inputStub.inflate();

        headerView2 = view.findViewById(R.id.layout_relation_inactived);
        voiceRecordLayout = (RelativeLayout) inputView.findViewById(R.id.layout_voice_record_root);
        inputBar = (LinearLayout) inputView.findViewById(R.id.layout_send_text);
        bannerView = inputView.findViewById(R.id.layout_chat_control);
        // The chat control banner and the edit-message bar both start hidden; the edit bar's
        // cancel and save buttons report to this fragment's onClick.
        bannerView.setVisibility(View.GONE);
        editChatView = inputView.findViewById(R.id.layout_edit_chat);
        editChatView.setVisibility(View.GONE);
        inputView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        saveButton = (TextView)inputView.findViewById(R.id.tv_save);
        saveButton.setOnClickListener(this);

        messageList = (ListView) view.findViewById(R.id.lv_chat_content_list);
        messageList.setOnTouchListener(this);
        // When a row goes to the scrap heap, its Glide request is cleared so a recycled row does
        // not keep loading or showing an image for a message it no longer holds.
        messageList.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                ChatAdapter2.ChatItemHolder holder = (ChatAdapter2.ChatItemHolder) view.getTag();
                if (holder != null && holder.imageView != null)
                    com.bumptech.glide.Glide.with(AppEnvironment.getAppContext()).clear(holder.imageView);
            }
        });
        messageList.addFooterView(listFooterView);
        highlightView.setVisibility(View.GONE);

        messageList.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int firstPosition = messageList.getFirstVisiblePosition();
                int lastPosition = messageList.getLastVisiblePosition();

                // A finger-driven scroll hides the keyboard, closes the toggle panel and the emoji
                // panel by clicking their buttons, and shows the floating date header while the
                // list moves.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    hideKeyboard();
                    if(toggleButton!=null && toggleButton.isSelected())
                        toggleButton.performClick();

                    dateHeaderText.setVisibility(View.VISIBLE);

                    if (emojiToggleButton != null && emojiToggleButton.isChecked()) {
                        emojiToggleButton.performClick();
                    }
                } else if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // When scrolling stops, the unread badge is hidden if the first unread row is
                    // now visible: with rows 10 to 20 on screen and unread position 15 the badge
                    // goes away, while position -1 or 25 keeps it.
                    int position = messageAdapter.getUnreadPosition();

                    boolean hasUnseenMsg = messageList == null || position < firstPosition || position > lastPosition ? false : true;
                    if (progressContainer != null && hasUnseenMsg) {
                        progressContainer.setVisibility(View.GONE);
                    }

                    dateHeaderText.setVisibility(View.GONE);

                    // When the last visible position equals getItemCount(), the list counts as
                    // scrolled to its end, so the presenter's new-message flag and the new-message
                    // banner are cleared.
                    if (lastPosition == getItemCount()) {
                        if ( presenter != null) {
                            presenter.setHasNewMessages(false);
                        }
                        setNewMessageBanner(false, 0);
                    }
                }

                // This runs for every state change, so the date header always shows the created
                // time of the first visible feed.
                ChatFeed firstItem = (ChatFeed) messageAdapter.getItem(firstPosition);
                if (firstItem != null) {
                    dateHeaderText.setText(DateUtil.formatDateHeader(firstItem.getFeed().getCreatedTime()));
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });

        messageList.setDivider(null);
        // The presenter is cast to ChatAdapterCallback, so whatever presenter this fragment gets
        // must also implement that interface.
        messageAdapter = new ChatAdapter(AppEnvironment.getInstance().getContext(), (ChatAdapterCallback) presenter);
        messageAdapter.setItemListener(this);
        messageList.setAdapter(messageAdapter);
        messageList.setOnCreateContextMenuListener(contextMenuListener);

        inputContainer = (LinearLayout) view.findViewById(R.id.layout_chat_buttons);
        emojiPanel = (LinearLayout) view.findViewById(R.id.layout_emojicon);

        emojiToggleButton = (CheckableImageButton) inputView.findViewById(R.id.iv_emoji);
        // The app-wide emoji flag is the default and a chat config overrides it when present; the
        // toggle is only ever made visible here, never hidden.
        boolean showEmoji = ConfigManager.getInstance().getBoolean(R.bool.enable_emoji);
        if(chatConfig != null)
            showEmoji = chatConfig.isEmojiEnabled();
        if( showEmoji ) {
            emojiToggleButton.setVisibility(View.VISIBLE);
        }
        emojiToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEmojiPanel();
            }
        });
        // These three setup steps take the saved state and run after the list and emoji views
        // above are assigned.
        setupChatButtons(savedInstanceState);
        setupEmojiconFragment(savedInstanceState);
        setupInput(inputView, savedInstanceState);
        hasPendingAttachment = false;
        contextItem = null;

        if (MimeTypes.isSupported(getActivity())) {
            final ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb_binder_loading);
        }
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.show_chat);
        checkBox.setVisibility(View.GONE);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    enableChatMode();
                } else {
                    enableNoneMode();
                }
            }
        });
        chatRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        // Pull-to-refresh posts message 2 to timerTickHandler, not to uiHandler.
        chatRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                timerTickHandler.sendEmptyMessage(2);
            }
        });
        // Sending stays enabled unless a current user exists and reports it cannot send messages.
        boolean sendEnabled = true;
        chatRefreshLayout.setColorSchemeColors(ThemeManager.getInstance().getPrimaryColor());

        attachButton = (BrandingImageButton) inputView.findViewById(R.id.btn_send);
        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The btn_send view calls sendMessage(false).
                sendMessage(false);
            }
        });

        // Without voice input, the send button's visibility follows the user's send permission,
        // which defaults to visible when no user is logged in. In the classic layout with file
        // adding allowed, its visibility is left as inflated. The input bar's margins are zeroed
        // in every case of this branch.
        if (!canSendVoice()) {
            boolean enableAttachment = true;
            if (CoreManager.getInstance().getCurrentUser() != null) {
                enableAttachment = CoreManager.getInstance().getCurrentUser().canSendMessage();
            }

            if (getInputLayout() != ChatConfig.InputLayout.STYLE_CLASSIC ||
                    (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC && !canAddFile())) {
                attachButton.setVisibility(enableAttachment ? View.VISIBLE : View.GONE);
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) inputBar.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
        }

        setupVoiceButton(inputView, true);
        updateInputHint();
        // A saved draft is restored only on a fresh creation, not when the fragment is recreated
        // from saved state.
        if (savedInstanceState == null) {
            restoreDraft();
        }

        progressContainer = (LinearLayout) view.findViewById(R.id.unread_badge_layout);
        ((GradientDrawable) progressContainer.getBackground())
                .setColor(ConfigManager.getInstance().getBoolean(R.bool.enable_chat_bubble_branding)
                ? ThemeManager.getInstance().getPrimaryColor() : AppEnvironment.getColor(R.color.def_primary_color));
        unreadBadgeText = (TextView) view.findViewById(R.id.unread_badge);
        progressContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageAdapter != null) {
                    // If the first unread row is loaded, the jump is posted so it runs after
                    // pending layout and puts that row 50 pixels below the top. Otherwise older
                    // feeds are requested: with 30 unread and 12 items loaded, 18 more are asked
                    // for. The badge hides in both cases.
                    final int position = messageAdapter.getUnreadPosition();
                    if (position != -1) {
                        messageList.post(new Runnable() {
                            @Override
                            public void run() {
                                messageList.setSelectionFromTop(position, 50);
                            }
                        });
                    } else {
                        // the first unread feed is not loaded yet, load back to it
                        isLoadingHistory = true;
                        int count = unreadCount2 - getItemCount();
                        if (presenter != null) {
                            presenter.loadMoreFeeds(true, Integer.valueOf(count), false);
                        }
                    }
                }
                progressContainer.setVisibility(View.GONE);
            }
        });
        newMessageBadgeLayout = (LinearLayout) view.findViewById(R.id.new_message_badge_layout);
        ((GradientDrawable) newMessageBadgeLayout.getBackground())
                .setColor(ConfigManager.getInstance().getBoolean(R.bool.enable_chat_bubble_branding)
                ? ThemeManager.getInstance().getPrimaryColor() : AppEnvironment.getColor(R.color.def_primary_color));
        newMessageBadgeText = (TextView) view.findViewById(R.id.new_message_badge);
        newMessageBadgeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumping to the newest messages first resets the presenter's starting point with
                // null arguments, then asks for the latest feeds, and hides the banner at once.
                isJumpingToLatest = true;
                if (presenter != null) {
                    presenter.loadFeedsFrom((String) null, (Long) null);
                    presenter.loadLatestFeeds();
                }
                setNewMessageBanner(false, 0);
            }
        });

        // A 48 pixel bottom padding is set first; the layout listener below changes only left and
        // right padding and keeps top and bottom.
        messageList.setPadding(0, 0, 0, 48);
        messageList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // wide lists get a side padding of 10% of their width
                int sidePadding = 0;
                // Example: a 2000 pixel wide list on a screen where 600dp is 1200 pixels gets 200
                // pixels of padding on each side; a list 1200 pixels wide or less gets none.
                int width = right - left;
                if (width > ScreenUtil.dpToPx(getActivity(), 600f)) {
                    sidePadding = width * 10 / 100;
                }
                // setPadding requests a new layout, which calls this listener again; comparing
                // with currentSidePadding stops that from repeating, and the posted
                // notifyDataSetChanged redraws rows after the padding has taken effect.
                if (currentSidePadding != sidePadding) {
                    messageList.setPadding(sidePadding, messageList.getPaddingTop(),
                            sidePadding, messageList.getPaddingBottom());
                    messageList.post(new Runnable() {
                        @Override
                        public void run() {
                            if (messageAdapter != null)
                                messageAdapter.notifyDataSetChanged();
                        }
                    });
                    currentSidePadding = sidePadding;
                }
            }
        });

        typingIndicatorLayout = (LinearLayout) view.findViewById(R.id.typing_indicator_layout);
        typingIndicatorText = (TextView) view.findViewById(R.id.typing_indicator_text);
        // what 1: typing state of members changed, what 2: hide the typing indicator
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Message 1 carries the members in obj, arg1 == 2 when they are typing, and an
                // optional feed timestamp in its data bundle. Message 2 hides the indicator and
                // empties the map.
                int what = message.what;
                if (what != 1) {
                    if (what == 2) {
                        if (typingIndicatorLayout != null) {
                            typingIndicatorLayout.setVisibility(View.GONE);
                        }
                        if (readReceipts != null) {
                            synchronized (ChatFragment.this) {
                                readReceipts.clear();
                            }
                        }
                    }
                } else {
                    List<BinderMember> members = (ArrayList<BinderMember>) message.obj;
                    long currentTimeMillis = System.currentTimeMillis();
                    Bundle data = message.getData();
                    // The timestamp stored for a typing member is the feed's own time when given,
                    // otherwise the current time.
                    if (data != null && data.containsKey("chat_feed_timestamp")) {
                        currentTimeMillis = data.getLong("chat_feed_timestamp", System.currentTimeMillis());
                    }
                    boolean isTyping = message.arg1 == 2;
                    for (BinderMember member : members) {
                        if (member != null && !member.isMyself()) {
                            synchronized (ChatFragment.this) {
                                if (isTyping) {
                                    // A new typing report cancels any pending hide message so the
                                    // indicator does not vanish while someone is still typing.
                                    removeMessages(2);
                                }
                                // drop the member's old entry, or else one entry older than 7 seconds
                                for (BinderMember typingMember : readReceipts.keySet()) {
                                    // At most one entry is removed per member: the first that is
                                    // this member or older than 7000 ms, so an entry stored at
                                    // time 1000 counts as stale from time 8001. Breaking right
                                    // after the remove avoids a ConcurrentModificationException
                                    // from going on through the key set.
                                    if (member.equals(typingMember)
                                            || System.currentTimeMillis() - readReceipts.get(typingMember) > 7000L) {
                                        readReceipts.remove(typingMember);
                                        break;
                                    }
                                }
                                // Only typing reports add an entry; a stopped-typing report for a
                                // member just removes that member's entry, if the loop above
                                // reached it.
                                if (isTyping) {
                                    readReceipts.put(member, currentTimeMillis);
                                }
                            }
                        }
                    }
                    String names = "";
                    int size = readReceipts.keySet().size();
                    Object[] memberArray = readReceipts.keySet().toArray();
                    // One typing member gives a single name; two or more give the first two names
                    // from the key set, joined by ", ", in HashMap order. Example: three members
                    // whose first two keys are A and B give "A, B" and the "and others are typing"
                    // string.
                    if (size == 1) {
                        String name = UserUtil.getDisplayName((BinderMember) memberArray[0]);
                        if (!TextUtils.isEmpty(name)) {
                            names = "" + name;
                        }
                    } else if (size >= 2) {
                        names = "";
                        for (int i = 0; i < 2; i++) {
                            BinderMember typingMember = (BinderMember) memberArray[i];
                            if (i != 0) {
                                names = names + ", ";
                            }
                            String name = UserUtil.getDisplayName(typingMember);
                            if (!TextUtils.isEmpty(name)) {
                                names = names + name;
                            }
                        }
                    }
                    // With nobody left or no displayable name, the indicator is hidden through
                    // message 2 instead of showing an empty line.
                    if (size == 0 || TextUtils.isEmpty(names)) {
                        removeMessages(2);
                        sendEmptyMessage(2);
                        return;
                    }
                    String text = size != 1
                            ? size != 2
                            ? AppEnvironment.getString(R.string.and_others_are_typing, new Object[]{names})
                            : AppEnvironment.getString(R.string.are_typing, new Object[]{names})
                            : AppEnvironment.getString(R.string.is_typing, new Object[]{names});
                    if (typingIndicatorText != null) {
                        typingIndicatorText.setText(text);
                    }
                    if (typingIndicatorLayout != null) {
                        typingIndicatorLayout.setVisibility(View.VISIBLE);
                    }
                    // Only typing reports schedule the hide, 7000 ms later, matching the
                    // stale-entry limit above.
                    if (isTyping) {
                        sendEmptyMessageDelayed(2, 7000L);
                    }
                }
                super.handleMessage(message);
            }
        };

        pendingInvitesHolder = view.findViewById(R.id.pending_invites_holder);
        // The three banner holders report taps to this fragment's onClick.
        pendingInvitesHolder.setOnClickListener(this);
        pendingDocumentsHolder = view.findViewById(R.id.pending_documents_holder);
        pendingDocumentsHolder.setOnClickListener(this);
        transactionHolder = view.findViewById(R.id.transaction_holder);
        transactionHolder.setOnClickListener(this);
        pendingInvitesText = (FlexibleRichTextView) view.findViewById(R.id.tv_pending_invites);
        // On the rich text views only a plain click opens the matching list; child, image and
        // element clicks do nothing, and long clicks return false so they are not consumed.
        pendingInvitesText.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public void onClick(View v) {
                showPendingInvites();
            }

            @Override
            public void onChildClick(View v) {}

            @Override
            public void onImageClick(ImageView v) {}

            @Override
            public void onElementClick(BbCodeElement element) {}

            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        pendingDocumentsText = (FlexibleRichTextView) view.findViewById(R.id.tv_pending_documents);
        pendingDocumentsText.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public void onClick(View v) {
                showPendingDocuments();
            }

            @Override
            public void onChildClick(View v) {}

            @Override
            public void onImageClick(ImageView v) {}

            @Override
            public void onElementClick(BbCodeElement element) {}

            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        transactionText = (FlexibleRichTextView) view.findViewById(R.id.tv_transaction);
        transactionText.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public void onClick(View v) {
                showTransactions();
            }

            @Override
            public void onChildClick(View v) {}

            @Override
            public void onImageClick(ImageView v) {}

            @Override
            public void onElementClick(BbCodeElement element) {}

            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        closeInvitesButton = (ImageView) view.findViewById(R.id.btn_close_notification);
        // Each close button is shown and clickable only when its config flag is on; otherwise it
        // is INVISIBLE, which keeps its space in the banner layout, and it gets no listener.
        if (ConfigManager.getInstance().getBoolean(R.bool.enable_chat_close_invite_approve)) {
            closeInvitesButton.setVisibility(View.VISIBLE);
            closeInvitesButton.setOnClickListener(this);
        } else {
            closeInvitesButton.setVisibility(View.INVISIBLE);
        }
        closeDocumentsButton = (ImageView) view.findViewById(R.id.btn_close_doc_notification);
        if (ConfigManager.getInstance().getBoolean(R.bool.enable_chat_close_esign)) {
            closeDocumentsButton.setVisibility(View.VISIBLE);
            closeDocumentsButton.setOnClickListener(this);
        } else {
            closeDocumentsButton.setVisibility(View.INVISIBLE);
        }
        closeTransactionButton = (ImageView) view.findViewById(R.id.btn_close_transaction);
        if (ConfigManager.getInstance().getBoolean(R.bool.enable_chat_close_transaction)) {
            closeTransactionButton.setVisibility(View.VISIBLE);
            closeTransactionButton.setOnClickListener(this);
        } else {
            closeTransactionButton.setVisibility(View.INVISIBLE);
        }

        voiceHoldInfoText = (TextView) inputView.findViewById(R.id.tv_voice_record_hold_info);
        recordTimerText = (TextView) inputView.findViewById(R.id.tv_record_timer);
        voiceRecordPanel = (RelativeLayout) inputView.findViewById(R.id.layout_voice_record);
        recordIndicator = (ImageView) inputView.findViewById(R.id.iv_record_indicator);
        dateHeaderText = (TextView) view.findViewById(R.id.tv_date);
        dateHeaderText.setVisibility(View.GONE);
        inputTextLayout = inputView.findViewById(R.id.input_text_layout);
        holdTalkButton = (Button) inputView.findViewById(R.id.btn_hold_talk);
        // One popup is created per view creation and shown for the length of each hold-to-talk
        // press.
        holdTalkPopup = LoadingView.create(getActivity());
        if (holdTalkButton != null) {
            holdTalkButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    // A press starts recording only with no pending attachment and with record
                    // permission; if permission is refused, the button's look stays unchanged and
                    // nothing is recorded.
                    if (action == MotionEvent.ACTION_DOWN && !hasPendingAttachment) {
                        if (!checkRecordPermission()) {
                            return false;
                        }
                        holdTalkPopup.show();
                        holdTalkButton.setText(R.string.Slide_up_to_cancel);
                        holdTalkButton.setBackgroundResource(R.drawable.chat_action_holdtotalk_highlighted);
                        holdTalkButton.setTextColor(getResources()
                                .getColor(R.color.chat_hold_to_talk_press_text_color));
                        isRecording = true;
                        startRecording();
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        holdTalkPopup.dismiss();
                        holdTalkButton.setText(R.string.Hold_to_Talk);
                        holdTalkButton.setBackgroundResource(R.drawable.chat_action_holdtotalk);
                        holdTalkButton.setTextColor(getResources()
                                .getColor(R.color.chat_hold_to_talk_normal_text_color));
                        if (isRecording) {
                            isRecording = false;
                            // released above the button: the recording is dropped
                            if (event.getY() < 0.0F) {
                                cancelRecording();
                            } else {
                                finishRecording();
                            }
                        }
                    }
                    // Returning false on every event leaves the button's own touch handling in
                    // place.
                    return false;
                }
            });
        }

        boolean actionEnabled;
        // With no current user, both sending and actions stay enabled; if either is disabled, the
        // action button is greyed with the theme's disabled color.
        if (CoreManager.getInstance().getCurrentUser() != null) {
            sendEnabled = CoreManager.getInstance().getCurrentUser().canSendMessage();
            actionEnabled = CoreManager.getInstance().getCurrentUser().canUseActions();
        } else {
            actionEnabled = true;
        }
        attachButton.setEnabled(sendEnabled);
        actionButton.setEnabled(actionEnabled);
        if (!sendEnabled || !actionEnabled) {
            actionButton.setColorFilter(ThemeManager.getInstance().getDisabledColor());
        }

        // The mention helper is initialised only when a presenter exists, since it needs the
        // presenter's user binder.
        pendingViewModelHolder = view.findViewById(R.id.layout_pending_client);
        headerHelper = new MentionHelper();
        acdStatusLayout = view.findViewById(R.id.acd_status_layout);
        acdStatusPresenter = new AcdStatusPresenter();
        acdStatusPresenter.init(getActivity(), acdStatusLayout, this);
        if (presenter != null) {
            headerHelper.init(getActivity(), pendingViewModel, pendingViewModelHolder, presenter.getUserBinder(), this);
            // Attaching the view last means every view field above is assigned before the
            // presenter holds this fragment.
            presenter.attachView(this);
        }
    }

    @Subscribe
    public void processEvents(ChatEvent event) {
        setupChat(event.getChat());
    }

}
