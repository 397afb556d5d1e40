package com.belrazo.binder.ui.chat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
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

import com.belrazo.binder.common.actionbar.ActionBarController;
import com.belrazo.binder.common.config.ConfigManager;
import com.belrazo.binder.common.helper.MessageHelper;
import com.belrazo.binder.common.mvp.BasePresenter;
import com.belrazo.binder.common.mvp.BasePresenterFragment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.Document;
import com.belrazo.binder.model.entity.FeedEntity;
import com.belrazo.binder.model.entity.MessageParent;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.ToDo;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.common.CommonHelper;
import com.belrazo.binder.ui.conversation.ConversationController;
import com.belrazo.binder.ui.emoji.EmojiKeyboard;
import com.belrazo.binder.ui.emoji.EmojiPicker;
import com.belrazo.binder.ui.flow.FlowController;
import com.belrazo.binder.ui.util.EntityUtils;
import com.belrazo.binder.ui.util.FeatureFlags;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.LocationUtils;
import com.belrazo.binder.ui.util.MediaUtils;
import com.belrazo.binder.ui.util.MessageUtils;
import com.belrazo.binder.ui.util.PermissionChecker;
import com.belrazo.binder.ui.vo.ChatFeed;
import com.belrazo.binder.ui.widget.CheckableImageButton;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.binder.ui.widget.LoadingView;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.util.Log;
import java.util.HashMap;
import java.util.Map;

/**
 * Chat screen. It builds per-message context menus from the feed type, message subtype and the
 * current user's permissions, and drives hold-to-talk and inline voice recording through a message
 * handler.
 */
public class ChatFragment extends BasePresenterFragment<ChatPresenter> 
        implements ChatViewFragment, View.OnClickListener,
        View.OnFocusChangeListener, ChatItemView.ChatItemListener, View.OnTouchListener,
        FlowController.Callback, EmojiPicker.EmojiconClickListener,
        EmojiKeyboard.EmojiconListener, MentionHelper.Callback, AcdStatusPresenter.Callback
{
    private static int PAGE_SIZE_LIMIT = 20;

    private View               headerView;
    private boolean            isPressing;
    private View               headerView2;
    private View               highlightView;

    private SwipeRefreshLayout chatRefreshLayout;

    private View               dividerView;

    private ActionBarController actionBarController;

    private FlexibleRichTextView intComDocText;

    private ConversationController conversationController;

    private FlexibleRichTextView intComDocNewInviteText;

    private Button               emojiButton;

    private FlexibleRichTextView intComExtInviteText;

    private View emptyHeaderView;

    private CommonHelper       commonHelper;
    private LoadingView                   holdTalkPopup;

    private float                downX;
    private FlowController                flowController;
    private float                downY;
    private boolean              hasMoved;

    private AlphaAnimation fadeAnimation;

    private ImageView arrowView;

    private TextView             titleView;

    private ChatControllerImpl chatController;
    private ChatConfig chatConfig;

    private LinearLayout editChatView;

    private LinearLayout listFooterView;

    private LinearLayout inputLayout;

    private EmojiKeyboard emojiFragment;

    private CheckableImageButton emojiToggleButton;

    private TextView dateHeaderText;

    private TextView saveButton;

    private View               acdStatusLayout;

    private TextView recordTimerText;

    private View               footerView;

    private ImageView avatarView;

    private RelativeLayout voiceRecordLayout;

    private ImageView micIcon;

    private BrandingImageButton toggleButton;

    private ImageView cancelIcon;

    private ImageView lockIcon;

    private View inputBarView;
    private View replyBarView;
    private View bottomBarView;

    private MentionHelper mentionHelper;

    private BrandingImageButton attachButton;

    private ChatClientPendingViewModel pendingViewModel;

    private ImageButton actionButton;

    private View pendingView;

    private LinearLayout inputContainer;

    private EmojiconAutoMentionedTextView editText;

    private AcdStatusPresenter acdStatusPresenter;

    private MessageHelper messageHelper;

    ListView messageList;

    private ChatFeed currentFeed;

    private LinearLayout emojiPanel;

    private boolean              isRecording;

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

    private int inputMode = 2;

    private Map<BinderMember, Long> memberTimeMap = new HashMap<>();
    private long lastUpdateTime = 0L;

    private ChatFeed             selectedFeed           = null;
    private FeedEntity           selectedEntity         = null;
    private BinderFile           selectedFile           = null;
    private ChatMessage          selectedMessage        = null;
    private String               selectedText           = null;

    private boolean isFirstLoad = false;

    // start positions of the record button and the voice record layout
    private float buttonStartX = 0.0F;
    private float containerStartX = 0.0F;

    private int[] location = new int[2];

    private int unreadCount = 0;

    private int firstVisibleItem = 0;

    private boolean isLoadingHistory = false;

    private View.OnCreateContextMenuListener contextMenuListener =  new View.OnCreateContextMenuListener() {

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // A press that turned into a drag must not open a menu, so nothing is built when the
            // finger has moved.
            if (hasMoved) {
                return;
            }

            ChatFragment.super.onCreateContextMenu(menu, v, menuInfo);

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            int position = info.position;

            ChatFeed item = (ChatFeed) messageList.getItemAtPosition(position);
            if (item == null) {
                return;
            }

            // Any message being edited is cleared before the menu is shown, so an action chosen
            // here does not act on a stale edit.
            clearEditing();

            int feedType = item.getFeedType();
            ChatMessage chatMessage = item.getMessage();
            int msgType = chatMessage.getSubType();
            boolean hasReply = false;
            MessageParent parent = chatMessage.getParent();
            // A message counts as reply-bookmarked only when it has a parent and that parent is
            // bookmarked. This decides whether the reply menu offers Bookmark (112) or Remove
            // bookmark (116).
            if (parent != null && parent.isBookmarked()) {
                hasReply = true;
            }
            boolean isBookmarked = chatMessage.isFavorite();
            PermissionChecker permissionChecker = new PermissionChecker(chatMessage.getOwner(), ((ChatPresenter) presenter).getCurrentUserId());
            boolean isMsgEditable = MessageUtils.isActionAllowed(chatMessage, FeatureFlags.forEdit(chatConfig));
            boolean isMsgDeletable = MessageUtils.isActionAllowed(chatMessage, FeatureFlags.forDelete(chatConfig));
            boolean isFileDeletable = MessageUtils.isActionAllowed(chatMessage, FeatureFlags.forFileDelete(chatConfig));
            // The resource value is only the default. When a chat config is present, its setting
            // replaces it.
            boolean isMessageFeedMenuEnabled = ConfigManager.getInstance().getBoolean(R.bool.enable_show_menu_for_text_audio_massage);
            if (chatConfig != null) {
                isMessageFeedMenuEnabled = chatConfig.isMessageFeedMenuEnabled();
            }

            // All items go in group 1. Actions that share a label still use different ids per feed
            // type, e.g. Delete is 101 for type 1, 105 for type 0, 119 for type 24 and 136 for
            // file feeds, so the selection handler can tell them apart.
            if(feedType == 1){
                // Only feed types 1 and 0 obey the message feed menu switch. The other types build
                // their menus regardless.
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
                menu.add(1, 100, 0, getString(R.string.Copy));
                if (isMsgEditable && MessageUtils.isEditable(chatMessage) && permissionChecker.canEdit())
                    menu.add(1, 111, 0, getString(R.string.Edit));
                if (permissionChecker.canCreateTodo()) {
                    menu.add(1, 104, 0, getString(R.string.Add_a_To_Do));
                }
                if (isMsgDeletable && MessageUtils.isDeletable(chatMessage) && permissionChecker.canDelete()) {
                    // Recall and Delete share id 101. The config flag changes only the label, not
                    // the action id.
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
                boolean isSecurityEnabled = EntityUtils.isSecured(MessageUtils.getBinderItem(chatMessage));
                if (msgType == 102) {
                    // A parent of type 80 hides the bookmark action for this subtype.
                    if (permissionChecker.canFavorite() && parent.getType() != 80) {
                     menu.add(1, 110, 0, getString(isBookmarked ? R.string.Remove_bookmark : R.string.Bookmark));
                    }
                    // Secured items offer no Copy or Edit, but can still be bookmarked and
                    // deleted.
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
              // Pending to-do feeds get no menu. Reply here uses id 138, not the shared 102.
              if(!item.isPending()) {
                ToDo toDo = chatMessage.getTodo();
                if(toDo != null) {
                    if(permissionChecker.canReply()) menu.add(1, 138, 0, getString(R.string.Reply));
                    if ((msgType == 600 || msgType == 601) &&
                            permissionChecker.canFavorite()) {
                      menu.add(1, 110, 0, getString(isBookmarked ?
                              R.string.Remove_bookmark : R.string.Bookmark));
                    }
                    // Copy to and Delete are offered only while the to-do is still open.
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
                    // Expired meet messages get no menu at all.
                    if (chatMessage.isExpired()) {
                        return;
                    }
                    if (parent != null && permissionChecker.canReply()) {
                        menu.add(1, 102, 0, getString(R.string.Reply));
                    }
                    if (permissionChecker.canShareMeet()) {
                        menu.add(1, 113, 0, getString(R.string.Share));
                    }
                    if (FeatureFlags.isMeetEditable(chatMessage.getMeet()) && permissionChecker.canEdit()) {
                        menu.add(1, 118, 0, getString(R.string.Edit));
                    }
                } else if(feedType == 22){

                    SignatureFile sign = chatMessage.getSignatureFile();
                    if (sign == null) {
                        return;
                    }

                    int status = sign.getStatus();
                    // Status 40 and the group 0, 20 or sender-owned 30 cannot both match, so Reply
                    // is added at most once.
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
                        // Signatures in status 0 cannot be favorited. Delete also needs a
                        // removable reference and file delete permission.
                        if(status != 0 && permissionChecker.canFavorite()) menu.add(1, 110, 0, getString(isBookmarked ? R.string.Remove_bookmark : R.string.Bookmark));
                        if(FileUtils.isRemovable(chatMessage.getReference()) && permissionChecker.canDeleteSignature() && isFileDeletable) menu.add(1, 135, 0, getString(R.string.Delete));
                    }
                } else if(feedType == 15) {
                    if(permissionChecker.canReply()) menu.add(1, 102, 0, getString(R.string.Reply));
                    if(permissionChecker.canFavorite()) menu.add(1, 110, 0, getString(isBookmarked ? R.string.Remove_bookmark : R.string.Bookmark));
                    // Editing is blocked when the parent's item is secured. Without a parent, Edit
                    // is never shown.
                    if(null != parent && !EntityUtils.isSecured((BinderItem)parent.getObject())
                            && MessageUtils.isEditable(chatMessage) && permissionChecker.canEdit() && isMsgEditable) {
                        menu.add(1, 122, 0, getString(R.string.Edit));
                    }
                    if (MessageUtils.isDeletable(chatMessage) && permissionChecker.canDelete() && isMsgDeletable) {
                        menu.add(1, 134, 0, getString(R.string.Delete));
                    }
                } else if(feedType == 2) {
                    if(!item.isPending()) {
                        boolean isSecurityEnabled = EntityUtils.isSecured(MessageUtils.getBinderItem(chatMessage));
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

                        // Subtype 605 gets the text-style Copy, Edit and Delete actions. Every
                        // other subtype is treated as a document.
                        if (chatMessage.getSubType() == 605) {
                            boolean isSecurityEnabled = EntityUtils.isSecured(MessageUtils.getBinderItem(chatMessage));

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
                            // While the document is converting, the menu keeps only the bookmark
                            // item added above.
                            if (document.isConverting()) {
                                return;
                            }
                            if (permissionChecker.canCopyTo()) {
                                menu.add(1, 128, 0, getString(R.string.Copy_to));
                            }
                            if (permissionChecker.canShare()) {
                                menu.add(1, 130, 0, getString(R.string.Share));
                            }
                            if (MediaUtils.isDownloadable(document) && permissionChecker.canDownload()) {
                                    menu.add(1, 132, 0, getString(R.string.Download));
                            }
                            // Deleting needs an open to-do, file delete permission and a document
                            // that MediaUtils allows to be deleted.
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
                // Reply and reply bookmarking need a finished upload and a parent.
                if (!item.isUploading() && parent != null) {
                    boolean isNonPreviewFile = chatMessage.getPreviewPage() == null;
                    Log.d("chat_fragment", "onCreateContextMenu: feedType={}, isNonPreviewFile={}", Integer.valueOf(feedType),
                            Boolean.valueOf(isNonPreviewFile));
                    // Files without a preview page can be replied to only when comments on
                    // non-preview files are enabled in config.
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
                // Only the first attached file is checked. With no files it stays null for the
                // location checks.
                BinderFile file = null;
                if (chatMessage.getFiles().size() > 0) {
                    file = (BinderFile) chatMessage.getFiles().get(0);
                }
                if (LocationUtils.isLocation(file) && permissionChecker.canCopyAddress()) {
                    menu.add(1, 115, 0, getString(R.string.copy_address));
                }
                // Plain Copy is offered only for feed type 7.
                if (feedType == 7) {
                    menu.add(1, 100, 0, getString(R.string.Copy));
                }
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
                // Location entries offer Copy address instead of Download.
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
    private boolean              isPendingSend = false;
    private ChatMessage          pendingMessage         = null;
    private long                 recordStartTime        = 0L;
    private boolean              isBlocked     = false;
    private int                  retryCount    = 0;
    private boolean              hasPendingAttachment   = false;

    // 0: record timer tick, 2: typing, 3: hold-to-talk timeout, 4: record timeout
    private Handler recordHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            // what 0 is the timer tick, 2 sends a typing notice, 3 is the hold-to-talk timeout and
            // 4 is the record timeout.
            int what = message.what;
            if (what == 0) {
                long currentTimeMillis = System.currentTimeMillis();
                // The start time is taken from the first tick that sees it at zero, so elapsed
                // time counts from the first timer message, not from the press.
                if (recordStartTime == 0L) {
                    recordStartTime = currentTimeMillis;
                }
                long elapsed = currentTimeMillis - recordStartTime;
                // Recording is capped at 59800 ms, just under a minute, so the stop fires on the
                // last 200 ms tick before the 60 s mark. The hold-to-talk popup is dismissed only
                // outside inline mode, where it is the visible recorder.
                if (elapsed >= 59800L) {
                    if (!isInlineRecordMode()) {
                        holdTalkPopup.dismiss();
                    }
                    stopRecording();
                } else if (isRecording) {
                    if (isInlineRecordMode() && recordTimerText != null) {
                        recordTimerText.setText(c.a.a.a.a.g.a_2.b(elapsed, "m:ss"));
                    }
                    // Ticks reschedule themselves every 200 ms only while recording. Once
                    // isRecording is false, the loop stops.
                    sendMessageDelayed(obtainMessage(0), 200L);
                }
            } else if (what == 2) {
                ((ChatPresenter) presenter).notifyTyping(true);
            } else if (what == 3) {
                // Drops any other queued message of this kind so a second timeout cannot reset the
                // UI again. The flags are cleared before the check, so the recording UI is always
                // hidden here.
                recordHandler.removeMessages(3);
                isPressing = false;
                isLocked = false;
                isCanceling = false;
                if (!isPressing && !isLocked) {
                    updateRecordingUi(false);
                }
            } else if (what == 4) {
                recordHandler.removeMessages(4);
                // A locked recording keeps running past this timeout. Only an unlocked one is
                // stopped and its gesture state reset.
                if (isLocked) {
                    return;
                }
                if (isRecording) {
                    stopRecording();
                }
                isPressing = false;
                isLocked = false;
                isCanceling = false;
                updateRecordingUi(false);
            }
        }
    };

    /**
     * Slides the record button and record layout back by their offsets from the saved start
     * positions, then repositions the indicator and hides the arrow.
     */
    private void resetScaleAndHide() {
        animateSlide(actionButton.getX() - buttonStartX, voiceRecordLayout.getX()-containerStartX);
        // Both scale animators run from 1f to 1f over 500 ms, so the button ends at full size and
        // its scale does not change.
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(actionButton, "scaleX", 1f, 1f);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(actionButton, "scaleY", 1f, 1f);
        AnimatorSet scaleAnimatorSet = new AnimatorSet();
        scaleAnimatorSet.playTogether(scaleDownX, scaleDownY);
        scaleAnimatorSet.setDuration(500);
        scaleAnimatorSet.start();

        positionRecordIndicator();
        arrowView.setVisibility(View.GONE);
    }

    /**
     * False when no presenter is attached, so callers can check for a session without a null check
     * of their own.
     */
    private boolean hasPresenterSession() {
        BasePresenter basePresenter = presenter;
        return null != basePresenter && ((ChatPresenter) basePresenter).hasSession();
    }
}
