/*
 * Runs the chat screen of one binder: a ListView of messages fed by ChatAdapter, a bottom bar for
 * text, mentions, emoji, voice and attachments, and banners for unread and new messages, pending
 * invites, documents to sign and transactions. onCreate builds a ChatPresenterImpl from the
 * "UserBinderVO" argument, and onViewCreated binds every view and attaches the presenter last. The
 * presenter then answers through the ChatView2 methods, which load, merge or remove rows and keep
 * the scroll position. Long-press menus add items 100 to 140 in group 1, which handleContextItem
 * turns into presenter calls; confirmation dialogs come back to onClickPositive by tag, and row
 * taps reach handleItemAction. recordHandler drives the recording timer and gesture timeouts,
 * while uiHandler keeps the map of typing members behind the typing line; a draft is kept per
 * binder under "C_" plus the binder id between view lifetimes.
 */
package com.belrazo.binder.ui.chat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.belrazo.binder.core.util.ListUtils;
import com.belrazo.binder.common.actionbar.ActionBarController;
import com.belrazo.binder.common.config.ConfigManager;
import com.belrazo.binder.common.helper.MessageHelper;
import com.belrazo.binder.common.base.BasePresenter;
import com.belrazo.binder.common.mvp.BasePresenterFragment;
import com.belrazo.binder.common.transaction.TransactionsFragment;
import com.belrazo.binder.common.typing.TypingState;
import com.belrazo.binder.core.adapter.ChatMessageSender;
import com.belrazo.binder.common.theme.ThemeManager;
import com.belrazo.binder.core.events.ChatEvent;
import com.belrazo.binder.core.events.ListenerRegistry;
import com.belrazo.binder.framework.binder.select.SelectBinderFragment;
import com.belrazo.binder.core.picker.folder.SelectFolderFragment;
import com.belrazo.binder.core.util.ResourceManager;
import com.belrazo.binder.framework.contact.ContactDetailsFragment;
import com.belrazo.mepsdk.calendar.MeetHelper;
import com.belrazo.binder.framework.share.ShareHelper;
import com.belrazo.binder.model.entity.Attachment3;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Attachments;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.Binder4;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.Document;
import com.belrazo.binder.model.entity.FeedEntity;
import com.belrazo.binder.model.entity.FeedResource;
import com.belrazo.binder.model.entity.Member2;
import com.belrazo.binder.model.entity.MessageParent;
import com.belrazo.binder.model.entity.PageReference;
import com.belrazo.binder.model.entity.Resource;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.ToDo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.service.BinderApi3;
import com.belrazo.binder.ui.app.AppActions;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.bbcode.BbCodeElement;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.ActivityRouter;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.mepsdk.calendar.ScheduleMeetFragment;
import com.belrazo.binder.ui.common.PageLauncher;
import com.belrazo.binder.ui.common.PreferenceStore;
import com.belrazo.binder.ui.common.ScrollTracker;
import com.belrazo.binder.ui.util.UIHelper;
import com.belrazo.binder.ui.conversation.ChatOptions;
import com.belrazo.binder.ui.conversation.ConversationController;
import com.belrazo.binder.ui.emoji.EmojiKeyboard;
import com.belrazo.binder.ui.emoji.EmojiPicker;
import com.belrazo.binder.ui.emoji.Emojicon;
import com.belrazo.binder.ui.files.FilesPresenter;
import com.belrazo.binder.ui.files.pending.PendingDocumentsFragment;
import com.belrazo.binder.ui.flow.FlowController;
import com.belrazo.binder.ui.flow.FlowItemHolder;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.BitmapRecycler;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.util.ContactUtils;
import com.belrazo.binder.ui.util.DateUtil;
import com.belrazo.binder.ui.util.EntityUtils;
import com.belrazo.binder.ui.util.FeatureFlags;
import com.belrazo.binder.ui.util.FeedTextUtils;
import com.belrazo.binder.ui.util.FileUriUtils;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.LocationUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MediaUtils;
import com.belrazo.binder.ui.util.MentionUtils;
import com.belrazo.binder.ui.util.MessageUtils2;
import com.belrazo.binder.ui.util.MessageUtils;
import com.belrazo.binder.ui.util.MimeTypes;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.PermissionChecker;
import com.belrazo.binder.ui.util.PrefUtils;
import com.belrazo.binder.ui.util.SaveToFilesHelper;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.binder.ui.util.ViewerUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderVoMapper;
import com.belrazo.binder.ui.vo.ChatFeed;
import com.belrazo.binder.ui.vo.FeedAction;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.binder.ui.widget.FteBubble;
import com.belrazo.binder.ui.widget.LoadingView;
import com.belrazo.common.framework.R;
import com.belrazo.core.ConversationManager;
import com.belrazo.core.ConversationState;
import com.belrazo.core.Core;
import com.belrazo.core.CoreManager;
import com.belrazo.core.CoreSession;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;
import com.cpiz.android.bubbleview.BubblePopupWindow;
import com.cpiz.android.bubbleview.RelativePos;
import ezvcard.VCard;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat screen. It builds per-message context menus from the feed type, message subtype and the
 * current user's permissions, and drives hold-to-talk and inline voice recording through a message
 * handler.
 * <p>
 * It acts as its own listener for clicks, touches, dialogs, emoji input, mentions and flow
 * recording, so most user actions land in this class; it forwards input, recording, dialogs and
 * feed updates between the list adapter and ChatPresenter, and acts as the button listener for its
 * own confirmation dialogs.
 */
@SuppressWarnings("unchecked")
public class ChatFragment extends BasePresenterFragment<ChatPresenter>
        implements ChatView2, View.OnClickListener, View.OnFocusChangeListener, ChatAdapter2.ChatItemListener,
        View.OnTouchListener, FlowController.Callback, EmojiPicker.EmojiconClickListener,
        EmojiKeyboard.EmojiconListener, EmojiKeyboard.OnBackspaceListener, MentionHelper.Callback,
        AcdStatusPresenter.Callback {
    /**
     * Despite its name, only onTouch reads this: a finger that travels more than 20 pixels on
     * either axis after touching the list counts as a move, and contextMenuListener then builds no
     * menu for that touch.
     */
    private static int PAGE_SIZE_LIMIT = 20;

    private View headerView; // invitation header view
    private boolean            isPressing;
    /**
     * Shown by updateControlVisibility when it is asked to show the create-flow control and hidden
     * otherwise; the control banner is hidden in the same case, so at most one of the two shows.
     */
    private View               headerView2;
    /**
     * The progress view inside listFooterView; onViewCreated hides it right after the footer is
     * added to the list, so the footer row shows no spinner of its own.
     */
    private View               highlightView;

    /**
     * Pull-to-refresh around the list. A pull calls onRefresh, which asks the presenter for older
     * feeds; setListItems, refreshMessages and onMessagesLoaded turn the spinner off when results
     * arrive, an empty page included.
     */
    private SwipeRefreshLayout chatRefreshLayout;

    private View               dividerView;

    private ActionBarController actionBarController;

    private FlexibleRichTextView intComDocText;

    /**
     * Set by setAdapterListener only when the ChatOptions it is handed is also a
     * ConversationController. The BEGINNING_ADD_MEMBERS row action uses it to invite the binder's
     * members and does nothing while it is null.
     */
    private ConversationController conversationController;

    private FlexibleRichTextView intComDocNewInviteText;

    private Button               emojiButton;

    private FlexibleRichTextView intComExtInviteText;

    /**
     * Inflated lazily, without a parent, by setEmptyHeaderVisible or updateBinderHeader and added
     * as a list header. Each header row shifts list positions by one from adapter positions, which
     * is why many methods below add getHeaderViewsCount before selecting or comparing rows.
     */
    private View emptyHeaderView;
    /**
     * Popup created in onViewCreated. The classic hold-to-talk button shows it on press and
     * dismisses it on release, and the 59.8 s timer in recordHandler dismisses it when the layout
     * is not the default one.
     */
    private LoadingView                   holdTalkPopup;

    /**
     * Touch-down coordinates on the message list, stored by onTouch and compared with later move
     * events to decide hasMoved.
     */
    private float                downX;
    // The flow controller for recording
    private FlowController flowController;
    private float                downY;
    /**
     * True once the current touch on the list has moved past the threshold; onTouch resets it on
     * down and up. contextMenuListener checks it so that a drag ending in a long press builds no
     * menu.
     */
    private boolean              hasMoved;

    /**
     * The blinking animation on recordIndicator started by startBlinkAnimation. It repeats without
     * end, so stopRecording and discardRecording must cancel it.
     */
    private AlphaAnimation fadeAnimation;

    /**
     * An 88 dp record icon that setupVoiceButton adds to the activity's decor view so it can float
     * above the input bar. positionRecordIndicator centres it on actionButton; onDestroyView
     * removes it from the decor view, which belongs to the activity rather than to this fragment's
     * layout.
     */
    private ImageView arrowView;

    /**
     * Assigned from voiceHoldInfoText in onViewCreated. setTitleVisible hides it while a recording
     * runs, and setTextOrVoiceMode hides it after a single tap that set isBlocked.
     */
    private TextView             titleView;

    /**
     * Looked up from ActionListenerManager by binder id under the key "ChatController" in
     * onCreate, again in onCreateView if still null, and in setupChat. When it supplies a listener
     * (add files, 2FA, join or edit meet, avatar long press, missed call, copy event), that
     * listener replaces this class's own handling of the action.
     */
    private ChatControllerImpl chatController;
    /**
     * Taken from chatController. While null, the input layout is STYLE_DEFAULT, adding files and
     * voice depend only on the presenter and session capabilities, and the emoji and message-menu
     * switches come from ConfigManager booleans.
     */
    private ChatConfig chatConfig;

    /**
     * The bar with Cancel and Save shown while a message is replied to or edited. onViewCreated
     * hides it and also stores it as recordingLayout, which setRecordingMode shows and hides;
     * setEditing toggles it under this name.
     */
    private LinearLayout editChatView;

    /**
     * The text-input row found in setupInput. onViewCreated also stores it as bottomBar, which the
     * classic layout hides while its hold-to-talk button shows and which updateInputVisibility
     * hides when chat is disabled.
     */
    private LinearLayout inputLayout;

    /**
     * The emoji keyboard child fragment placed in layout_emojicon. It is added once on a fresh
     * start and looked up again after a restore, so a second copy is not stacked on the restored
     * one.
     */
    private EmojiKeyboard emojiFragment;

    /**
     * Its checked state decides whether emojiPanel is open; toggleEmojiPanel, consumeBackPress,
     * the list's drag handler, setTextOrVoiceMode and prepareOpenPage read or click it.
     */
    private CheckableImageButton emojiToggleButton;

    /**
     * A floating date that shows only while the user drags the list; its text is taken from the
     * top visible row whenever the scroll state changes.
     */
    private TextView dateHeaderText;

    /**
     * Save in the edit bar; the input's text watcher enables it only while the text holds a
     * non-blank character.
     */
    private TextView saveButton;

    /**
     * Shown by updateBinderHeader only for binders whose isAcdBinder is true, with
     * AcdStatusPresenter filling it.
     */
    private View               acdStatusLayout;

    /**
     * Rewritten by recordHandler every 200 ms in the default layout with the elapsed time as m:ss.
     */
    private TextView recordTimerText;

    private View               footerView;

    private ImageView avatarView;

    /**
     * The recording panel beside the record button. setTitleVisible shows it during a recording;
     * the slide gestures move it by its x position, and resetScaleAndHide moves it back to
     * containerStartX.
     */
    private RelativeLayout voiceRecordLayout;

    private ImageView micIcon;

    /**
     * Its selected state records whether the extras panel (inputContainer) should be open;
     * toggleExtrasPanel applies it, consumeBackPress reads it, and onSaveInstanceState stores it
     * as "ToolbarState".
     */
    private BrandingImageButton toggleButton; //按钮：显示'ExtraLayout'

    private ImageView cancelIcon;

    private ImageView lockIcon;

    private View inputBarView;
    private View replyBarView;
    private View bottomBarView;

    /**
     * The same MentionHelper instance as headerHelper; onRefreshFinished refreshes it with a
     * delay.
     */
    private MentionHelper mentionHelper;

    /**
     * Despite the name, this is the send button (btn_send): a click calls sendMessage(false). The
     * input's text watcher shows it while there is text, or when no record button takes its place.
     */
    private BrandingImageButton attachButton;

    /**
     * Pending-client model scoped to the activity and keyed by the binder id, so fragments for the
     * same binder in one activity share it. setupChat swaps it when the chat changes, and
     * setEmptyHeaderVisible zeroes its count when the empty header hides.
     */
    private ChatClientPendingViewModel pendingViewModel;

    /**
     * The record button (iv_voice), bound in setupVoiceButton. In the default layout one gesture
     * detector reads it: a long press starts a held recording, a double tap starts or stops a
     * locked one, and a single tap sends a locked one or switches to voice mode. In other layouts
     * a click only toggles text and voice modes.
     */
    private ImageButton actionButton;

    private View pendingView;

    /**
     * The extras panel (layout_chat_buttons) that holds the TypingState child. toggleExtrasPanel
     * and toggleEmojiPanel each close the other panel when they open theirs, so only one sits
     * below the input at a time.
     */
    private LinearLayout inputContainer;

    private EmojiconAutoMentionedTextView editText;

    /**
     * Fills acdStatusLayout; onViewCreated passes this fragment as its callback, and
     * updateBinderHeader hands it each binder update.
     */
    private AcdStatusPresenter acdStatusPresenter;

    private MessageHelper messageHelper;

    ListView messageList;

    private ChatFeed currentFeed;

    /**
     * The panel (layout_emojicon) that hosts emojiFragment; it is shown only while
     * emojiToggleButton is checked.
     */
    private LinearLayout emojiPanel;

    // To mark whether we are in recording
    private boolean isRecording;

    private TextView subtitleView;
    private TextView typingText;

    private LinearLayout replyLayout;

    private Handler handler;

    private TextView replyText;

    private LinearLayout moreLayout;
    private LinearLayout editLayout;

    private RelativeLayout listContainer;

    ChatAdapter adapter;

    private View newMessageView;

    /**
     * Only beginEditFeed reads this: when it is 0, an active flow is finished before the edit
     * starts.
     */
    private int inputMode = 2;

    private Map<BinderMember, Long> memberTimeMap = new HashMap<>();
    private long lastUpdateTime = 0L;

    private ChatFeed             selectedFeed           = null;
    private FeedEntity           selectedEntity         = null;
    private BinderFile           selectedFile           = null;
    private ChatMessage          selectedMessage        = null;
    private String               selectedText           = null;

    /**
     * True when the chat opened without an anchor. The next setListItems jumps to the end of the
     * list; if onMessagesLoaded delivers a reloaded page first, the list jumps to the last read
     * row instead. Either path clears it.
     */
    private boolean isFirstLoad = false;

    // start positions of the record button and the voice record layout
    private float buttonStartX = 0.0F;
    /**
     * Record button and record layout x positions captured on the first touch of actionButton, 0
     * meaning not yet captured; resetScaleAndHide moves both views back to these after a slide.
     */
    private float containerStartX = 0.0F;

    private int[] location = new int[2];

    /**
     * Running count on the new-messages banner; setNewMessageBanner adds to it while the banner is
     * shown and resets it to 0 when hidden.
     */
    private int unreadCount = 0;

    private int firstVisibleItem = 0;

    /**
     * Set when the unread banner is tapped and the first unread message is not loaded.
     * setListItems then calls loadPendingHistory, unless a jump to the end or a focused item takes
     * priority, and clears it.
     */
    private boolean isLoadingHistory = false;

    /**
     * Builds the long-press menu for one list row. Items go in group 1 so onContextItemSelected
     * hands them to handleContextItem, whose switch on the item id does the work. An id keeps its
     * action across feed types, e.g. 110 always toggles the favorite and 102 starts a reply, so a
     * label here only has to match the case there.
     */
    private View.OnCreateContextMenuListener contextMenuListener =  new View.OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // A long press that follows a drag past the threshold opens nothing.
            if (hasMoved) {
                return;
            }

            ChatFragment.super.onCreateContextMenu(menu, v, menuInfo);

            // The menu info's position is a list position, header rows included, which is what
            // getItemAtPosition expects.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            int position = info.position;

            // Header and footer rows were added to the list without data, so they give null here
            // and get no menu.
            ChatFeed item = (ChatFeed) messageList.getItemAtPosition(position);
            if (item == null) {
                return;
            }

            // Opening a menu leaves any reply or edit in progress; clearEditing does nothing when
            // none is.
            clearEditing();

            int feedType = item.getFeedType();
            ChatMessage chatMessage = item.getMessage();
            int msgType = chatMessage.getSubType();
            // Decides between 112 and 116 for feeds with a parent: a bookmarked parent gets 116
            // (Remove bookmark), otherwise 112. handleContextItem answers them with
            // presenter.finishMeet(parent, true) for 112 and finishMeet(parent, false) for 116.
            boolean hasReply = false;
            MessageParent parent = chatMessage.getParent();
            if (parent != null && parent.isBookmarked()) {
                hasReply = true;
            }
            // Picks only the label of item 110; handleContextItem flips the message's current
            // favorite state whatever the label said.
            boolean isBookmarked = chatMessage.isFavorite();
            // Built from the message owner and the current user id; every can... check below asks
            // it, so what a user may do with another member's message is decided there.
            PermissionChecker permissionChecker = new PermissionChecker(chatMessage.getOwner(), ((ChatPresenter) presenter).getCurrentUserId());
            // Edit, delete and file-delete switches from FeatureFlags for this chat's config. They
            // are combined with MessageUtils and PermissionChecker checks below, so any one of
            // them alone can hide an item.
            boolean isMsgEditable = MessageUtils.isActionAllowed(chatMessage, FeatureFlags.forEdit(chatConfig));
            boolean isMsgDeletable = MessageUtils.isActionAllowed(chatMessage, FeatureFlags.forDelete(chatConfig));
            boolean isFileDeletable = MessageUtils.isActionAllowed(chatMessage, FeatureFlags.forFileDelete(chatConfig));
            // The ConfigManager default is replaced by chatConfig when there is one; this switch
            // gates only feed types 1 and 0.
            boolean isMessageFeedMenuEnabled = ConfigManager.getInstance().getBoolean(R.bool.enable_show_menu_for_text_audio_massage);
            if (chatConfig != null) {
                isMessageFeedMenuEnabled = chatConfig.isMessageFeedMenuEnabled();
            }

            // Feed type 1: Reply and reply-bookmark when there is a parent, favorite, Copy to
            // (103, which sends the text to a picked binder), Copy, Edit (111), Add a To-Do (104)
            // and delete (101).
            if(feedType == 1){
                if (!isMessageFeedMenuEnabled) {
                    return;
                }
                if(null != parent) {
                    if(permissionChecker.canReplyMessage()) menu.add(1, 102, 0, getString(R.string.Reply));
                    if(permissionChecker.canBookmarkReply()) {
                        if (hasReply) {
                            menu.add(1, 116,
                                    0, getString(R.string.Remove_bookmark));
                        } else {
                            menu.add(1, 112,
                                    0, getString(R.string.Bookmark));
                        }
                    }
                }

                if(permissionChecker.canFavorite()) menu.add(1, 110, 0, getString(isBookmarked ? R.string.Remove_bookmark : R.string.Bookmark));
                if(permissionChecker.canCopyMessageTo()) menu.add(1, 103, 0, getString(R.string.Copy_to));
                // Copy is added for feed type 1 without a permission check; handleContextItem
                // copies the target's display text unless the row's view type is 7.
                menu.add(1, 100, 0, getString(R.string.Copy));
                if (isMsgEditable && MessageUtils.isEditable(chatMessage) && permissionChecker.canEdit())
                    menu.add(1, 111, 0, getString(R.string.Edit));
                if (permissionChecker.canCreateTodo()) {
                    menu.add(1, 104, 0, getString(R.string.Add_a_To_Do));
                }
                // 101 reads Recall when enable_recall is set and Delete otherwise, but
                // handleContextItem treats both the same way: a dialog when
                // enable_show_delete_message is set, a dialog when the message has children, and
                // an immediate deleteFeed otherwise.
                if (isMsgDeletable && MessageUtils.isDeletable(chatMessage) && permissionChecker.canDelete()) {
                    menu.add(1, 101, 0,
                            ConfigManager.getInstance().getBoolean(R.bool.enable_recall) ?
                                    getString(R.string.Recall) : getString(R.string.Delete));
                    }
            } else if(feedType == 0){
                if (!isMessageFeedMenuEnabled) {
                    return;
                }
                if(null != parent) {
                    if (permissionChecker.canReplyMessage()) menu.add(1, 102, 0, getString(R.string.Reply));
                    if (permissionChecker.canBookmarkReply()) {
                        if (hasReply) {
                            menu.add(1, 116,
                                    0, getString(R.string.Remove_bookmark));
                        } else {
                            menu.add(1, 112, 0, getString(R.string.Bookmark));
                        }
                    }
                }
                if (permissionChecker.canFavorite()) menu.add(1, 110, 0, getString(isBookmarked ? R.string.Remove_bookmark : R.string.Bookmark));
                if (isMsgDeletable && MessageUtils.isDeletable(chatMessage) && permissionChecker.canDelete()) {
                    menu.add(1, 105, 0,
                            ConfigManager.getInstance().getBoolean(R.bool.enable_recall) ?
                                    getString(R.string.Recall) : getString(R.string.Delete));
                }
            } else if(feedType == 24) {
                // A secured item loses Copy and Edit in both subtype branches below, while
                // favorite and Delete (119) stay.
                boolean isSecurityEnabled = EntityUtils.isSecured(MessageUtils.toBinderItem(chatMessage));
                // Subtype 102 offers favorite unless the parent's type is 80; subtype 260 needs
                // the row not pending. 121 edits MessageUtils.getTarget of the message, and 119
                // deletes through delete_chat_reply_dlg or a direct deleteChatReply.
                if (msgType == 102) {
                    if (permissionChecker.canFavorite() && parent.getType() != 80) {
                     menu.add(1, 110, 0, getString(isBookmarked ? R.string.Remove_bookmark : R.string.Bookmark));
                    }
                    if (!isSecurityEnabled) menu.add(1, 100, 0, getString(R.string.Copy));
                    if (!isSecurityEnabled && isMsgEditable && MessageUtils.isEditable(chatMessage) && permissionChecker.canEdit())
                        menu.add(1, 121, 0, getString(R.string.Edit));
                    if (isMsgDeletable && MessageUtils.isDeletable(chatMessage) && permissionChecker.canDelete()) {
                        menu.add(1, 119, 0, getString(R.string.Delete));
                    }
                } else if (msgType == 260 && !item.isPending()) {
                    if (permissionChecker.canFavorite()) {
                        menu.add(1, 110, 0, getString(isBookmarked ? R.string.Remove_bookmark : R.string.Bookmark));
                    }
                    if (!isSecurityEnabled) menu.add(1, 100, 0, getString(R.string.Copy));
                    if (!isSecurityEnabled && isMsgEditable && MessageUtils.isEditable(chatMessage) && permissionChecker.canEdit())
                        menu.add(1, 121, 0, getString(R.string.Edit));
                    if (isMsgDeletable && MessageUtils.isDeletable(chatMessage) && permissionChecker.canDelete()) {
                        menu.add(1, 119, 0, getString(R.string.Delete));
                    }
                }
            } else if(feedType == 11) {
              // Feed type 11 gets a menu only once it is no longer pending and carries a to-do.
              if(!item.isPending()) {
                ToDo toDo = chatMessage.getTodo();
                if(toDo != null) {
                    // Labelled Reply, but handleContextItem turns 138 into editTodo, which passes
                    // the to-do to chatOptions.onTodoSelected.
                    if(permissionChecker.canReply()) menu.add(1, 138, 0, getString(R.string.Reply));
                    if ((msgType == 600 || msgType == 601) &&
                            permissionChecker.canFavorite()) {
                      menu.add(1, 110, 0, getString(isBookmarked ?
                              R.string.Remove_bookmark : R.string.Bookmark));
                    }
                    // A completed to-do keeps Reply and favorite but loses Copy to (107, forwarded
                    // to chatOptions) and Delete (108, confirmed under delete_todo_dlg).
                    if (!toDo.isCompleted()) {
                        if (permissionChecker.canCopyTo()) {
                            menu.add(1, 107, 0, getString(R.string.Copy_to));
                        }
                        if (permissionChecker.canDelete()) {
                            menu.add(1, 108, 0, getString(R.string.Delete));
                        }
                    }
                }
              }
            } else if (feedType != 8 && feedType != 5 && feedType != 10 && feedType != 7 && feedType != 12 && feedType != 28) {
                if (feedType == 9) {
                    // An expired message of feed type 9 gets no menu at all.
                    if (chatMessage.isExpired()) {
                        return;
                    }
                    if (parent != null && permissionChecker.canReply()) {
                        menu.add(1, 102, 0, getString(R.string.Reply));
                    }
                    if (permissionChecker.canShareMeet()) {
                        // 113 is shared with file rows: handleContextItem branches on the row's
                        // view type, joining the message's meet for view type 9 and otherwise
                        // handling the resource or opening the file.
                        menu.add(1, 113, 0, getString(R.string.Share));
                    }
                    if (FeatureFlags.isMeetEditable(chatMessage.getMeet()) && permissionChecker.canEdit()) {
                        // 118 calls openMeetEditor, which prefers the chat controller's edit-meet
                        // listener over the schedule screen.
                        menu.add(1, 118, 0, getString(R.string.Edit));
                    }
                } else if(feedType == 22){

                    SignatureFile sign = chatMessage.getSignatureFile();
                    // Feed type 22 needs a signature file; without one no menu is built.
                    if (sign == null) {
                        return;
                    }

                    int status = sign.getStatus();
                    // Status 40 allows only a Reply; the larger block below covers statuses 0 and
                    // 20, and 30 when the message is the current user's own.
                    if (status == 40 && parent != null && permissionChecker.canReplySignature()) {
                        menu.add(1, 102, 0,
                                getString(R.string.Reply));
                    }

                    if (status == 0
                            || status == 20
                            || (status == 30 && chatMessage.isFromMe())) {
                        if(null != parent) {
                            if(permissionChecker.canReplySignature()) menu.add(1, 102, 0, getString(R.string.Reply));

                            if(permissionChecker.canBookmarkReply()) {
                                if (hasReply) {
                                    menu.add(1, 116,
                                            0, getString(R.string.Remove_bookmark));
                                } else {
                                    menu.add(1, 112,
                                            0, getString(R.string.Bookmark));
                                }
                            }
                        }
                        // Favorite is left out at status 0. Delete (135) needs a removable
                        // reference and, in handleContextItem, goes through the
                        // delete_sign_file_dlg dialog to deleteSignFile.
                        if(status != 0 && permissionChecker.canFavorite()) menu.add(1, 110, 0, getString(isBookmarked ? R.string.Remove_bookmark : R.string.Bookmark));
                        if(FileUtils.isRemovable(chatMessage.getReference()) && permissionChecker.canDeleteSignature() && isFileDeletable) menu.add(1, 135, 0, getString(R.string.Delete));
                    }
                } else if(feedType == 15) {
                    // Feed type 15: Reply, favorite, Edit (122, edits the to-do reply) when the
                    // parent object is not secured, and Delete (134, which handleContextItem
                    // confirms under delete_todo_reply_dlg in every case).
                    if(permissionChecker.canReply()) menu.add(1, 102, 0, getString(R.string.Reply));
                    if(permissionChecker.canFavorite()) menu.add(1, 110, 0, getString(isBookmarked ? R.string.Remove_bookmark : R.string.Bookmark));
                    if(null != parent && !EntityUtils.isSecured((BinderItem)parent.getObject())
                            && MessageUtils.isEditable(chatMessage) && permissionChecker.canEdit() && isMsgEditable) {
                        menu.add(1, 122, 0, getString(R.string.Edit));
                    }
                    if (MessageUtils.isDeletable(chatMessage) && permissionChecker.canDelete() && isMsgDeletable) {
                        menu.add(1, 134, 0, getString(R.string.Delete));
                    }
                } else if(feedType == 2) {
                    // Feed type 2, once not pending: favorite, and unless secured Copy and Edit
                    // (123, edits the page reference). Delete (124) confirms under
                    // delete_page_reply_dlg when enable_show_delete_message is set and calls
                    // deletePageReply directly otherwise.
                    if(!item.isPending()) {
                        boolean isSecurityEnabled = EntityUtils.isSecured(MessageUtils.toBinderItem(chatMessage));
                        if(permissionChecker.canFavorite()) {
                            menu.add(1, 110, 0,
                                    getString(isBookmarked ? R.string.Remove_bookmark : R.string.Bookmark));
                        }
                        if (!isSecurityEnabled) {
                            menu.add(1, 100, 0, getString(R.string.Copy));
                        }
                        if (!isSecurityEnabled && MessageUtils.isEditable(chatMessage) && permissionChecker.canEdit() && isMsgEditable) {
                            menu.add(1, 123, 0, getString(R.string.Edit));
                        }
                        if (MessageUtils.isDeletable(chatMessage) && permissionChecker.canDelete() && isMsgDeletable) {
                            menu.add(1, 124, 0, getString(R.string.Delete));
                        }
                    }
                } else if(feedType == 25) {
                    if(!item.isPending()) {
                        if(permissionChecker.canFavorite()) {
                            menu.add(1, 110, 0,
                                    getString(item.getMessage().isFavorite() ?
                                            R.string.Remove_bookmark : R.string.Bookmark));
                        }

                        // Subtype 605 is handled like a text reply (Copy, Edit 125, Delete 126);
                        // any other subtype is treated as a document.
                        if (chatMessage.getSubType() == 605) {
                            boolean isSecurityEnabled = EntityUtils.isSecured(MessageUtils.toBinderItem(chatMessage));

                            if (!isSecurityEnabled) {
                                menu.add(1, 100, 0, getString(R.string.Copy));
                            }
                            if (!isSecurityEnabled && MessageUtils.isEditable(chatMessage) && permissionChecker.canEdit() && isMsgEditable) {
                                menu.add(1, 125, 0, getString(R.string.Edit));
                            }
                            if (MessageUtils.isDeletable(chatMessage) && permissionChecker.canDelete() && isMsgDeletable) {
                                menu.add(1, 126, 0, getString(R.string.Delete));
                            }
                        } else {
                            Document document = chatMessage.getDocument();
                            // While the document converts, the menu keeps only the favorite item
                            // added above.
                            if (document.isConverting()) {
                                return;
                            }
                            if (permissionChecker.canCopyTo()) {
                                // 128 copies the linked container's items to another binder, 130
                                // opens the first of them through presenter.openItem, 132 saves
                                // the first one through sharePendingFile, and 127 is confirmed
                                // under delete_todo_attachment_dlg.
                                menu.add(1, 128, 0, getString(R.string.Copy_to));
                            }
                            if (permissionChecker.canShare()) {
                                menu.add(1, 130, 0, getString(R.string.Share));
                            }
                            if (MediaUtils.isDownloadable(document) && permissionChecker.canDownload()) {
                                    menu.add(1, 132, 0, getString(R.string.Download));
                            }
                            // Deleting needs the to-do still open, the file-delete switch on, a
                            // deletable document and the delete permission.
                            if (!chatMessage.getTodo().isCompleted() && isFileDeletable && MediaUtils.isDeletable(document) && permissionChecker.canDelete()) {
                                menu.add(1, 127, 0, getString(R.string.Delete));
                            }
                        }
                    }
                }  else if((feedType == 29 || feedType == 31) && permissionChecker.canReply()) {
                    menu.add(1, 102, 0, getString(R.string.Reply));
                }
            } else {
                // file feeds: 5, 7, 8, 10, 12 and 28
                if (!chatMessage.hasFiles()) {
                    return;
                }
                // Reply and reply-bookmark need a parent and a finished upload.
                if (!item.isUploading() && parent != null) {
                    // Without a preview page, Reply is offered only when
                    // enable_comment_on_non_preview_file is set; with one it depends on the
                    // permission alone.
                    boolean isNonPreviewFile = chatMessage.getPreviewPage() == null;
                    Log.d("chat_fragment", "onCreateContextMenu: feedType={}, isNonPreviewFile={}", Integer.valueOf(feedType),
                            Boolean.valueOf(isNonPreviewFile));
                    if ((ConfigManager.getInstance().getBoolean(R.bool.enable_comment_on_non_preview_file) || !isNonPreviewFile)
                            && permissionChecker.canReply()) {
                        menu.add(1, 102, 0, getString(R.string.Reply));
                    }
                    if (permissionChecker.canBookmarkReply()) {
                        if (hasReply) {
                            menu.add(1, 116,
                                    0, getString(R.string.Remove_bookmark));
                        } else {
                            menu.add(1, 112,
                                    0, getString(R.string.Bookmark));
                        }
                    }
                }
                if (permissionChecker.canFavorite()) {
                    menu.add(1, 110, 0, getString(isBookmarked ?
                            R.string.Remove_bookmark : R.string.Bookmark));
                }
                // The first file decides the location-only items: a location gets Copy address
                // (115) and no Download (114).
                BinderFile file = null;
                if (chatMessage.getFiles().size() > 0) {
                    file = (BinderFile) chatMessage.getFiles().get(0);
                }
                if (LocationUtils.isLocation(file) && permissionChecker.canCopyAddress()) {
                    menu.add(1, 115, 0, getString(R.string.copy_address));
                }
                // Only feed type 7 among the file feeds gets Copy.
                if (feedType == 7) {
                    menu.add(1, 100, 0, getString(R.string.Copy));
                }
                // 140 opens the folder picker for moving, 117 the binder picker for copying, 113
                // shares, 139 makes a to-do from the message, 114 saves through sharePendingFile
                // and 136 deletes after confirmation under delete_pages_dlg.
                if (permissionChecker.canMove()) {
                    menu.add(1, 140, 0, getString(R.string.Move_to));
                }
                if (permissionChecker.canCopyTo()) {
                    menu.add(1, 117, 0, getString(R.string.Copy_to));
                }
                if (permissionChecker.canShare()) {
                    menu.add(1, 113, 0, getString(R.string.Share));
                }
                if (permissionChecker.canCreateTodo()) {
                    menu.add(1, 139, 0, getString(R.string.Add_a_To_Do));
                }
                if (!LocationUtils.isLocation(file) && permissionChecker.canDownload()) {
                    menu.add(1, 114, 0, getString(R.string.Download));
                }
                if (isFileDeletable && MessageUtils.isDeletable(chatMessage) && permissionChecker.canDeleteFile()) {
                    menu.add(1, 136, 0, getString(R.string.Delete));
                }
            }
        }
    };

    private boolean              isLocked      = false;
    private boolean              isCanceling   = false;
    /**
     * True while a locked recording runs, one started by a double tap on actionButton. The next
     * single or double tap stops and sends it, and the release timeout (what 4) leaves it running.
     */
    private boolean              isPendingSend = false;
    private ChatMessage          pendingMessage         = null;
    /**
     * 0 means unset; the first timer tick after startRecording stamps the current time here, so
     * elapsed time counts from that tick.
     */
    private long                 recordStartTime        = 0L;
    /**
     * Set by the first confirmed single tap so further taps are ignored until a stop, discard,
     * double tap, long press or refused voice mode clears it.
     */
    private boolean              isBlocked     = false;
    private int                  retryCount    = 0;
    /**
     * True while a held recording runs, one started by a long press on actionButton; moving the
     * finger slides the controls and releasing posts the what 4 timeout.
     */
    private boolean              hasPendingAttachment   = false;

    // 0: record timer tick, 2: typing, 3: hold-to-talk timeout, 4: record timeout
    private Handler recordHandler = new Handler() {

        // Serves four message codes. 0 ticks the recording timer and reposts itself every 200 ms
        // only while isRecording is true, so stopping a recording ends the loop. 2 tells the
        // presenter the user is typing. 3 and 4 undo voice mode after a timeout; each removes its
        // own queued copies first so a duplicate cannot run again.
        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            if (what == 0) {
                long currentTimeMillis = System.currentTimeMillis();
                if (recordStartTime == 0L) {
                    recordStartTime = currentTimeMillis;
                }
                long elapsed = currentTimeMillis - recordStartTime;
                // A recording stops itself just under a minute: with a start stamped at 10 000 ms,
                // the tick at 69 800 ms or later gives 59 800 and calls stopRecording, which
                // uploads what was recorded.
                if (elapsed >= 59800L) {
                    if (!isDefaultInputLayout()) {
                        holdTalkPopup.dismiss();
                    }
                    stopRecording();
                } else if (isRecording) {
                    if (isDefaultInputLayout() && recordTimerText != null) {
                        // Elapsed milliseconds as minutes and two-digit seconds, e.g. 65 000 ms
                        // shows "1:05".
                        recordTimerText.setText(org.apache.commons.lang3.time.DurationFormatUtils.formatDuration(elapsed, "m:ss"));
                    }
                    sendMessageDelayed(obtainMessage(0), 200L);
                }
            } else if (what == 2) {
                ((ChatPresenter) presenter).notifyTyping(true);
            } else if (what == 3) {
                // Message 3 is posted 3 s after a single tap switched the default layout to voice
                // mode (see setTextOrVoiceMode); it clears the gesture flags and returns the bar
                // to text mode.
                recordHandler.removeMessages(3);
                isPressing = false;
                isLocked = false;
                isCanceling = false;
                if (!isPressing && !isLocked) {
                    setRecordingMode(false);
                    setTextOrVoiceMode(false);
                }
            } else if (what == 4) {
                // Message 4 is posted 300 ms after the finger leaves actionButton during a held
                // recording.
                recordHandler.removeMessages(4);
                // A locked recording (isPendingSend) keeps running past this timeout. Only a held
                // one is stopped and its gesture state reset.
                if (isLocked || isPendingSend) {
                    return;
                }
                // A held recording is stopped and sent here; then every gesture flag is cleared
                // and the bar returns to text mode.
                if (isRecording) {
                    stopRecording();
                }
                hasPendingAttachment = false;
                isPressing = false;
                isLocked = false;
                isCanceling = false;
                setRecordingMode(false);
                setTextOrVoiceMode(false);
            }
        }
    };

    /**
     * Undoes a slide. The offsets from the start positions go to moveVoiceControls, which
     * subtracts them: a button at x 300 with buttonStartX 340 gets a delta of -40 and lands on
     * 340. The indicator is then re-centred on the button and hidden.
     */
    private void resetScaleAndHide() {
        moveVoiceControls(actionButton.getX() - buttonStartX, voiceRecordLayout.getX()-containerStartX);
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(actionButton, "scaleX", 1f, 1f);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(actionButton, "scaleY", 1f, 1f);
        AnimatorSet scaleAnimatorSet = new AnimatorSet();
        scaleAnimatorSet.playTogether(scaleDownX, scaleDownY);
        scaleAnimatorSet.setDuration(500);
        scaleAnimatorSet.start();

        positionRecordIndicator();
        arrowView.setVisibility(View.GONE);
    }

    private boolean hasPresenterSession() {
        BasePresenter basePresenter = presenter;
        return null != basePresenter && ((ChatPresenter) basePresenter).hasSession();
    }

    /**
     * Argument key for a wrapped BinderVoMapper; openBinderFromExtra opens that binder and removes
     * the key so it is opened at most once.
     */
    public static final String EXTRA_OPEN_IN_BINDER = "extra_open_in_binder";

    private static final String TAG = "chat_fragment";

    /**
     * The list's adapter; onDestroy releases it and sets this to null, so callers check it before
     * use.
     */
    ChatAdapter messageAdapter;

    /**
     * The unread banner (unread_badge_layout); updateUnreadIndicator shows or hides it, and a tap
     * jumps to the first unread message.
     */
    private LinearLayout progressContainer;

    // 0: to-do item, 1: silent message, 2: normal message
    private int chatOption = 2;
    /**
     * A row waiting on a later step: item 114 stores the row to save, and onDocumentsUpdated
     * matches updated messages against it by reference to restart recording. sharePendingFile uses
     * it before binderEntity and currentFolder and clears it once saved.
     */
    private ChatFeed pendingItem = null;

    /**
     * The first plain attachment picked by items 132 and 133 when no BinderItem2 was found;
     * sharePendingFile saves it and clears this field.
     */
    private Attachment currentFolder = null;
    /**
     * The message being replied to or edited; non-null means edit mode. Save then sends a comment
     * on it, saveDraft stores nothing, and the text watcher keeps the send and add buttons hidden.
     */
    private ChatMessage currentMessage = null;
    /**
     * The text an edit started from, or null for a reply. Save sends only when the input differs
     * from it, and sendMessage treats null as a reply.
     */
    private String pendingText = null;
    /**
     * The TypingState child in the extras panel, set up by setupChatButtons. toggleExtrasPanel
     * calls its openBinderFromExtra when the panel closes, and sendPendingShare hands shared files
     * to its addDocument.
     */
    private TypingState bottomSheetListener;

    // The feed being recorded
    private ChatFeed contextItem;

    /**
     * The main text box. The watchers in setupInput tie the send, record and add buttons, the Save
     * button, typing status and mention lookups to its text.
     */
    private EmojiconAutoMentionedTextView messageInput;

    /**
     * Reused buffer for getLocationInWindow, so positionRecordIndicator allocates nothing per
     * touch event.
     */
    private int[] anchorLocation = new int[2];
    private View docNotificationView; // document notification header view
    /**
     * The load-more footer row. showProgress and hideProgress toggle it, and isAtBottom treats it
     * being the last laid-out child as being at the end.
     */
    private View listFooterView;
    /**
     * The same view as transactionHolder; updateTransactionCount shows it only for a positive
     * count.
     */
    private View emptyView;
    /**
     * Unread count handed in with the binder when the chat opens without an anchor. It stands in
     * when the adapter reports a negative unread count and sizes the load back to the first unread
     * message.
     */
    private int unreadCount2 = 0;
    // The read time as the chat was handed it: opening the chat marks it read at once.
    private long readTime2 = 0;

    /**
     * Reads the binder id out of the "UserBinderVO" argument on every call, so setupChat's rewrite
     * of that argument changes what it returns; null without arguments or a mapper.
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
     * Counts list positions up to the last message: adapter rows plus header rows, footer
     * excluded. With 30 messages and one empty header it returns 31, which is also the footer's
     * list position.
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
     * STYLE_DEFAULT unless chatConfig names another layout; onViewCreated picks the inflated input
     * layout from it.
     */
    private ChatConfig.InputLayout getInputLayout() {
        ChatConfig.InputLayout layout = ChatConfig.InputLayout.STYLE_DEFAULT;
        if (chatConfig != null) {
            layout = chatConfig.getInputLayout();
        }
        return layout;
    }

    /**
     * chatConfig can only narrow the presenter's answer; without a presenter no file can be added.
     */
    private boolean canAddFile() {
        boolean canAddFile = true;
        if (chatConfig != null) {
            canAddFile = chatConfig.isAddFileEnabled();
        }
        return presenter != null && presenter.isAddFileAllowed() && canAddFile;
    }

    /**
     * Voice is on when the session reports no capabilities at all; chatConfig can only turn it
     * off.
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
     * Creates the flow controller on first use, with this fragment as its callback.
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
        // Applies toggleButton's selected state to the extras panel; it does not change that state
        // itself.
        if (inputContainer == null || toggleButton == null) {
            return;
        }

        // The keyboard is hidden first in both directions.
        MimeTypes.hideKeyboard(messageInput.getContext(), messageInput);

        // Opening the panel also closes the emoji panel, so only one of the two sits below the
        // input.
        if (toggleButton.isSelected()) {
            messageInput.requestFocus();
            inputContainer.setVisibility(View.VISIBLE);
            if (emojiPanel != null && emojiToggleButton != null
                    && emojiToggleButton.isChecked()) {
                emojiToggleButton.setChecked(false);
                emojiPanel.setVisibility(View.GONE);
            }
        } else {
            inputContainer.setVisibility(View.GONE);
            // Closing the panel tells the TypingState child through its openBinderFromExtra.
            if (bottomSheetListener != null) {
                bottomSheetListener.openBinderFromExtra();
            }
        }
    }

    /**
     * Toggle the emoji panel
     */
    private void toggleEmojiPanel() {
        // Mirrors toggleExtrasPanel for the emoji panel: opening it hides the keyboard, keeps
        // focus on the input and closes the extras panel.
        if (emojiPanel == null || emojiToggleButton == null) {
            return;
        }

        if (emojiToggleButton.isChecked()) {
            MimeTypes.hideKeyboard(messageInput.getContext(), messageInput);
            messageInput.requestFocus();
            emojiPanel.setVisibility(View.VISIBLE);
            if (inputContainer != null && toggleButton != null && toggleButton.isSelected()) {
                toggleButton.setSelected(false);
                inputContainer.setVisibility(View.GONE);
            }
        } else {
            MimeTypes.hideKeyboard(messageInput.getContext(), messageInput);
            emojiPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Mode switches behind the show_chat checkbox, which onViewCreated hides; each redraws the
     * list.
     */
    private void enableChatMode() {
        if (messageAdapter != null) {
            messageAdapter.setMode(ChatAdapter2.Mode.CHAT);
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
     * Asks for the recording permission under request code 20190 with no callback, then returns
     * whether RECORD_AUDIO is granted at this point. Callers drop the gesture on false, so the
     * user repeats it after granting.
     */
    private boolean requestRecordPermission() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        mPermissionHelper.requestPermission(activity, 20190, null);
        return PermissionHelper.hasPermission(activity, "android.permission.RECORD_AUDIO");
    }

    /**
     * Starts the recorder, swaps the hold hint for the recording panel and gives the presenter the
     * file path. Nothing is uploaded later unless startRecording has set contextItem.
     */
    private void preStartRecording() {
        Log.d(TAG, "preStartRecording");
        VoiceRecorder.getInstance().startRecording();
        String recordPath = VoiceRecorder.getInstance().getRecordAbsPath();
        if (null == recordPath) {
            Log.e(TAG, "getRecordAbsPath() returns null");
        }
        setTitleVisible(true);
        if (presenter != null) {
            presenter.onRecordingStarted(recordPath);
        }
    }

    /**
     * Stops the recorder keeping the file, clears isRecording so the timer loop ends, and hands
     * the file to uploadRecording; the screen may sleep again only when no flow is running.
     */
    private void stopRecording() {
        Log.d(TAG, "stopRecording");
        VoiceRecorder.getInstance().stopRecording(false);
        if (flowController != null && !flowController.isRunning()) {
            MimeTypes.setScreenAwake(false, getActivity());
        }
        isRecording = false;
        uploadRecording();
        setTitleVisible(false);
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
        }
    }

    /**
     * Stops the recorder discarding the file and, unlike stopRecording, uploads nothing; it also
     * drops contextItem and every gesture flag and returns the bar to text mode.
     */
    private void discardRecording() {
        Log.d(TAG, "discardRecording");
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
        setTitleVisible(false);
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
        }
    }

    private void hideKeyboard() {
        messageInput.clearFocus();
        MimeTypes.hideKeyboard(getActivity(), messageInput);
    }

    /**
     * Sets the hint and leading icon for chatOption: 2 plain, 1 silent, 0 to-do. Only to-do mode
     * adds 4 dp of icon padding; plain mode resets it to 0 and silent mode leaves whatever padding
     * was there.
     */
    private void updateInputHint() {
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

    /**
     * The draft lives under "C_" plus the binder id and is removed right after reading, so each
     * saved draft is restored once.
     */
    private void restoreDraft() {
        String binderID = getBinderId();
        if (TextUtils.isEmpty(binderID)) {
            return;
        }

        // The same key format as saveDraft; both must stay in step.
        String key = String.format("C_%s", binderID);
        String text = PreferenceStore.getString(key, null);
        if (messageInput != null && !TextUtils.isEmpty(text)) {
            messageInput.setText(text);
        }

        PreferenceStore.remove(key);
    }

    /**
     * Saves only non-empty text outside an edit, so the text of a message being edited is not kept
     * as a draft.
     */
    private void saveDraft() {
        String binderID = getBinderId();
        if (TextUtils.isEmpty(binderID)) {
            return;
        }

        if (messageInput == null || TextUtils.isEmpty(messageInput.getText())) {
            return;
        }

        if (currentMessage != null) {
            return;
        }

        String key = String.format("C_%s", binderID);
        PreferenceStore.putString(key, messageInput.getText().toString());
    }

    /**
     * Centres arrowView on actionButton in window coordinates, which match the decor view it lives
     * in. A 96 px button at (600, 1800) has its centre at (648, 1848), so a 264 px square arrow
     * gets a translation of (516, 1716).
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

    /**
     * Both pending screens get this fragment's own arguments, so they open for the same binder.
     */
    private void openPendingDocuments() {
        ToastUtils.startFragment(getContext(), ActivityRouter.getActivityClass(ActivityRouter.FRAGMENT_HOST),
                                   PendingDocumentsFragment.class.getName(), getArguments(), null);
    }

    private void openPendingInvites() {
        ToastUtils
                .startFragment(getContext(),
                                   ActivityRouter.getActivityClass(ActivityRouter.FRAGMENT_HOST),
                                   PendingInvitesFragment.class.getName(),
                                   getArguments(), null);
    }

    /**
     * A 500 ms fade to transparent that reverses and repeats until stopRecording or
     * discardRecording cancels it.
     */
    private void startBlinkAnimation() {
        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(500);
        fadeAnimation.setRepeatCount(Animation.INFINITE);
        fadeAnimation.setRepeatMode(Animation.REVERSE);
        recordIndicator.startAnimation(fadeAnimation);
    }

    private void openTransactions() {
        Bundle args = new Bundle();
        args.putString("binderId", getBinderId());
        ToastUtils.startFragment(getContext(), ActivityRouter.getActivityClass(ActivityRouter.FRAGMENT_HOST),
                TransactionsFragment.class.getName(), args, null);
    }

    /**
     * Stops any flow and lets the screen sleep again, even when there is no flow controller.
     */
    private void finishRecordingFlow() {
        if (flowController != null) {
            flowController.stop();
        }
        MimeTypes.setScreenAwake(false, getActivity());
    }

    /**
     * Shows the unread banner when the first unread row is out of view and the count is positive;
     * the presenter can switch the banner off entirely.
     */
    private void updateUnreadIndicator() {
        if (presenter != null && !presenter.shouldShowUnreadIndicator()) {
            return;
        }
        if (messageList != null && progressContainer != null && messageAdapter != null) {
            int pos = messageAdapter.getFirstUnreadPosition();
            // The banner is hidden whenever the first unread row lies inside the visible range,
            // whatever the count is. Its list position counts the header rows; -1 is not loaded.
            int row = pos + messageList.getHeaderViewsCount();
            boolean visible = pos != -1 && row >= messageList.getFirstVisiblePosition()
                    && row <= messageList.getLastVisiblePosition();
            if (visible) {
                progressContainer.setVisibility(View.GONE);
            } else {
                int unreadCount = messageAdapter.getUnreadCount();
                // A negative adapter count falls back to the count the chat was opened with.
                if (unreadCount < 0) {
                    unreadCount = unreadCount2;
                }
                if (unreadCount > 0) {
                    progressContainer.setVisibility(View.VISIBLE);
                    unreadBadgeText.setText(getString(R.string._Unread_Messages, unreadCount));
                    // The tag keeps the shown count as a number next to the formatted text.
                    unreadBadgeText.setTag(unreadCount);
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
        // Reads the duration of the finished file and sends it as a voice message on contextItem's
        // entity. A missing path, a missing contextItem or a detached fragment end the upload
        // without touching the file.
        String filePath = VoiceRecorder.getInstance().getRecordAbsPath();
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        if (contextItem == null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        // The duration comes from the file's metadata in milliseconds; a missing value leaves it
        // 0, which the length check below rejects.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        FileInputStream fileInputStream = null;
        long duration = 0;
        try {
            fileInputStream = new FileInputStream(filePath);
            retriever.setDataSource(fileInputStream.getFD());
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
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // recordings shorter than 0.8 seconds are discarded
        if (duration / 1000.0 > 0.8) {
            // The presenter sends the file with its duration and the localized "Audio" label; the
            // row's action then returns to NORMAL.
            if (presenter != null) {
                presenter.sendVoiceMessage(contextItem.getEntity(), filePath, duration,
                                               getActivity().getString(R.string.Audio));
            }
            updateFeedAction(contextItem, FeedAction.NORMAL);
        } else {
            // 800 ms gives exactly 0.8, which is not above the limit, so it is discarded too; 801
            // ms is sent.
            discardRecording();
        }
    }

    /**
     * Open the binder passed in the arguments after the permission check
     */
    public void openBinderFromExtra() {
        // Runs after the permission request with code 20150 answers. It is called at the end of
        // every setListItems and whenever the extras panel closes; removing the key inside the
        // callback keeps the binder from opening twice.
        if (isDetached())
            return;

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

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
                        // Nothing opens without a presenter or when the key was absent.
                        if (presenter != null && binder != null) {
                            presenter.openBinder(binder);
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
        // Back closes the extras panel first, then the emoji panel, by clicking their own buttons
        // so the usual listeners run. The add button's listener skips its 2FA check here because
        // the button is already selected.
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
        // Saves one of three candidates to the Files module, in this order: pendingItem's entity,
        // binderEntity, currentFolder. The chosen field is cleared only once the save callback
        // fires, after permission request 20160 answers.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        PermissionHelper.Callback callback = new PermissionHelper.Callback() {
            @Override
            public void onPermissionResult(int requestCode) {
                if (pendingItem != null) {
                    SaveToFilesHelper.saveToFiles(getActivity(), presenter,
                            pendingItem.getEntity(), new SaveToFilesHelper.Callback() {

                                @Override
                                public void onSaveToFolder(String binderId, BinderFolder folder) {
                                    if (presenter != null) {
                                        presenter.saveToFolder(binderId, folder);
                                    }
                                    pendingItem = null;
                                }

                                @Override
                                public void onSaveFiles(String binderId,
                                              List<Attachment> files,
                                              boolean addAsAnnotation) {
                                    if (presenter != null) {
                                        presenter.saveFiles(
                                                binderId, files, addAsAnnotation);
                                    }
                                    pendingItem = null;
                                }
                            });
                } else if (binderEntity != null) {
                    SaveToFilesHelper.saveToFiles(getActivity(), presenter,
                            binderEntity, new SaveToFilesHelper.Callback() {
                                @Override
                                public void onSaveToFolder(String binderId, BinderFolder folder) {
                                    if (presenter != null) {
                                        presenter.saveToFolder(binderId, folder);
                                    }
                                    binderEntity = null;
                                }

                                @Override
                                public void onSaveFiles(String binderId,
                                              List<Attachment> files,
                                              boolean addAsAnnotation) {
                                    if (presenter != null) {
                                        presenter.saveFiles(
                                                binderId, files, addAsAnnotation);
                                    }
                                    binderEntity = null;
                                }
                            });

                } else if (currentFolder != null) {
                    SaveToFilesHelper.saveToFiles(getActivity(), presenter,
                            currentFolder, new SaveToFilesHelper.Callback() {

                                @Override
                                public void onSaveToFolder(String binderId, BinderFolder folder) {
                                    if (presenter != null) {
                                        presenter.saveToFolder(binderId, folder);
                                    }
                                    currentFolder = null;
                                }

                                @Override
                                public void onSaveFiles(String binderId,
                                              List<Attachment> files,
                                              boolean addAsAnnotation) {
                                    if (presenter != null) {
                                        presenter.saveFiles(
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
     * Back to plain messages, e.g. after Delete on an empty input in to-do mode.
     */
    public void resetInputMode() {
        chatOption = 2;
        updateInputHint();
    }

    /**
     * Flips the selection only; callers follow with toggleExtrasPanel to show or hide the panel.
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
        if (presenter != null) {
            presenter.loadPreviousFeeds();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Fragment fragment = getFragmentManager()
                .findFragmentByTag("descriptionEditor");
        if (fragment instanceof DescriptionEditorFragment) {
            ((DescriptionEditorFragment) fragment).setPresenter(presenter);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            clearEditing();
        } else if (id == R.id.tv_save) {
            String text = messageInput != null ? messageInput.getText()
                    .toString() : "";
            if (!TextUtils.isEmpty(text.trim())) {// not empty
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
        // Does nothing unless an edit or reply is in progress; otherwise hides the edit bar,
        // empties the input and closes the keyboard.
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
    /**
     * The cancel-upload dialog on screen, set by showCancelUploadDialog; onFeedsChanged dismisses
     * it when its feed is reported again while still uploading.
     */
    private ScrollTracker commonHelper;
    /**
     * Typing-indicator handler built in onViewCreated: what 1 updates the typing members, what 2
     * hides the line and empties the map.
     */
    private Handler uiHandler;
    /**
     * Suggestion adapter of the text box for @-mentions; it also supplies the mentioned users for
     * every send and the sender id for to-do text.
     */
    private ChatMessageSender feedAdapter;

    /**
     * Despite the name, holds the members currently typing, mapped to when each was last seen
     * typing. uiHandler and onDestroy change it under the fragment's own lock.
     */
    private Map<BinderMember, Long> readReceipts = new HashMap<>();


    /**
     * The first BinderItem2 picked by items 132 and 133; sharePendingFile saves it when
     * pendingItem is null, then clears it.
     */
    private BinderItem2 binderEntity = null;

    /**
     * Message the list scrolls to after the next load, set from the "BinderFeedVO" argument or by
     * setPendingFeed; setListItems gives it priority over history loading.
     */
    private ChatMessage focusedItem = null;


    @Override
    public void onClickPositive(ScrollTracker dialog) {
        super.onClickPositive(dialog);

        String tag = dialog.getTag();
        if ("delete_pages_dlg".equals(tag)) {
            if (presenter != null) {
                Bundle args = dialog.getArguments();
                String binderId = args.getString("objectId");
                String pageId = args.getString("itemId");
                // Only the two ids are set; the presenter finds the item by them.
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
            // This tag carries the whole feed, wrapped by showDeleteConversationDialog, not just
            // its ids.
            if (presenter != null) {
                BinderFeedVO feedVO = (BinderFeedVO) Parcels.unwrap(dialog.getArguments().getParcelable("BinderFeedVO"));
                presenter.deletePageComment(feedVO.getFeed());
            }
        } else if ("delete_sign_file_dlg".equals(tag)) {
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
            // A member is rebuilt from the ids; the call starts only after permission request
            // 20190 answers.
            BinderMember member = new BinderMember();
            member.setObjectId(binderId);
            member.setItemId(memberId);
            // Call back only once the required permission has been granted.
            if (mPermissionHelper != null) {
                mPermissionHelper.requestPermission(getActivity(), 20190, new PermissionHelper.Callback() {
                    @Override
                    public void onPermissionResult(int requestCode) {
                        if (presenter != null) {
                            ((ChatPresenter) presenter).startCall(member);
                        }
                    }
                });
            }
        }
    }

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
        BinderVoMapper binderVo = (BinderVoMapper) Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"));
        presenter = new ChatPresenterImpl();
        Binder3 binder = binderVo.getBinder();
        ((ChatPresenter) presenter).initialize(binder);
        ListenerRegistry.getInstance().register(this);
        Binder2 actionBinder = new Binder2();
        actionBinder.setObjectId(binder.getBinderId());
        ChatClientPendingViewModelFactory factory = new ChatClientPendingViewModelFactory(ChatClientPendingViewModel.createSource(actionBinder));
        // Scoping the view model to the activity, keyed by binder id as setupChat does, shares
        // it with other fragments in the same activity and keeps it alive when this fragment is
        // recreated.
        pendingViewModel = ViewModelProviders.of(getActivity(), factory).get(binder.getBinderId(), ChatClientPendingViewModel.class);
        // Starts loading pending clients as soon as the model exists.
        pendingViewModel.start();
        if (savedInstanceState != null) {
            // The message mode survives recreation; a fresh start is plain (2).
            chatOption = savedInstanceState.getInt("chat_option", 2);
        } else {
            chatOption = 2;
        }
        // Starts empty; setMentionItems and updateMemberList fill it.
        feedAdapter = new ChatMessageSender(getActivity(), new ArrayList());
        // May be null when no controller was registered for this binder; onCreateView tries again.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId(), "ChatController");
        if(chatController != null) {
            chatConfig = chatController.getChatConfig();
        }
        // The anchor decides the first load. A passed feed is focused and loaded around its
        // sequence, a type and sequence pair anchors there, and with neither the handed unread
        // count and read time are kept and the list jumps to the end on load.
        if (super.getArguments().containsKey("BinderFeedVO")) {
            BinderFeedVO feedVO = (BinderFeedVO) Parcels.unwrap(super.getArguments().getParcelable("BinderFeedVO"));
            focusedItem = feedVO.getFeed();
            presenter.setAnchor(null, Long.valueOf(focusedItem.getSequence()));
        } else if (super.getArguments().containsKey("sequence_type") && super.getArguments().containsKey("entity_sequence")) {
            String type = super.getArguments().getString("sequence_type");
            long sequence = super.getArguments().getLong("entity_sequence");
            presenter.setAnchor(type, Long.valueOf(sequence));
        } else {
            // The same argument read again for its unread count and read time.
            BinderVoMapper handed = (BinderVoMapper) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
            unreadCount2 = handed.getUnreadFeedCount();
            readTime2 = handed.getReadTime();
            isFirstLoad = true;
        }

        // Subscribes processEvents for ChatEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        Log.d("chat_fragment", "onCreate() done");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if(chatController == null) {
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(getBinderId(), "ChatController");
            if(chatController != null) {
                chatConfig = chatController.getChatConfig();
            }
        }

        mRootView = inflater.inflate(R.layout.fragment_chat, container, false);
        listFooterView = inflater.inflate(R.layout.mx_chat_load_more, null);
        highlightView = listFooterView.findViewById(R.id.progress_load_more);

        return mRootView;
    }

    @Override
    public void onDestroy() {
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

        // The same lock uiHandler holds while it edits readReceipts.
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
        BasePresenter p = presenter;
        if (p != null) {
            ((ChatPresenter) p).onViewDestroyed();
        }

        super.onDestroyView();
        if (recordHandler != null) {
            recordHandler.removeMessages(2);
        }
        if (arrowView != null && arrowView.getParent() != null) {
            ((ViewGroup) arrowView.getParent()).removeView(arrowView);
        }

        saveDraft();
    }

    @Override
    public void onPause() {
        super.onPause();
        BasePresenter p = presenter;
        if (p != null) {
            ((ChatPresenter) p).setActive(false);
        }

        if (flowController != null && flowController.isActive()) {
            finishRecordingFlow();
        }

        if (isRecording) {
            discardRecording();
            if (recordHandler != null) {
                recordHandler.removeMessages(0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        toggleExtrasPanel();

        BasePresenter p = presenter;
        if (p != null) {
            ((ChatPresenter) p).setActive(true);
        }

        Log.d("chat_fragment", "onResume()");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (toggleButton != null) {
            outState.putBoolean("ToolbarState", toggleButton.isSelected());
        }

        outState.putInt("chat_option", chatOption);

        super.onSaveInstanceState(outState);
    }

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

            // Down at (100, 200) and a move to (115, 225): dy is 25, over 20, so the touch counts
            // as a move.
            if (mx > PAGE_SIZE_LIMIT || my > PAGE_SIZE_LIMIT) { // Take this as a move operation.
                hasMoved = true;
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            hasMoved = false;
        }

        return v.onTouchEvent(event);
    }
    private View pendingInvitesHolder;
    private View pendingDocumentsHolder;
    private View transactionHolder;
    private FlexibleRichTextView pendingInvitesText;
    private FlexibleRichTextView pendingDocumentsText;
    private Button holdTalkButton;
    private FlexibleRichTextView transactionText;
    private View inputTextLayout;
    private LinearLayout headerContainer;
    private TextView voiceHoldInfoText;
    private View pendingViewModelHolder;
    private ImageView recordIndicator;
    private RelativeLayout voiceRecordPanel;
    private ImageView closeDocumentsButton;
    private ImageView closeTransactionButton;
    private ImageView closeInvitesButton;
    private MentionHelper headerHelper;
    private LinearLayout typingIndicatorLayout;
    private TextView typingIndicatorText;
    /**
     * Text on the unread banner; updateUnreadIndicator writes the count into it.
     */
    private TextView unreadBadgeText;
    private TextView newMessageBadgeText;
    private LinearLayout newMessageBadgeLayout;
    private LinearLayout inputBar; //container of EditText
    /**
     * Control banner in the input layout; hidden at start and shown by updateControlVisibility
     * only when input is shown and the conversation state enables or requires it.
     */
    private View bannerView;
    /**
     * Last side padding applied to the list, so the layout listener re-pads only on a change.
     */
    private int currentSidePadding = 0;
    /**
     * Set by a tap on the new-messages banner; the next setListItems jumps to the end and clears
     * it.
     */
    private boolean isJumpingToLatest = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        headerContainer = (LinearLayout) view.findViewById(R.id.layout_chat_fragment);
        if (chatConfig != null && chatConfig.getChatBackgroundColor() != 0) {
            headerContainer.setBackgroundColor(chatConfig.getChatBackgroundColor());
        }

        // The ViewStub is inflated with the classic or default input layout, and every later
        // lookup in inputView depends on which one it was.
        ViewStub inputStub = (ViewStub) view.findViewById(R.id.chat_input_style_view);
        inputStub.setLayoutResource(getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC ?
                R.layout.layout_chat_input_style_classic : R.layout.layout_chat_input_default_style);
        View inputView = inputStub.inflate();

        headerView2 = view.findViewById(R.id.layout_relation_inactived);
        voiceRecordLayout = (RelativeLayout) inputView.findViewById(R.id.layout_voice_record_root);
        inputBar = (LinearLayout) inputView.findViewById(R.id.layout_send_text);
        bannerView = inputView.findViewById(R.id.layout_chat_control);
        bannerView.setVisibility(View.GONE);
        editChatView = inputView.findViewById(R.id.layout_edit_chat);
        editChatView.setVisibility(View.GONE);
        inputView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        saveButton = (TextView)inputView.findViewById(R.id.tv_save);
        saveButton.setOnClickListener(this);

        messageList = (ListView) view.findViewById(R.id.lv_chat_content_list);
        messageList.setOnTouchListener(this);
        // Rows going to the scrap heap drop their image loads, so a recycled row does not show an
        // earlier image.
        messageList.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                ChatAdapter2.ChatItemHolder holder = (ChatAdapter2.ChatItemHolder) view.getTag();
                if (holder != null && holder.imageView != null)
                    com.bumptech.glide.Glide.with(AppEnvironment.getAppContext()).clear(holder.imageView);
            }
        });
        // On Android before 4.4 a footer must be added before setAdapter, which follows below.
        messageList.addFooterView(listFooterView);
        highlightView.setVisibility(View.GONE);

        messageList.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int firstPosition = messageList.getFirstVisiblePosition();
                int lastPosition = messageList.getLastVisiblePosition();

                // Dragging closes the keyboard, extras and emoji panels and shows the floating
                // date.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    hideKeyboard();
                    if(toggleButton!=null && toggleButton.isSelected())
                        toggleButton.performClick();

                    dateHeaderText.setVisibility(View.VISIBLE);

                    if (emojiToggleButton != null && emojiToggleButton.isChecked()) {
                        emojiToggleButton.performClick();
                    }
                } else if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // When the list settles with the first unread row in view, the unread banner
                    // goes away.
                    int position = messageAdapter.getUnreadPosition();

                    boolean hasUnseenMsg = messageList == null || position < firstPosition || position > lastPosition ? false : true;
                    if (progressContainer != null && hasUnseenMsg) {
                        progressContainer.setVisibility(View.GONE);
                    }

                    dateHeaderText.setVisibility(View.GONE);

                    // The footer's list position equals getItemCount(), so the last visible
                    // position reaching it means the end is in view: new messages count as seen
                    // and the banner hides.
                    if (lastPosition == getItemCount()) {
                        if ( presenter != null) {
                            presenter.setHasNewMessages(false);
                        }
                        setNewMessageBanner(false, 0);
                    }
                }

                // The floating date follows the row at the top of the list.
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
        // The presenter doubles as the adapter's callback, so it must implement
        // ChatAdapterCallback.
        messageAdapter = new ChatAdapter(AppEnvironment.getInstance().getContext(), (ChatAdapterCallback) presenter);
        messageAdapter.setItemListener(this);
        messageList.setAdapter(messageAdapter);
        messageList.setOnCreateContextMenuListener(contextMenuListener);

        inputContainer = (LinearLayout) view.findViewById(R.id.layout_chat_buttons);
        emojiPanel = (LinearLayout) view.findViewById(R.id.layout_emojicon);

        emojiToggleButton = (CheckableImageButton) inputView.findViewById(R.id.iv_emoji);
        // ConfigManager's switch is replaced by chatConfig when present.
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
        // The TypingState child, emoji fragment and input are set up before the voice button,
        // whose setup reads the input bar and text box.
        setupChatButtons(savedInstanceState);
        setupEmojiconFragment(savedInstanceState);
        setupInput(inputView, savedInstanceState);
        // No recording state carries over into a new view.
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
        chatRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ChatFragment.this.onRefresh();
            }
        });
        // Sending and actions both default to allowed when there is no current user.
        boolean sendEnabled = true;
        chatRefreshLayout.setColorSchemeColors(ThemeManager.getInstance().getPrimaryColor());

        attachButton = (BrandingImageButton) inputView.findViewById(R.id.btn_send);
        attachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(false);
            }
        });

        // Without voice no record button takes the send button's place, so it is shown whenever
        // the user may send, and the input bar loses the margin kept for the record button.
        if (!canSendVoice()) {
            boolean enableAttachment = true;
            if (CoreSession.getInstance().getCurrentUser() != null) {
                enableAttachment = CoreSession.getInstance().getCurrentUser().canSendMessage();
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
        // The draft is restored only on a fresh view, not after a state restore.
        if (savedInstanceState == null) {
            restoreDraft();
        }

        progressContainer = (LinearLayout) view.findViewById(R.id.unread_badge_layout);
        ((GradientDrawable) progressContainer.getBackground())
                .setColor(ConfigManager.getInstance().getBoolean(R.bool.enable_chat_bubble_branding)
                ? ThemeManager.getInstance().getPrimaryColor() : AppEnvironment.getColor(R.color.def_primary_color));
        unreadBadgeText = (TextView) view.findViewById(R.id.unread_badge);
        // With the first unread row loaded, the list jumps to it 50 px below the top. Otherwise
        // the missing rows are loaded: 50 unread with 20 messages and one header loaded gives 50 -
        // 21 = 29 more. With nothing left to load, the first row after the headers is selected.
        progressContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageAdapter != null) {
                    final int position = messageAdapter.getUnreadPosition();
                    if (position != -1) {
                        messageList.post(new Runnable() {
                            @Override
                            public void run() {
                                // The list's position counts its header rows (a live-support chat's).
                                messageList.setSelectionFromTop(position + messageList.getHeaderViewsCount(), 50);
                            }
                        });
                    } else {
                        // the first unread feed is not loaded yet, load back to it
                        isLoadingHistory = true;
                        int count = unreadCount2 - getItemCount();
                        if (presenter != null && count > 0) {
                            presenter.loadMoreFeeds(true, Integer.valueOf(count), false);
                        } else {
                            // all loaded and none read: the first row is the first unread
                            messageList.setSelection(messageList.getHeaderViewsCount());
                        }
                    }
                }
                // The banner hides after any tap.
                progressContainer.setVisibility(View.GONE);
            }
        });
        newMessageBadgeLayout = (LinearLayout) view.findViewById(R.id.new_message_badge_layout);
        ((GradientDrawable) newMessageBadgeLayout.getBackground())
                .setColor(ConfigManager.getInstance().getBoolean(R.bool.enable_chat_bubble_branding)
                ? ThemeManager.getInstance().getPrimaryColor() : AppEnvironment.getColor(R.color.def_primary_color));
        newMessageBadgeText = (TextView) view.findViewById(R.id.new_message_badge);
        // Drops any anchor and loads the newest feeds; setListItems then jumps to the end because
        // isJumpingToLatest is set.
        newMessageBadgeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isJumpingToLatest = true;
                if (presenter != null) {
                    presenter.loadFeedsFrom((String) null, (Long) null);
                    presenter.loadLatestFeeds();
                }
                setNewMessageBanner(false, 0);
            }
        });

        // Bottom padding of 48 px; the layout listener keeps it when it changes the sides.
        messageList.setPadding(0, 0, 0, 48);
        // Lists wider than 600 dp get 10 % of their width as padding on each side: at 1600 px wide
        // on a screen where 600 dp is 1200 px, each side gets 160 px. The redraw is posted so rows
        // are measured with the new padding.
        messageList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // wide lists get a side padding of 10% of their width
                int sidePadding = 0;
                int width = right - left;
                if (width > ToastUtils.dpToPx(getActivity(), 600f)) {
                    sidePadding = width * 10 / 100;
                }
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
            // what 1 carries a member list in obj and a mode in arg1: 2 (from scheduleFeedUpdate)
            // adds or refreshes members as typing, 1 (from onDocumentsUpdated and onTypingStopped)
            // only drops them. what 2 hides the line and empties the map.
            @Override
            public void handleMessage(Message message) {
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
                    // A typing notice can carry its own timestamp; otherwise the entry is stamped
                    // now.
                    if (data != null && data.containsKey("chat_feed_timestamp")) {
                        currentTimeMillis = data.getLong("chat_feed_timestamp", System.currentTimeMillis());
                    }
                    boolean isTyping = message.arg1 == 2;
                    for (BinderMember member : members) {
                        // The current user is skipped.
                        if (member != null && !member.isMyself()) {
                            synchronized (ChatFragment.this) {
                                if (isTyping) {
                                    // A fresh typing notice cancels a queued hide.
                                    removeMessages(2);
                                }
                                // drop the member's old entry, or else one entry older than 7 seconds
                                for (BinderMember typingMember : readReceipts.keySet()) {
                                    if (member.equals(typingMember)
                                            || System.currentTimeMillis() - readReceipts.get(typingMember) > 7000L) {
                                        readReceipts.remove(typingMember);
                                        // Breaking right after the remove keeps the keySet
                                        // iteration from throwing ConcurrentModificationException;
                                        // at most one entry goes per member per message, so stale
                                        // entries age out gradually.
                                        break;
                                    }
                                }
                                if (isTyping) {
                                    readReceipts.put(member, currentTimeMillis);
                                }
                            }
                        }
                    }
                    // Names come from the first two keys in HashMap order, whatever the total.
                    String names = "";
                    int size = readReceipts.keySet().size();
                    Object[] memberArray = readReceipts.keySet().toArray();
                    if (size == 1) {
                        String name = NameUtils.getDisplayName((BinderMember) memberArray[0]);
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
                            String name = NameUtils.getDisplayName(typingMember);
                            if (!TextUtils.isEmpty(name)) {
                                names = names + name;
                            }
                        }
                    }
                    // Nobody left typing, or no displayable names: the line is hidden through what
                    // 2.
                    if (size == 0 || TextUtils.isEmpty(names)) {
                        removeMessages(2);
                        sendEmptyMessage(2);
                        return;
                    }
                    // One member uses is_typing, two are_typing, three or more
                    // and_others_are_typing, still with only two names filled in.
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
                    // The line hides itself 7 s after the last typing notice unless another
                    // arrives.
                    if (isTyping) {
                        sendEmptyMessageDelayed(2, 7000L);
                    }
                }
                // Each branch falls through to the base handler.
                super.handleMessage(message);
            }
        };

        // headerView, docNotificationView and emptyView are the same views as the three holders;
        // the hide and update methods use the first names.
        headerView = pendingInvitesHolder = view.findViewById(R.id.pending_invites_holder);
        pendingInvitesHolder.setOnClickListener(this);
        docNotificationView = pendingDocumentsHolder = view.findViewById(R.id.pending_documents_holder);
        pendingDocumentsHolder.setOnClickListener(this);
        emptyView = transactionHolder = view.findViewById(R.id.transaction_holder);
        transactionHolder.setOnClickListener(this);
        pendingInvitesText = (FlexibleRichTextView) view.findViewById(R.id.tv_pending_invites);
        // Tapping the rich text opens the same screen as tapping its holder; the other callbacks
        // are left empty.
        pendingInvitesText.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public void onClick(View v) {
                openPendingInvites();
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
                openPendingDocuments();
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
                openTransactions();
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
        // Without the config switch the close button is INVISIBLE, not GONE, so the banner keeps
        // its layout.
        closeInvitesButton = (ImageView) view.findViewById(R.id.btn_close_notification);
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
        // The recording hides the hold info; the classic bar swaps its text box for the
        // hold-to-talk button; the edit bar is the layout of the editing ("recording") mode.
        titleView = voiceHoldInfoText;
        // In the classic layout the hold-to-talk button takes the voice-button role, and the input
        // row takes the bottom-bar role.
        voiceButton = holdTalkButton;
        bottomBar = inputLayout;
        recordingLayout = editChatView;
        holdTalkPopup = LoadingView.create(getActivity());
        if (holdTalkButton != null) {
            // Press starts a recording once permission is held; release or cancel restores the
            // button and ends the recording. The listener returns false so the button still gets
            // its own touch handling.
            holdTalkButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN && !isRecording) {
                        if (!requestRecordPermission()) {
                            return false;
                        }
                        holdTalkPopup.show();
                        holdTalkButton.setText(R.string.Slide_up_to_cancel);
                        holdTalkButton.setBackgroundResource(R.drawable.chat_action_holdtotalk_highlighted);
                        holdTalkButton.setTextColor(getResources()
                                .getColor(R.color.chat_hold_to_talk_press_text_color));
                        isRecording = true;
                        preStartRecording();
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
                                discardRecording();
                            } else {
                                stopRecording();
                            }
                        }
                    }
                    return false;
                }
            });
        }

        // Sending and actions are allowed unless the current user says otherwise; the record
        // button gets the disabled tint when either is denied.
        boolean actionEnabled;
        if (CoreSession.getInstance().getCurrentUser() != null) {
            sendEnabled = CoreSession.getInstance().getCurrentUser().canSendMessage();
            actionEnabled = CoreSession.getInstance().getCurrentUser().canUseActions();
        } else {
            actionEnabled = true;
        }
        attachButton.setEnabled(sendEnabled);
        actionButton.setEnabled(actionEnabled);
        if (!sendEnabled || !actionEnabled) {
            actionButton.setColorFilter(ThemeManager.getInstance().getDisabledColor());
        }

        pendingViewModelHolder = view.findViewById(R.id.layout_pending_client);
        // One MentionHelper serves both names; it is bound to the pending model and holder only
        // when there is a presenter.
        mentionHelper = headerHelper = new MentionHelper();
        acdStatusLayout = view.findViewById(R.id.acd_status_layout);
        acdStatusPresenter = new AcdStatusPresenter();
        acdStatusPresenter.init(getActivity(), acdStatusLayout, this);
        if (presenter != null) {
            headerHelper.init(getActivity(), pendingViewModel, pendingViewModelHolder, presenter.getUserBinder(), this);
            presenter.attachView(this);
        }
    }

    @Subscribe
    public void processEvents(ChatEvent event) {
        setupChat(event.getChat());
    }
    private static int pageSize = 20;
    private LinearLayout extraLayout;
    private View bottomBar;
    private View extraView;
    private View recordingLayout;
    private Button voiceButton;
    private View emptyStateView;
    private boolean emptyHeaderAdded = false;
    /**
     * When typing status was last sent; 0 lets the next keystroke send one at once.
     */
    private long lastSyncTime = 0L;
    private BinderMember currentMember = null;
    private String draftText = null;

    /**
     * Despite its name, true while voice mode is on: setTextOrVoiceMode sets it for voice and
     * clears it for text, and the classic click toggles on it.
     */
    private boolean isKeyboardShown = false;

    /**
     * Which page screen openAttachmentPage opens: plain, comment, annotate, recording or edit.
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
        // Anything another app shared into this chat is sent once rows arrive.
        sendPendingShare();
        chatRefreshLayout.setRefreshing(false);
        // A reload keeps the user's place: the message atop the list stays there, whatever rows come.
        int top = messageList.getFirstVisiblePosition() - messageList.getHeaderViewsCount();
        // The top row's view supplies the pixel offset to restore.
        View topRow = messageList.getChildAt(0);
        // Only a real message row can be kept; headers, the footer or an empty list give null.
        ChatFeed kept = messageAdapter != null && topRow != null && top >= 0 && top < messageAdapter.getCount()
                ? (ChatFeed) messageAdapter.getItem(top) : null;
        if (messageAdapter != null) {
            UserBinder binder = getBinderVO();
            if (binder != null) {
                messageAdapter.setItems(items, readTime2);
            }
            messageAdapter.notifyDataSetChanged();
        }

        // The unread banner is rechecked a second later, once the list has laid out.
        messageList.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateUnreadIndicator();
            }
        }, 1000L);

        // The new-messages banner's jump and a chat opened on no message go to the list's end, its
        // footer included, where new rows follow. Else a focused item takes priority over history.
        // isLoadingHistory is cleared only after loadPendingHistory runs, so while focusedItem is
        // non-null the history load waits for a later call.
        if (isJumpingToLatest || isFirstLoad) {
            isJumpingToLatest = false;
            isFirstLoad = false;
            // Posted so the jump runs after the list has laid out the new data.
            messageList.post(new Runnable() {
                // Selecting the last list position lands on the footer, so the newest message ends
                // up at the bottom of the screen.
                @Override
                public void run() {
                    messageList.setSelection(messageList.getCount() - 1);
                }
            });
        } else if (focusedItem != null) {
            scrollToFeed(focusedItem, false);
        } else if (isLoadingHistory) {
            loadPendingHistory();
            isLoadingHistory = false;
        } else if (kept != null) {
            int keptAt = messageAdapter.getPositionById(kept.getMessage().getId());
            if (keptAt != -1) {
                // The kept message's new position plus the header rows, at the same pixel offset:
                // a row 30 px above the top edge stays 30 px above it.
                messageList.setSelectionFromTop(keptAt + messageList.getHeaderViewsCount(), topRow.getTop());
            }
        }

        // A binder named in EXTRA_OPEN_IN_BINDER is opened only after the list has been filled.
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
     * A one-time bubble pointing at the add button; dismissing it sets the "sharing_content_tips"
     * preference false, so setupAddButton shows it no more. Any failure while showing it is only
     * logged.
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
                    PrefUtils.put(AppEnvironment.getContext(), "sharing_content_tips", Boolean.valueOf(false));
                }
            });
            popupWindow.showArrowTo(view, new RelativePos(2, 1), -ToastUtils.dpToPx(AppEnvironment.getContext(), 15.0F),
                    -ToastUtils.dpToPx(AppEnvironment.getContext(), 30.0F));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * true forces the input visible; false derives it from the conversation state, where chat
     * disabled hides the text box and bars and voice disabled hides the record button. A missing
     * state counts as enabled; without a presenter, false changes nothing.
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
            if (CoreManager.getInstance().getConversationState() != null) {
                isActive = CoreManager.getInstance().getConversationState().isChatEnabled();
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
            if (CoreManager.getInstance().getConversationState() != null) {
                isPrivileged = CoreManager.getInstance().getConversationState().isVoiceEnabled();
            }
            if (actionButton != null) {
                actionButton.setVisibility(isPrivileged ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * true switches to voice mode and false back to text. In the default layout voice mode hides
     * the input bar behind the record button; in other layouts the bottom bar swaps with the
     * hold-to-talk button. Voice mode is refused while a meeting holds the audio device.
     */
    private void setTextOrVoiceMode(boolean isClicked) {
        Log.d("chat_fragment", "onTextOrVoiceButtonClicked isClicked = " + isClicked);
        if (actionButton == null) {
            return;
        }

        if (!isClicked) {
            isKeyboardShown = false;
            if (isDefaultInputLayout()) {
                inputBar.setVisibility(View.VISIBLE);
                // Leaving voice mode cancels the queued 3 s revert.
                recordHandler.removeMessages(3);
                updateRecordButton(101);
            } else {
                bottomBar.setVisibility(View.VISIBLE);
                voiceButton.setVisibility(View.INVISIBLE);
                actionButton.setImageResource(R.drawable.chat_action_record);
            }
        } else {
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
                // A mode switch caused by a single tap reverts by itself after 3 s through message
                // 3.
                if (isBlocked) {
                    recordHandler.sendEmptyMessageDelayed(3, 3000L);
                }
            } else {
                bottomBar.setVisibility(View.INVISIBLE);
                voiceButton.setVisibility(View.VISIBLE);
                actionButton.setImageResource(R.drawable.keyboard_emoji);
            }

            if (titleView != null) {
                titleView.setVisibility(isBlocked ? View.GONE : View.VISIBLE);
            }
            // The emoji panel closes in voice mode.
            if (emojiPanel != null && emojiToggleButton != null && emojiToggleButton.isChecked()) {
                emojiToggleButton.performClick();
            }
        }
    }

    /**
     * Sends the input text after the chat controller's filter. With isComment, currentMessage must
     * be set. Afterwards the input empties, the mode returns to plain and the typing throttle
     * restarts.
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
            content = chatController.getChatMessageFilter().filter(content);
        }

        if (presenter != null) {
            // A reply (pendingText null) goes out as a new message under currentMessage; otherwise
            // the feed type picks meet comment (260), related comment (605) or plain comment.
            if (isComment) {
                int type = currentMessage.getFeedType();
                if (pendingText == null) {
                    // Reply gave no text to edit (pendingText): a new message under the feed.
                    ((ChatPresenter) presenter).replyTo(currentMessage, content, MentionUtils.parseMentions(content, feedAdapter.getMentionedUsers()));
                } else if (type == 260) {
                    ((ChatPresenter) presenter).addMeetComment(currentMessage, content, MentionUtils.parseMentions(content, feedAdapter.getMentionedUsers()));
                } else if (type == 605) {
                    ((ChatPresenter) presenter).addRelatedComment(currentMessage, content, MentionUtils.parseMentions(content, feedAdapter.getMentionedUsers()));
                } else {
                    ((ChatPresenter) presenter).addComment(currentMessage, content, MentionUtils.parseMentions(content, feedAdapter.getMentionedUsers()));
                }
            } else {
                // Mode 0 sends through sendText; silent (1) and plain (2) make the same
                // sendMessage call here.
                if (chatOption != 0) {
                    if (chatOption == 1 || chatOption == 2) {
                        ((ChatPresenter) presenter).sendMessage(content, null, 0L, null, MentionUtils.parseMentions(content, feedAdapter.getMentionedUsers()));
                    }
                } else {
                    ((ChatPresenter) presenter).sendText(content, MentionUtils.parseMentions(content, feedAdapter.getMentionedUsers()));
                }

                notifyPresenterTyping(false);
            }
        }

        if (messageInput != null) {
            messageInput.setText("");
        }
        chatOption = 2;
        updateInputHint();

        // Zero lets the next keystroke send typing status at once.
        lastSyncTime = 0L;
    }

    /**
     * Despite its name, shows or hides the edit bar, since recordingLayout is editChatView.
     * Showing it hides the send, add and record buttons and the header; hiding it restores them
     * and gives the input bar a 44 dp margin on the record button's side: right in the default
     * layout, left in the others.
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
            toggleButton.setVisibility(canAddFile() ? View.VISIBLE : View.INVISIBLE);
            if (headerContainer != null) {
                headerContainer.setVisibility(View.VISIBLE);
            }
            actionButton.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputBar.getLayoutParams();
            if (getInputLayout() == ChatConfig.InputLayout.STYLE_DEFAULT) {
                params.setMargins(0, 0, ToastUtils.dpToPx(getActivity(), 44.0F), 0);
            } else {
                params.setMargins(ToastUtils.dpToPx(getActivity(), 44.0F), 0, 0, 0);
            }
            inputBar.setLayoutParams(params);
        }
    }

    private void notifyPresenterTyping(boolean isTyping) {
        if (presenter != null) {
            ((ChatPresenter) presenter).setTyping(isTyping);
        }
    }

    /**
     * true hides the hold hint and shows the recording panel; false does the reverse.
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
     * Plays the first ready attachment of a feed of type 200: file types 30 and 70 go to the video
     * player, 40 to the audio player, others do nothing. An existing local copy is preferred over
     * the download URL.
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
        if (TextUtils.isEmpty(path)) {
            path = attachment.getDownloadUrl();
            data = Uri.parse(path);
        } else {
            File file = new File(path);
            if (file.exists()) {
                data = FileUriUtils.getUriForFile(AppEnvironment.getContext(), file);
            } else {
                path = attachment.getDownloadUrl();
                data = TextUtils.isEmpty(path) ? null : Uri.parse(path);
            }
        }

        if (TextUtils.isEmpty(path)) {
            return;
        }

        // Any running flow is ended before playback starts.
        finishRecordingFlow();

        int fileType = attachment.getFileType();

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
        String template = index > 0 ? " %s " : "%s ";
        editable.insert(index, String.format(template, text));
        if (!TextUtils.isEmpty(editable)) {
            Selection.setSelection(editable, editable.length());
        }

        messageInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                messageInput.requestFocus();
                MimeTypes.showSoftInput(messageInput.getContext(), messageInput);
            }
        }, 200L);
    }

    /**
     * Switches the fragment to another binder. The old presenter is released, the "UserBinderVO"
     * argument is rewritten so getBinderId and getBinderVO see the new binder, and a new
     * presenter, controller, config and pending model are set up before the presenter attaches.
     */
    private void setupChat(UserBinder binder) {
        if (presenter != null) {
            ((ChatPresenter) presenter).release();
            presenter.cleanup();
            presenter = null;
        }

        if (getArguments() != null) {
            getArguments().putParcelable("UserBinderVO", Parcels.wrap(BinderVoMapper.fromUserBinder(binder)));
        }
        presenter = new ChatPresenterImpl();
        ((ChatPresenter) presenter).initialize(binder);

        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binder.getObjectId(), "ChatController");
        if (chatController != null) {
            chatConfig = chatController.getChatConfig();
        }

        PendingViewModelFactory factory = new PendingViewModelFactory(ChatClientPendingViewModel.createCache(binder.getBinderId()));
        // The ViewModel is scoped to the activity and keyed by binder id, so each binder gets its
        // own model built by this factory with its per-binder cache.
        pendingViewModel = ViewModelProviders.of(getActivity(), factory).get(binder.getBinderId(), ChatClientPendingViewModel.class);
        // The new model reloads pending clients for this binder.
        pendingViewModel.refresh();
        if (headerHelper != null) {
            headerHelper.init(getActivity(), pendingViewModel, pendingViewModelHolder, binder, this);
        }

        ((ChatPresenter) presenter).attachView(this);
    }

    /**
     * The deletion runs only on confirmation, when onClickPositive reads the ids back under the
     * tag passed to showDialog. This dialog reuses delete_chat_message_dlg, so confirming calls
     * deleteFeed.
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
     * The feed is wrapped whole; onClickPositive deletes it as a page comment. The negative button
     * has no listener.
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
     * Confirming deletes a signature file through deleteSignFile.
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
     * Flips the current state, whatever label the menu showed.
     */
    private void toggleFavorite(ChatMessage messageItem) {
        if (presenter != null) {
            ((ChatPresenter) presenter).setFavorite(messageItem, !messageItem.isFavorite());
        }
    }

    @Override
    public void resetToggleButton() {
        toggleButton.setSelected(false);
        toggleExtrasPanel();
    }

    @Override
    public void updateTransactionCount(int count) {
        if (emptyView != null) {
            emptyView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }

        if (transactionText != null && count > 0) {
            String transactionString;
            if (count == 1) {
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

        scrollToFeed(focusedItem, false);
    }

    @Override
    public void refreshAdapter() {
        if (messageAdapter != null) {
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

    /**
     * Any open editor is removed first so only one exists; the new one gets the presenter and this
     * fragment as target, and Back pops it.
     */
    public void showDescriptionEditor(String text) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("descriptionEditor");
        if (null != prev) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack((String) null);
        DescriptionEditor editor = DescriptionEditor.newInstance(text);
        editor.setPresenter(presenter);
        editor.setTargetFragment(this, 0);
        editor.show(fragmentTransaction, "descriptionEditor");
    }

    @Override
    public void setEmptyHeaderVisible(boolean visible) {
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

        if (visible) {
            if (headerHelper != null) {
                headerHelper.refresh();
            }
        } else {
            pendingViewModel.getPendingCount().setValue(Integer.valueOf(0));
        }
    }

    @Override
    public void openEmailChat(String binderId) {
        Bundle arguments = new Bundle();
        arguments.putString("email", binderId);
        ToastUtils.startFragment(getActivity(), ActivityRouter.getActivityClass(ActivityRouter.FRAGMENT_HOST),
                com.belrazo.mepsdk.chat.ConversationEmailFragment.class.getName(), arguments, null);
    }

    @Override
    public void showEmojiKeyboard(View view) {
        if (messageInput != null) {
            EmojiKeyboard.backspace(messageInput);
        }
    }

    /**
     * After playback ends: if the adapter holds a feed matching the played one with the same
     * thread id, it opens in the flow controller; otherwise, unless recording,
     * MimeTypes.update(false) is applied.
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
     * Type 200 counts when any attachment is available; type 260 when the meet has a recording of
     * non-zero size; anything else is not downloadable.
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
     * A parent UserBinder goes to the edit-meet listener when there is one; otherwise the message's
     * meet opens on the schedule screen.
     */
    public void openMeetEditor(ChatMessage messageItem) {
        if (messageItem == null) {
            return;
        }

        MessageParent parent = messageItem.getParent();
        BinderObject attachment = parent == null ? null : parent.getObject();
        if (attachment instanceof UserBinder) {
            UserBinder binder = (UserBinder) attachment;
            if (chatController != null && chatController.getEditMeetActionListener() != null) {
                chatController.getEditMeetActionListener().onAction(null, new MeetImpl(binder));
                return;
            }
        }
        Binder3 meet = messageItem.getMeet();
        if (meet != null) {
            Bundle args = new Bundle();
            args.putString("binder_id", meet.getId());
            ToastUtils.startFragment(getActivity(), ActivityRouter.getActivityClass(ActivityRouter.FRAGMENT_HOST),
                    ScheduleMeetFragment.class.getName(), args, ScheduleMeetFragment.TAG);
        }
    }
    private ScrollTracker scrollTracker;
    /**
     * The delegate that receives to-dos, page changes and jump requests; set by
     * setAdapterListener.
     */
    private ChatOptions chatOptions;

    /**
     * Updates the progress bar of a visible row in place, without redrawing the list. A missing id
     * stays -1 and falls outside the visible range.
     */
    public void updateProgress(ChatMessage cxmsg) {
        ProgressBar progressBar = null;
        if (messageList != null && messageAdapter != null) {
            int position = messageAdapter.getPositionById(cxmsg.getId());
            if (position != -1) {
                position += messageList.getHeaderViewsCount();
            }
            if (position >= messageList.getFirstVisiblePosition() && position <= messageList.getLastVisiblePosition()) {
                ChatAdapter2.ChatItemHolder holder = (ChatAdapter2.ChatItemHolder) messageList.getChildAt(position - messageList.getFirstVisiblePosition()).getTag(R.id.tag_key_2);
                if (holder != null) {
                    progressBar = holder.progressBar;
                }
            }
        }
        if (progressBar != null) {
            ChatFeed feed = (ChatFeed) progressBar.getTag();
            // The bar's tag must hold this very message, so a row recycled for another message is
            // left alone.
            if (feed.getChatMessage() == cxmsg) {
                progressBar.setProgress((int) cxmsg.getTransferProgress());
            }
        }
    }

    /**
     * Moves both voice controls at once (duration 0). The button is kept on screen, between 0 and
     * the screen width minus its own width; the layout is not clamped.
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

        handleItemSelection(feed);
    }

    private void openFlow(ChatFeed feed) {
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
            // The pending item is matched by reference against the updated messages, then cleared.
            // The restart is posted to recordHandler and checks the flags again when it runs,
            // because they may have changed in the meantime.
            if (pendingItem != null && pendingItem.getChatMessage() == msg) {
                if (recordHandler != null) {
                    recordHandler.post(new Runnable() {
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

        // While an older page is shown rows are added; at the latest page they are merged.
        if (isReloaded) {
            if (presenter != null && !presenter.isShowingLatest()) {
                messageAdapter.addMessages(chatMessages);
            } else {
                messageAdapter.mergeMessages(chatMessages);
            }
            messageAdapter.notifyDataSetChanged();
        }

        List<BinderMember> senders = new ArrayList<BinderMember>();
        for (ChatMessage newChatMessage : chatMessages) {
            senders.add(newChatMessage.getSender());
        }
        if (!senders.isEmpty()) {
            // The typing update is skipped when the presenter skips permission checks.
            if (this.presenter == null || !this.presenter.isPermissionCheckSkipped()) {
                Message msg = uiHandler.obtainMessage(1, 1, 0, senders);
                msg.setData(new Bundle());
                uiHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Sends a local broadcast to open a member's profile; deleted members, the current user, a
     * disabled profile page or a presenter that intercepts it stop it.
     */
    private void openMemberProfile(ChatFeed feed) {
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

        Intent intent = new Intent(AppActions.OPEN_MEMBER_PROFILE);
        MemberVO memberVO = new MemberVO();
        memberVO.setMember(member);
        Parcelable parcelable = Parcels.wrap(memberVO);
        intent.putExtra("BinderMemberVO", parcelable);

        android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * The first ready file of a type-200 message, or null.
     */
    private Attachment findReadyItem(ChatMessage chatMessage) {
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
        if (messageInput != null)
            EmojiKeyboard.insertEmoji(messageInput, emojicon);
    }

    /**
     * The presenter keeps the item; the binder picker opens in single choice with action 115,
     * without the current binder.
     */
    public void forwardToBinder(Binder4 binder) {
        if (binder == null || presenter == null)
            return;

        presenter.setItemToForward(binder);

        Bundle bundle = new Bundle();
        bundle.putInt("page_choice_mode", 1);
        bundle.putBoolean("show_create_binder", ConfigManager.getInstance().getBoolean(R.bool.enable_create_binder));
        bundle.putBoolean("show_current_binder", false);
        bundle.putInt("action_id", 115);

        ToastUtils.startFragment(getActivity(), ActivityRouter.getActivityClass(ActivityRouter.FRAGMENT_HOST), SelectBinderFragment.class.getName(), bundle, "forward_binder_fragment");
    }

    /**
     * Adds the emoji keyboard on a fresh start; after a restore the restored child is looked up
     * instead of adding a second one.
     */
    private void setupEmojiconFragment(Bundle savedInstanceState) {
        if (savedInstanceState == null && emojiFragment == null) {
            emojiFragment = EmojiKeyboard.newInstance();
            FragmentUtils.addFragment(getChildFragmentManager(), emojiFragment, null, R.id.layout_emojicon);
        } else {
            emojiFragment = (EmojiKeyboard) FragmentUtils.findFragment(getChildFragmentManager(), R.id.layout_emojicon);
        }
    }

    private void dispatchEntity(BinderItem2 item) {
        if (presenter == null)
            return;
        presenter.openItem(item, null);
    }

    public void setAdapterListener(ChatOptions listener) {
        Log.i("chat_fragment", "setDelegate delegate={}", listener);
        this.chatOptions = listener;
        if (listener instanceof ConversationController) {
            conversationController = (ConversationController) listener;
        }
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

    /**
     * Statuses 200, 201 and 606 count as OK.
     */
    private boolean isStatusOk(ChatFeed feed) {
        int status = feed.getStatus();
        return status == 200 ||
            status == 201 ||
            status == 606;
    }

    @Override
    public void onMessagesLoaded(List<ChatMessage> chatMessages, boolean isReloaded, boolean loadPrevious) {
        if (chatMessages == null || chatMessages.isEmpty()) {
            chatRefreshLayout.setRefreshing(false);
            return;
        }
        if (messageAdapter != null) {
            if (isReloaded) {
                final int oldCount = messageList.getCount();
                messageAdapter.prependMessages(chatMessages);
                messageAdapter.notifyDataSetChanged();
                chatRefreshLayout.setRefreshing(false);
                // check whether need to scroll to position of last read item.
                if (isFirstLoad) {
                    isFirstLoad = false;
                    final int position = messageAdapter.getLastReadPosition();
                    if (position != -1) {
                        messageList.post(new Runnable() {
                            @Override
                            public void run() {
                                messageList.setSelectionFromTop(position + messageList.getHeaderViewsCount(), 50);
                            }
                        });
                    }
                } else if (!loadPrevious) {
                    // Loaded back to the first unread (the unread banner): that row shows once the
                    // list has laid out the new rows; without a read row loaded, the first row loaded is it.
                    final int unread = Math.max(messageAdapter.getUnreadPosition(), 0) + messageList.getHeaderViewsCount();
                    messageList.post(new Runnable() {
                        @Override
                        public void run() {
                            messageList.setSelectionFromTop(unread, 50);
                        }
                    });
                } else {
                    // Prepending n rows moves the old first row down by n: with 21 rows before and
                    // 20 added, 41 - 21 = 20 is where the old first row now sits.
                    messageList.setSelection(messageList.getCount() - oldCount);
                }
            } else {
                // Appending on API 19 and up scrolls the list by -1 px first.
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
        if (presenter != null) {
            if (!presenter.handleShareError(status, reason)) {
                ToastUtils.showToast(AppEnvironment.getAppContext(), R.string.Pages_are_not_ready_for_sharing_Please_try_again);
            }
        }
    }

    private void forwardToDelegate(Object object) {
        if (chatOptions != null) {
            chatOptions.onTodoSelected((ToDo) object, true);

        }
    }

    /**
     * Binds the record button. Non-default layouts get a click that toggles voice mode and stop
     * here; the default layout gets the slide-to-cancel view, the gesture detector and the
     * floating arrowView.
     */
    private void setupVoiceButton(View mentionTextView, boolean restoreInstance) {
        actionButton = (ImageButton) mentionTextView.findViewById(R.id.iv_voice);
        if(!canSendVoice()) {
            actionButton.setVisibility(View.GONE);
        }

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
            // During a locked recording, dragging on the slide-to-cancel view moves the record
            // layout with the finger. Passing a third of the screen width cancels: leftward in the
            // default layout, rightward in classic. On a 1080 px screen that is 360 px.
            slideToCancelView.setOnTouchListener(new View.OnTouchListener() {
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
                        if (isRecording && isPendingSend) {
                            final float deltaX = lastX - event.getRawX();
                            moveRecordLayout(deltaX);
                            lastX = event.getRawX();
                            //Cancel recording
                            boolean tmpFlag;
                            boolean isCanceled = (event.getRawX() - startX)
                                    < -(ToastUtils.getScreenSize(getActivity()).width / 3.0F);
                            if (getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                                tmpFlag = (event.getRawX() - startX)
                                        > ToastUtils.getScreenSize(getActivity()).width / 3.0F;
                                isCanceled = tmpFlag;
                            }
                            if (isCanceled) {
                                discardRecording();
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
                    return true;
                }
            });
        }

        // Touches on the record button feed one gesture detector, so long press, double tap and
        // single tap are told apart.
        final ImageButton textOrVoiceButton = this.actionButton;
        if (textOrVoiceButton != null) {
            final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getActivity(), new GestureDetector.OnGestureListener() {
                @Override
                public void onLongPress(MotionEvent e) {
                    //Start Recording.
                    if (isPendingSend) {
                        return;
                    }
                    if (!requestRecordPermission()) {
                        return;
                    }

                    // A queued revert from an earlier tap is cancelled, and the flags mark this
                    // recording as held.
                    recordHandler.removeMessages(3);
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
                    // A double tap toggles a locked recording: a running recording is stopped and
                    // sent, otherwise one starts with isPendingSend set, so the release timeout
                    // leaves it running.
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

                    recordHandler.removeMessages(3);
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
                    // The first confirmed single tap blocks further taps. During a locked
                    // recording it stops and sends it; otherwise it switches to voice mode, which
                    // reverts by itself after 3 s because isBlocked is now set.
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
            // Here startX follows the last move point while lastX keeps the press point, the
            // reverse of the slide-to-cancel listener. The start positions for resetScaleAndHide
            // are taken on the first touch.
            textOrVoiceButton.setOnTouchListener(new View.OnTouchListener() {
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
                    if (action == MotionEvent.ACTION_DOWN && !isRecording) {
                        startX = event.getRawX();
                        if (lastX == 0.0f) {
                            lastX = startX;
                        }
                        if (presenter != null) {
                            presenter.setVoiceButtonPressed(true);
                        }
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        // While a held recording runs, the controls follow the finger; passing a
                        // third of the screen width from the press point cancels it.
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
                        // Releasing a hold-to-record gesture does not stop anything here. Message
                        // 4 is posted to recordHandler 300 ms later and handled there.
                        if (hasPendingAttachment) {
                            recordHandler.sendEmptyMessageDelayed(4, 300);
                            if (lastX != 0.0f) {
                                lastX = 0.0f;
                                resetScaleAndHide();
                            }
                        }
                        // Without a recording the presenter is told the button was released.
                        if (!isRecording && presenter != null) {
                            presenter.setVoiceButtonPressed(false);
                        }
                        arrowView.setVisibility(View.GONE);

                    }
                    // The detector sees every event after the handling above; the listener
                    // consumes the touch.
                    gestureDetector.onTouchEvent(event);

                    return true;
                }
            });
        } else {
            Log.d("chat_fragment", "setTextOrVoiceButtonClick(), textOrVoiceButton is null.");
        }
        // The floating indicator, 88 dp square, is added to the activity's decor view and tinted
        // with the theme's colors; it stays hidden until a held recording.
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

    /**
     * Opens the folder picker for moving a file within this binder; the picked folder and the file
     * come back through onActivityResult under REQUEST_MOVE_TO.
     */
    private void openMoveFolderPicker(BinderItem2 item) {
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
        // The picker lists the folders of "binder_id"; its answer comes back to onActivityResult.
        data.putString("binder_id", binderId);
        ToastUtils.startFragmentForResult(getActivity(), this, REQUEST_MOVE_TO,
                ActivityRouter.getActivityClass(ActivityRouter.FRAGMENT_HOST),
                SelectFolderFragment.class.getName(), data, SelectFolderFragment.FRAGMENT_TAG);
    }

    private static final String TAG_CANCEL_UPLOADING_DLG = "cancel_uploading_dlg";

    private static final int REQUEST_COPY_TO = 124;

    private static final int REQUEST_COPY_TEXT_TO = 114;

    private static final int REQUEST_MOVE_TO = 126;

    /**
     * At most one typing status per 4 s: keystrokes 0 s, 1 s and 5 s after a send go out at 0 s
     * and 5 s.
     */
    private final static long TYPING_TIME_GAP = 4 * 1000;
    /**
     * Set when an "@" first appears so onMentionTriggered fires once; cleared when the input is
     * emptied.
     */
    private boolean isEditing = false;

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

    @Override
    public void onFeedsChanged(List<ChatMessage> feeds) {
        if (messageAdapter == null) {
            return;
        }

        boolean addFeed = false;
        for (ChatMessage feed : feeds) {
            // Dismiss the cancel-upload dialog of a feed that is being updated
            if (commonHelper != null && commonHelper.isAdded()) {
                Bundle args = commonHelper.getArguments();
                String boardId = args.getString("objectId");
                String feedId = args.getString("itemId");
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
     * 101 and 102 show the plain record icon tinted primary or disabled; 103 (held) adds a themed
     * circle and the accent tint; 104 (locked) shows the stop icon untinted. Other values change
     * nothing.
     */
    private void updateRecordButton(int state) {
        if (actionButton == null) {
            return;
        }

        switch (state) {
            case 101:
            case 102:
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
                Drawable drawable = getResources().getDrawable(R.drawable.blue_circle_bg);
                drawable.setColorFilter(ThemeManager.getInstance().getPrimaryColorFilter());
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
     * A to-do on a feed: Done stays disabled until the text holds a non-blank character, then adds
     * the to-do with the text formatted for the sender.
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
                MimeTypes.hideKeyboard(getActivity(), editText);
                final String todoTitle = editText.getText().toString();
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
                MimeTypes.hideKeyboard(getActivity(), editText);
            }
        });

        Dialog dialog = builder.create();
        // make sure keyboard popup automatically
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();

        final Button okButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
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
     * The tag decides what confirming does: delete_todo_dlg deletes the feed, delete_pure_todo_dlg
     * the to-do itself.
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

        builder.setExtras(args);
        super.showDialog(builder.build(), tag);
    }

    /**
     * The dialog is kept in commonHelper so onFeedsChanged can dismiss it.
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
        builder.setExtras(args);

        commonHelper = builder.build();
        super.showDialog(commonHelper, TAG_CANCEL_UPLOADING_DLG);
    }

    /**
     * Confirming under dial_missed_call_dlg starts a call to the member after the permission
     * check; deleted members get no dialog.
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
        String message = AppEnvironment.formatString(R.string.You_are_about_to_call_back, new Object[]{NameUtils.getDisplayName(member)});
        builder.setTitle(title);
        builder.setMessage(message);

        Bundle args = new Bundle();
        args.putString("objectId", member.getObjectId());
        args.putString("itemId", member.getId());
        builder.setExtras(args);

        builder.setPositiveButton(R.string.Call, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.build(), "dial_missed_call_dlg");
    }

    /**
     * Opens the first page that is a visible Attachment or any BinderItem2; hidden attachments are
     * skipped.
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
                    openAttachmentPage(item, showingMode, attachment);
                    return;
                }
            } else if (page instanceof BinderItem2) {
                openAttachmentPage(item, showingMode, (BinderItem2) page);
                break;
            }
        }
    }

    /**
     * Negative positions are ignored. The listener runs on the next layout, which the redraw
     * triggers.
     */
    private void scrollToPosition(int position) {
        if (position < 0) {
            return;
        }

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

        for (ChatMessage feed : feeds) {
            if (flowController != null && flowController.matchesItem(feed)) {
                finishRecordingFlow();
            }
            messageAdapter.removeFeed(feed);
        }

        messageAdapter.notifyDataSetChanged();
    }

    /**
     * On restore, any restored TypingState child is removed and replaced with a new instance bound
     * to the current parent fragment. Otherwise a new one is added only if the field is unset. If
     * the field is already set, the existing child is looked up and its host reattached, which can
     * leave the field null if no child is found. The host is the parent fragment or, without one,
     * the chat options the hosting activity handed in; it must implement TypingState.Host, or the
     * cast throws.
     */
    private void setupChatButtons(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            bottomSheetListener = (TypingState) FragmentUtils.findFragment(getChildFragmentManager(), R.id.layout_chat_buttons);
            if (bottomSheetListener != null) {
                FragmentUtils.removeFragment(getChildFragmentManager(), R.id.layout_chat_buttons);
            }

            bottomSheetListener = TypingState.newInstance(chatButtonsHost(), getBinderId(), false);
            // Marks the child as opened from the chat.
            Bundle args = bottomSheetListener.getArguments();
            args.putString("REQUEST_FROM", "CHAT");
            FragmentUtils.addFragment(getChildFragmentManager(), bottomSheetListener, null, R.id.layout_chat_buttons);

        } else {
            if (bottomSheetListener == null) {
                bottomSheetListener = TypingState.newInstance(chatButtonsHost(), getBinderId(), false);
                Bundle args = bottomSheetListener.getArguments();
                args.putString("REQUEST_FROM", "CHAT");
                FragmentUtils.addFragment(getChildFragmentManager(), bottomSheetListener, null, R.id.layout_chat_buttons);
            } else {
                bottomSheetListener = (TypingState) FragmentUtils.findFragment(getChildFragmentManager(), R.id.layout_chat_buttons);
                if (bottomSheetListener != null) {
                    bottomSheetListener.setHost(chatButtonsHost());
                }
            }
        }
    }

    private TypingState.Host chatButtonsHost() {
        return (TypingState.Host) (getParentFragment() != null ? getParentFragment() : chatOptions);
    }

    /**
     * Mention suggestions are attached only while the presenter is not suspended.
     */
    private void setupInput(View v, Bundle savedInstanceState) {
        inputLayout = (LinearLayout) v.findViewById(R.id.layout_et_input);
        messageInput = (EmojiconAutoMentionedTextView) v.findViewById(R.id.et_input);

        if (!presenter.isSuspended()) {
            messageInput.setAdapter(feedAdapter);
        }

        // Text after an "@" filters the suggestions.
        messageInput.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onAutoMentioned(CharSequence s) {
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
                    final boolean featureEnabled = Core.getInstance().getSession() == null || Core.getInstance().getSession().isFeatureEnabled();
                    // The send button shows outside an edit when there is text, or when no record
                    // button will take its place: no voice in a non-classic layout, or no voice
                    // and no add button in classic. A session with the feature off hides it.
                    final boolean needShow = currentMessage == null && (hasTypedText || (!canSendVoice() && getInputLayout() != ChatConfig.InputLayout.STYLE_CLASSIC)
                                                                                || (!canSendVoice() && getInputLayout() == ChatConfig.InputLayout.STYLE_CLASSIC && !canAddFile()));
                    attachButton.setVisibility(needShow && featureEnabled ? View.VISIBLE : View.GONE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) inputBar.getLayoutParams();
                    // With an empty input and voice, 44 dp stays free for the record button, left
                    // in classic and right otherwise; otherwise the input spans the row.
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

                // Record and add buttons give way while text is typed; the add button also hides
                // during an edit.
                if (actionButton != null && canSendVoice()) {
                    actionButton.setVisibility(hasTypedText ? View.GONE : View.VISIBLE);
                }
                if (toggleButton != null && canAddFile()) {
                    toggleButton.setVisibility(currentMessage == null && !hasTypedText ? View.VISIBLE : View.GONE);
                }

                // Typing status goes out at most once per TYPING_TIME_GAP.
                if ((System.currentTimeMillis() - TYPING_TIME_GAP) > lastSyncTime) {
                    lastSyncTime = System.currentTimeMillis();
                    if (presenter != null)
                        presenter.sendTypingStatus();
                }

                // The first "@" triggers the presenter's mention lookup once, until the input is
                // emptied.
                if (!isEditing && s.toString().contains("@")) {
                    if (presenter != null) {
                        isEditing = true;
                        presenter.onMentionTriggered();
                    }
                }

                if (saveButton != null) {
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
                MimeTypes.hideKeyboard(messageInput.getContext(), messageInput);
                return false;
            }
        });
        // Delete on an empty input in to-do mode leaves to-do mode.
        messageInput.setDelKeyEventListener(new EmojiconAutoMentionedTextView.DelKeyEventListener() {
            @Override
            public void onDelKeyPressed() {
                if (chatOption == 0 && TextUtils.isEmpty(messageInput.getText().toString())) {
                    resetInputMode();
                }
            }
        });

        if (savedInstanceState != null) {
            setupAddButton(v, savedInstanceState.getBoolean("ToolbarState"));
        } else {
            setupAddButton(v, false);
        }
    }

    /**
     * The add button starts disabled until updateControlVisibility enables it. With a 2FA
     * exemption a click goes straight to the controller's add-files listener; otherwise opening
     * the panel waits for the controller's 2FA listener to succeed, and closing it needs none.
     */
    private void setupAddButton(View v, boolean isToolbarShowing) {
        toggleButton = (BrandingImageButton) v.findViewById(R.id.iv_addbutton);
        toggleButton.setEnabled(false);
        toggleButton.setSelected(isToolbarShowing);
        toggleButton.setVisibility(!canAddFile() ? View.GONE : View.VISIBLE);
        if (ConfigManager.getInstance().getBoolean(R.bool.enable_show_tips_view) && canAddFile()
                && (Boolean) PrefUtils.get(AppEnvironment.getContext(), "sharing_content_tips", Boolean.valueOf(true))) {
            new Handler().postDelayed(() -> showShareTip(toggleButton), 100);
        }
        final View.OnClickListener listener;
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
                    if (chatController != null && chatController.get2FAActionListener() != null && !toggleButton.isSelected()) {
                        chatController.get2FAActionListener().onAction(toggleButton, new ApiCallback<Boolean>() {
                            @Override
                            public void onCompleted(Boolean aBoolean) {
                                Log.i(TAG, "ChatFragment add file 2FA: onCompleted() called with: result = {}", aBoolean);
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
            // The restored panel state is applied right away in this case.
            toggleExtrasPanel();
        }
        toggleButton.setOnClickListener(listener);
    }

    @Override
    public void scheduleFeedUpdate(BinderMember target, long time) {
        if (target != null && !target.isMyself() && (presenter == null || !presenter.isSuspended())) {
            List<BinderMember> userList = new ArrayList<BinderMember>();
            userList.add(target);
            Message msg = uiHandler.obtainMessage(1, 2, 0, userList);
            Bundle data = new Bundle();
            data.putLong("chat_feed_timestamp", time);
            msg.setData(data);
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void onTypingStopped(BinderMember target) {
        // Sent as a sender's is (arg1 1): the handler drops the member from those typing.
        if (target != null && uiHandler != null) {
            List<BinderMember> userList = new ArrayList<BinderMember>();
            userList.add(target);
            uiHandler.sendMessage(uiHandler.obtainMessage(1, 1, 0, userList));
        }
    }

    /**
     * Slides both controls by the same offset and keeps the indicator on the button.
     */
    private void showSlide(final float curX) {
        moveVoiceControls(curX, curX);
        positionRecordIndicator();
        arrowView.setVisibility(View.VISIBLE);
    }

    // Shifts the voice record layout left by the given offset
    private void moveRecordLayout(final float offset) {
        float target = voiceRecordLayout.getX() - offset;
        ObjectAnimator moveSlideButton = ObjectAnimator.ofFloat(voiceRecordLayout, "x", voiceRecordLayout.getX(), target);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(moveSlideButton);
        animSet.setDuration(0);
        animSet.start();
    }

    /**
     * Changes a feed's action state and redraws the list.
     */
    private void updateFeedAction(ChatFeed feed, FeedAction action) {
        if (feed != null && feed.getActionState() != null) {
            feed.getActionState().setAction(action);
            BaseChatAdapter adapter = messageAdapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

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
            recordHandler.sendEmptyMessage(0);
            if (isDefaultInputLayout()) {
                startBlinkAnimation();
            }
        }
    }

    @Override
    public void updateControlVisibility(boolean isShowInput, boolean isShowCreateFlow) {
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
                boolean isShow = isShowInput && (groupState.isBannerEnabled() || groupState.isBannerRequired());
                bannerView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        }
        boolean isShowBoard = false;
        if (inputContainer != null) {
            isShowBoard = (inputContainer.getVisibility() == View.VISIBLE);
            // An open panel follows isShowInput; a closed one stays closed.
            if (isShowBoard) {
                inputContainer.setVisibility(isShowInput ? View.VISIBLE : View.GONE);
            }
        }
        if (toggleButton != null) {
            toggleButton.setEnabled(true);
            toggleButton.setSelected(isShowBoard);
        }

        if (!isShowInput) {
            clearEditing();
        }
        updateInputVisibility(false);
    }

    private void handleContextItem(MenuItem item) {
        // The position is a list position; negative positions and those past the last message, the
        // footer included, are ignored.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
            .getMenuInfo();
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
            case 100: {
                String str = null;
                // View type 7 copies plain text; other rows copy the target's display text.
                if (feed.getViewType() == 7) {
                    str = MessageUtils.getPlainText(messageItem);
                } else {
                    str = EntityUtils.getDisplayText(MessageUtils.getTarget(messageItem));
                }
                ClipboardUtils.copy(this.getActivity(), str);
            }
            break;
            case 101: {
                if (ConfigManager.getInstance().getBoolean(R.bool.enable_show_delete_message)) {
                    showDeleteMessageDialog(messageItem);
                } else {
                    // A message with replies needs confirmation; one without is deleted at once.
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
            // Rich text is preferred; the picker answers through onActivityResult under
            // REQUEST_COPY_TEXT_TO.
            case 103: {
                BinderItem item1 = messageItem.getTextItem();
                if (item1 == null) {
                    return;
                }
                String data = !TextUtils.isEmpty(item1.getRichText()) ?
                    item1.getRichText() :
                    item1.getText();
                Bundle args = new Bundle();
                args.putBoolean("show_create_binder", ConfigManager.getInstance().getBoolean(R.bool.enable_create_binder));
                args.putBoolean("show_current_binder", false);
                args.putString("data", data);
                args.putInt("action_id", REQUEST_COPY_TEXT_TO);
                // The chat the text is in, which the picker leaves out.
                args.putParcelable("UserBinderVO", getArguments().getParcelable("UserBinderVO"));
                Class<?> content = ActivityRouter.getActivityClass(ActivityRouter.FRAGMENT_HOST);
                ToastUtils.startFragmentForResult(getActivity(), this, REQUEST_COPY_TEXT_TO, content,
                        SelectBinderFragment.class.getName(), args, "forward_binder_fragment");
            }
            break;
            case 104:
                addMessageToTasks(messageItem);
                break;
            // Without the config switch the feed is deleted at once, and a flow on it is ended.
            case 105: {
                if (ConfigManager.getInstance().getBoolean(R.bool.enable_show_delete_message)) {
                    showDeleteMessageDialog(messageItem);
                    break;
                }
                if (messageItem != null) {
                    if (presenter != null) {
                        presenter.deleteFeed(messageItem, false);
                    }
                }
                if (flowController != null) {
                    if (flowController.cancelFeed(feed)) {
                        finishRecordingFlow();
                    }
                }
            }
            break;
            // Copies the to-do's name.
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
                forwardToDelegate(target);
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
            // 112 and 116 pass the parent to finishMeet with true and false respectively.
            case 112:
                if (presenter != null) {
                    presenter.finishMeet(messageItem.getParent(), true);
                }
                break;
            case 113: {
                // View type 9 joins a meet: feed type 804 through AcdMeetHelper, else through the
                // meet's URL when it has one. Other rows hand the resource to the presenter when
                // there is one, or open the file.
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
                if (feed.hasResource()) {
                    FeedResource resource = messageItem.getResource();
                    handleResource(messageItem, resource);
                } else {
                    dispatchEntity(messageItem.getFile());
                }
            }
            break;
            // Saves the row's entity; the other candidates are cleared so sharePendingFile picks
            // this one.
            case 114:
                pendingItem = feed;
                binderEntity = null;
                currentFolder = null;
                sharePendingFile();
                break;
            // Opens the location file the menu checked, the message's first file.
            case 115:
                // The location file the menu checked (the message's first file).
                ViewerUtils.openPageGroup(messageItem.getFiles().get(0));
                break;
            case 116:
                if (presenter != null) {
                    presenter.finishMeet(messageItem.getParent(), false);
                }
                break;
            // The first page's file is copied when there are pages; otherwise the resource file,
            // or else all files.
            case 117: {
                List<BinderItem2> binderItem2s = new ArrayList<BinderItem2>();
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
                copyToBinder(messageItem, binderItem2s, attachments);
            }
            break;
            case 118:
                openMeetEditor(messageItem);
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
            // Linked items are copied as files; plain attachments contribute their file and the
            // attachment list stays empty.
            case 128: {
                List<BinderItem2> binderItem2s = new ArrayList<BinderItem2>();
                ArrayList<Attachment> attachments = new ArrayList<Attachment>();
                for (Attachment3 attachment3 : messageItem.getLinkedContainer().getItems()) {
                    if (attachment3 instanceof BinderItem2) {
                        binderItem2s.add((BinderItem2) attachment3);
                    } else if (attachment3 instanceof Attachment) {
                        binderItem2s.add(((Attachment) attachment3).getFile());
                    }
                }
                copyToBinder(messageItem, binderItem2s, attachments);
            }
            break;
            // Unlike 128, plain attachments are passed on as attachments.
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
                copyToBinder(messageItem, binderItem2s, attachments);
            }
            break;
            case 130: {
                List<BinderItem2> binderItem2s = new ArrayList<BinderItem2>();
                for (Attachment3 attachment3 : messageItem.getLinkedContainer().getItems()) {
                    if (attachment3 instanceof BinderItem2) {
                        binderItem2s.add((BinderItem2) attachment3);
                    } else if (attachment3 instanceof Attachment) {
                        binderItem2s.add(((Attachment) attachment3).getFile());
                    }
                }
                if (!binderItem2s.isEmpty()) {
                    dispatchEntity(binderItem2s.get(0));
                }
            }
            break;
            case 131: {
                List<BinderItem2> binderItem2s = new ArrayList<BinderItem2>();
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
            // The first BinderItem2 wins, otherwise the first attachment; pendingItem is cleared
            // so sharePendingFile saves the one stored here.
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

                if (!binderItem2s.isEmpty()) {
                    binderEntity = binderItem2s.get(0);
                } else if (!attachments.isEmpty()) {
                    currentFolder = attachments.get(0);
                }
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
            // The file to move: the first page's file, else the resource's file, else the first
            // file.
            case 140: {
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
     * Finds the page to open, in order: the feed's page reference, the parent's page reference,
     * the file when there is no page group, else the first page not deleted. A null result makes
     * openAttachmentPage return.
     */
    private void openItemWithType(ChatMessage feed, InputMode type) {
        if (feed == null) {
            return;
        }
        if (feed.getPageReference() != null) {
            Attachment template = feed.getPageReference().getPage();
            if (template != null) {
                openAttachmentPage(feed, type, template);
                return;
            }
        }
        if (feed.getParent() != null && feed.getParent().getTarget() != null &&
            feed.getParent().getTarget() instanceof PageReference) {
            Attachment template = ((PageReference) feed.getParent().getTarget()).getPage();
            if (template != null) {
                openAttachmentPage(feed, type, template);
                return;
            }
        }
        if (feed.getPageGroup() == null) {
            openAttachmentPage(feed, type, feed.getFile());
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
        openAttachmentPage(feed, type, item);
    }

    /**
     * The tag passed in decides which reply delete runs on confirmation.
     */
    private void showDeleteReplyDialog(final ChatMessage message, String tag) {
        if (message == null) {
            return;
        }
        ScrollTracker.DialogBuilder builder = new ScrollTracker.DialogBuilder(getActivity());
        String title = AppEnvironment.getString(R.string.Delete_Reply);
        String content = AppEnvironment.getString(R.string.Delete_your_reply);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(AppEnvironment.getString(R.string.Delete), this);
        builder.setNegativeButton(AppEnvironment.getString(R.string.Cancel), this);
        Bundle set = new Bundle();
        set.putString("objectId", message.getObjectId());
        set.putString("itemId", message.getId());
        builder.setExtras(set);
        super.showDialog(builder.create(), tag);

    }

    /**
     * Passes the resource at the given index to the presenter; an out-of-range index passes null.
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
        handleResource(message, resource);
    }

    /**
     * A controller listener takes the long press when set. Otherwise another member's name is
     * inserted as a mention, the input bar shows, and a non-default layout with voice returns to
     * text mode.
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
                    voiceButton.setVisibility(View.INVISIBLE);
                    actionButton.setImageResource(R.drawable.chat_action_record);
                }
            }
        }
    }

    private void notifyPageChanged(Object object) {
        if (chatOptions != null) {
            chatOptions.onPageChanged((Binder4) object);
        }
    }

    @Override
    public void onResourceCopied(Binder3 binder, boolean fromCopy) {
        ToastUtils.showToast(AppEnvironment.getContext(), R.string.Copied_Successfully);
        if (!fromCopy) {
            if (chatController != null && chatController.getCopyFileEventListener() != null) {
                chatController.getCopyFileEventListener().onEvent(new ChatImpl(binder));
                return;
            }
            if (chatOptions != null) {
                if (ConfigManager.getInstance().getBoolean(R.bool.enable_jump_after_copy_resource)) {
                    chatOptions.jumpToBinder(binder);
                }
            }
        }
    }

    @Override
    public void openFile(String path, String name) {
        FileUriUtils.openFile(getActivity(), Uri.parse(path.toString()), name);
    }

    @Override
    public void openUrl(String url) {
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
     * Null for a negative or too large index.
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
     * Opens what the feed's parent points at: a page, a signature file or a binder item; deleted
     * targets are skipped.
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
            openAttachmentPage(feed, type, attachment);
        } else if (target instanceof SignatureFile) {
            SignatureFile attachment = (SignatureFile) target;
            if (attachment.isDeleted()) {
                return;
            }
            final Binder2 parent = feed.getBinder();
            UIHelper.openSignatureFile(getContext(), parent, attachment, false);
        } else if (target instanceof BinderItem2) {
            openAttachmentPage(feed, type, (BinderItem2) target);
        }
    }


    private View rootView;


    /**
     * A feed searched for but not loaded; for an annotation the list reloads around its sequence.
     */
    private ChatMessage focusedItemBackup = null;

    /**
     * Starts editing an existing item: the input gets the item's display text with the cursor at
     * the end, and the keyboard opens 200 ms later. Save then sends only if the text changed.
     */
    private void beginEditFeed(final ChatFeed feed, final BinderItem item) {
        resetInput();

        currentMessage = feed.getItem();
        if (inputMode == 0) {
            exitFlowMode();
        }
        showInputPanel(true);
        if (currentMessage != null && messageInput != null && item != null) {
            pendingText = FeedTextUtils.getDisplayText(item);
            setEditing(true);
            messageInput.setText(pendingText);
            messageInput.setSelection(pendingText.length());
            messageInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    messageInput.requestFocus();
                    MimeTypes.showSoftInput(messageInput.getContext(), messageInput);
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
        Log.i(TAG, "check2FABeforeShowContextMenu() called with: feed = {}, view = {}", feed, v);
        if (feed == null) {
            getActivity().openContextMenu(v);
            return;
        }
        // The controller is looked up by the feed's binder, which may differ from this chat's.
        String binderId = feed.getItem().getBinderId();
        ChatControllerImpl impl = (ChatControllerImpl) ActionListenerManager.getInstance()
                .getObject(binderId, "ChatController");

        if (impl == null || impl.get2FAActionListener() == null || !is2FARequired(feed)) {
            Log.i(TAG, "check2FABeforeShowContextMenu: No 2FA required");
            getActivity().openContextMenu(v);
            return;
        }

        impl.get2FAActionListener().onAction(v, new ApiCallback<Boolean>() {
            @Override
            public void onCompleted(Boolean result) {
                Log.i(TAG, "check2FABeforeShowContextMenu: onCompleted() called with: result = {}", result);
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
        switch (action) {
            case AUDIO:
                openAttachment(feed.getItem()); // play audio
                break;
            case AVATAR:
                openMemberProfile(feed);
                break;
            case AVATAR_LONG:
                handleAvatarLongPress(feed, view); // Show chat avatar context menu
                break;
            case VIDEO:
                openAttachment(feed.getItem()); // play video
                break;
            case PAGE:
                openMediaEntry(feed.getItem(), InputMode.NORMAL_PAGE);
                break;
            case EDIT_PAGE:
                openMediaEntry(feed.getItem(), InputMode.EDIT_PAGE);
                break;
            case EMAIL_RESOURCE:
                openEmailResource(feed.getItem(), (Integer) data);
                break;
            case EMAIL_RESOURCE_SHARE:
                shareResourceAt(feed.getItem(), (Integer) data);
                break;
            case TODO:
                forwardToDelegate(data);
                break;
            case TODO_ACTIVITIES:
                forwardToDelegate(data); // goto todo when click todo activities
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
                    BinderVoMapper map = (BinderVoMapper) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
                    conversationController.inviteMembers(map.getBinder().getMembers());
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
                showDescriptionEditor((String) data);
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
                // the user joins it on the meet screen.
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
                if (binder != null) {
                    ActivityRouter.startCallWithMeet(getActivity(), new MeetImpl(binder), null);
                }
                break;
            }
            case CANCEL_UPLOADING:
                if (feed == null) {
                    break;
                }
                showCancelUploadDialog(feed.getItem()); // cancel uploading
                break;
            case MXBUTTON: {
                if (feed == null) {
                    break;
                }
                Log.e(TAG, "MxButton:" + view.getTag(R.id.tag_key_1) + " -- " + view.getTag(R.id.tag_key_2));
                // The button's four view tags carry source, id, prefix and message id.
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
                        presenter.postbackBot(feed.getItem(), prefix, id, messageId,
                                CoreSession.getInstance().getCurrentUser().getUserId());
                    }
                } else if ("callback".equals(source)) {
                    // callback buttons are not handled
                }
                break;
            }
            case SIGN: {
                SignatureFile file = feed.getItem().getSignatureFile();
                // A signed file opens nothing.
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
                openAttachment(feed.getItem(), InputMode.NORMAL_PAGE);
                break;
            case FLOW_BASE_OBJECT_PAGE:
                openAttachment(feed.getItem(), InputMode.NORMAL_PAGE);
                break;
            case SHOW_CONTACT_DETAILS: {
                BinderItem2 contact = feed.getItem().getContact();
                if (contact != null) {
                    Bundle args = new Bundle();
                    BinderFileVO vo = new BinderFileVO();
                    vo.copyFrom(contact);
                    args.putParcelable("BinderFileVO", Parcels.wrap(vo));
                    ToastUtils.startFragment(getContext(), MXStackActivity.class, ContactDetailsFragment.class.getName(), args, null);
                }
                break;
            }
            case SAVE_CONTACT: {
                ContactUtils.saveContact(getActivity(), (VCard) view.getTag(R.id.tag_key_2));
                break;
            }
            case INITIATE_AUDIO_CALL: {
                // No call back for isAcdBinder binders; a controller listener takes the call,
                // otherwise the dialog needs VoIP enabled.
                if (feed.getItem().getBinder().isAcdBinder()) {
                    return;
                }
                BinderMember caller = feed.getItem().getMeet().getOwner();
                if (chatController != null && chatController.getOnMissedCallClickedListener() != null) {
                    chatController.getOnMissedCallClickedListener().onAction(view, new UserImpl(caller));
                } else if (CoreManager.getInstance().getFeatureConfig().isVoipEnabled()) {
                    showCallBackDialog(caller);
                }
                break;
            }
            default:
                break;
        }
        MimeTypes.showSoftInput(getActivity(), messageInput);
    }

    private void showAllPinnedItems() {
    }

    /**
     * The tag decides which delete runs on confirmation, e.g. delete_pages_dlg deletes pages.
     */
    private void showDeleteFileDialog(final ChatMessage item, final String message) {
        if (item == null) {
            return;
        }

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
        builder.setExtras(args);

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
        // Keyboard and emoji panel close before the page opens.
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
            ShareHelper.getInstance().share(!chatMessage.isPrivate(), false, external, 2);
        }
    }

    private void openEmailResource(ChatMessage item, Integer position) {
        Resource resource = getResourceAt(item, position);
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

    /**
     * Opens the binder picker when the presenter allows choosing a binder, else the folder picker
     * of this binder. The resources are set on the presenter only when items is non-empty, and the
     * result comes back under REQUEST_COPY_TO.
     */
    private void copyToBinder(ChatMessage item, List<BinderItem2> items, List<Attachment> attachments) {
        if (item == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("sourceBoardId", getBinderId());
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

        if (presenter != null && presenter.canSelectBinder()) {
            ToastUtils.startFragmentForResult(getActivity(), this, REQUEST_COPY_TO,
                    ActivityRouter.getActivityClass(ActivityRouter.FRAGMENT_HOST),
                    SelectBinderFragment.class.getName(), args, "select_binder_fragment");

        } else {
            args.putBoolean("arg_jump_to_select_folder_fragment", true);
            args.putString("binder_id", getBinderId());
            ToastUtils.startFragmentForResult(getActivity(), this, REQUEST_COPY_TO,
                    ActivityRouter.getActivityClass(ActivityRouter.FRAGMENT_HOST),
                    SelectFolderFragment.class.getName(), args, SelectFolderFragment.SELECT_FOLDER_TAG);
        }
    }

    /**
     * The binder (and folder) picked to copy to: the resources set on the presenter go there. The
     * folder picked to move to: the file the picker was given goes there. The binder picked for a
     * text: the text ("data") goes there.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COPY_TO && resultCode == android.app.Activity.RESULT_OK && data != null && presenter != null) {
            // The folder picker returns no binder id, so the current binder is used.
            String binderId = data.getStringExtra("binder_id");
            presenter.copyResourcesTo(binderId != null ? binderId : getBinderId(), data.getStringExtra("folder_id"));
        } else if (requestCode == REQUEST_MOVE_TO && resultCode == android.app.Activity.RESULT_OK && data != null && presenter != null) {
            BinderFileVO file = Parcels.unwrap(data.getParcelableExtra("entity"));
            presenter.moveResourceTo(file.getItemId(), data.getStringExtra("folder_id"));
        } else if (requestCode == REQUEST_COPY_TEXT_TO && resultCode == android.app.Activity.RESULT_OK && data != null && presenter != null) {
            presenter.copyTextTo(data.getStringExtra("binder_id"), data.getStringExtra("data"));
        }
    }

    /**
     * Scroll to the item
     *
     * @param item
     */
    @Override
    public void scrollToFeed(Attachment3 item, boolean isAnnotation) {
        // Only ChatMessage items can match; others get an empty binder id and are skipped. A
        // loaded message is scrolled to; an unloaded one reloads around its sequence only for
        // annotations.
        if (item == null) {
            return;
        }
        int position;
        String itemObjectId;
        if (item instanceof ChatMessage) {
            ChatMessage message = (ChatMessage) item;
            itemObjectId = message.getBinderId();
            position = messageAdapter.getPositionById(message.getId());
        } else {
            itemObjectId = "";
            position = 0;
        }

        if (!itemObjectId.equals(getBinderVO().getBinderId())) {
            Log.w(TAG, "scrollToFeed: not this binder, skip!");
            return;
        }

        if (position != -1) {
            scrollToPosition(position);

            focusedItemBackup = null;
        } else {
            if (isAnnotation) {
                focusedItemBackup = (ChatMessage) item;
                presenter.setAnchor(null, Long.valueOf(focusedItemBackup.getSequence()));
                presenter.reloadFeeds();
            }
        }
    }

    /**
     * Deleted feeds do not open.
     */
    private void openFlow(ChatFeed feed, boolean showKeyboard) {
        if (feed == null) {
            return;
        }
        if (feed.isDeleted()) {
            return;
        }
        // The flow screen is opened on the feed's to-do, or on the feed itself when it names none.
        ChatMessage message = feed.getItem();
        if (message.getTodo() != null) {
            message = new ChatMessage();
            message.setObjectId(feed.getItem().getObjectId());
            message.setId(feed.getItem().getTodo().getId());
        }
        PageLauncher.openFlow(getActivity(), message, showKeyboard);
    }

    /**
     * Open resource page with given input mode
     *
     * @param message
     * @param inputMode
     */
    private void openFirstAttachment(ChatMessage message, InputMode inputMode) {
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

    /**
     * Passes the member info to the adapter
     *
     * @param listener member info for the adapter
     */
    @Override
    public void setAdapterListener(BinderApi3.MemberInfo listener) {
        if (messageAdapter != null) {
            messageAdapter.setMemberInfo(listener);
        }
    }

    /**
     * The count grows across calls while the banner is shown. For example, 3 then 2 unread gives
     * 5. Hiding the banner resets it to 0. The count is kept only when the badge text exists.
     */
    @Override
    public void setNewMessageBanner(boolean show, int unread) {
        if (newMessageBadgeLayout != null) {
            newMessageBadgeLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (newMessageBadgeText != null) {
            if (show) {
                unreadCount += unread;
                newMessageBadgeText.setText(getString(R.string._New_Messages, unreadCount));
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
            mentionHelper.setRefreshDelay(updateUI ? 200 : 0);
            mentionHelper.refresh();
        }
    }

    @Override
    public void onRequestFailed(int errorCode, Binder3 object) {
        showRequestError(object, errorCode);
    }

    /**
     * Error 3000 shows the no-connection text and others the generic one; Retry calls
     * presenter.retry.
     */
    private void showRequestError(Binder3 object, int errorCode) {
        AlertDialog.Builder dialogBuilder = new com.belrazo.binder.ui.common.AppAlertDialogBuilder(getActivity());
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
            if (messageList != null && messageList.getHeaderViewsCount() < 1) {
                if (emptyHeaderView == null) {
                    emptyHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_chat_header_empty_view, null);
                }
                messageList.addHeaderView(emptyHeaderView);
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
    // --- Private helpers: input, editing and item actions ---

    /** A reply starts as a mention of the feed's sender in the input; Save sends it as the feed's comment. */
    private void beginEditFeed(ChatFeed feed, boolean reply) {
        // For a reply currentMessage is set and pendingText stays null, which sendMessage reads as
        // a reply.
        resetInput();
        showInputPanel(true);
        if (reply && feed != null) {
            insertMention(feed.getMessage());
            currentMessage = feed.getMessage();
            setEditing(true);
        }
    }

    /** Empties the input and leaves any edit. */
    private void resetInput() {
        // Also hides the edit bar.
        currentMessage = null;
        pendingText = null;
        setEditing(false);
        if (messageInput != null) {
            messageInput.setText("");
        }
    }

    private void exitFlowMode() {
        if (flowController != null && flowController.isActive()) {
            finishRecordingFlow();
        }
    }

    /** Shows the input (with the keyboard when asked). */
    private void showInputPanel(boolean showKeyboard) {
        updateInputVisibility(showKeyboard);
        if (showKeyboard && messageInput != null) {
            messageInput.requestFocus();
        }
    }

    /** While a message is edited, Cancel and Save show above the input. */
    private void setEditing(boolean editing) {
        if (editChatView != null) {
            editChatView.setVisibility(editing ? View.VISIBLE : View.GONE);
        }
    }

    /** Feeds of a binder that asks for it open their menu only after a second factor. */
    private boolean is2FARequired(ChatFeed feed) {
        // Read from the feed's "is_2fa_required" property.
        return feed.getItem().getBooleanProperty("is_2fa_required");
    }

    /** Loads back to the first unread message, which was not loaded yet. */
    private void loadPendingHistory() {
        // The same count as the unread banner's tap: the handed unread count minus the positions
        // loaded.
        int count = unreadCount2 - getItemCount();
        if (presenter != null && count > 0) {
            presenter.loadMoreFeeds(true, Integer.valueOf(count), false);
        }
    }

    /** A note opens as its page. */
    private void openNote(ChatMessage item) {
        openMediaEntry(item, InputMode.NORMAL_PAGE);
    }

    /** A file becomes a to-do named after it. */
    private void addFileToTasks(ChatMessage item) {
        if (presenter != null) {
            // The to-do gets the file's display text and no formatted message.
            presenter.addTodo(item, EntityUtils.getDisplayText(item.getFile()), null);
        }
    }

    /** A message becomes a to-do named by its text. */
    private void addMessageToTasks(ChatMessage item) {
        if (presenter != null) {
            // Plain text as name and the raw text as message.
            presenter.addTodo(item, MessageUtils.getPlainText(item), item.getText());
        }
    }

    /** A signature file's feed gets a note: the to-do dialog with its text. */
    private void addNoteToFeed(ChatMessage item) {
        showAddTodoDialog(item);
    }

    /** A to-do is edited where the chat's delegate shows it. */
    private void editTodo(Binder4 todo) {
        forwardToDelegate(todo);
    }

    /** Closes the keyboard and panels before a page opens over the chat. */
    private void prepareOpenPage() {
        hideKeyboard();
        if (emojiToggleButton != null && emojiToggleButton.isChecked()) {
            emojiToggleButton.performClick();
        }
    }

    /** The binder picker offers this chat's binder too unless it is a 1:1 chat. */
    private boolean canShowCurrentBinder() {
        Binder3 binder = getBinderVO();
        // Also false while the binder is unknown.
        return binder != null && !binder.isOneToOne();
    }

    /** What another app shared into this chat (ShareIntentHelper): its text is sent, its files added. */
    private void sendPendingShare() {
        Intent share = com.belrazo.binder.core.share.ShareIntentHelper.takePendingShare();
        if (share == null || presenter == null) {
            return;
        }
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        if (!TextUtils.isEmpty(text)) {
            presenter.sendText(text, null);
        }
        // ACTION_SEND_MULTIPLE carries a list; any other action a single stream, which may be null
        // and is skipped. An image MIME type tells the TypingState child the files are images.
        List<Uri> streams = Intent.ACTION_SEND_MULTIPLE.equals(share.getAction())
                ? share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)
                : java.util.Collections.singletonList((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM));
        boolean images = share.getType() != null && share.getType().startsWith("image/");
        for (Uri stream : streams == null ? java.util.Collections.<Uri>emptyList() : streams) {
            if (stream != null && bottomSheetListener != null) {
                bottomSheetListener.addDocument(stream, images);
            }
        }
    }
}
