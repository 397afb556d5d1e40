/*
 * Hosts a binder's conversation header and routes the host's menu, its activity results and the
 * chat's callbacks. The constructor inflates the header, attaches ConversationPresenter and
 * ChatPresenter to the binder and to this object, and registers the binder as the open one;
 * cleanup undoes those steps and must run when the host is destroyed. Menu picks start pickers
 * with the REQUEST_ codes, and their results come back through onActivityResult, which turns them
 * into invites or uploads on ConversationPresenter. Both presenters report back through the view
 * methods, which share one progress bar and one call button in the header.
 */
package com.belrazo.binder.ui.conversation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.common.typing.TypingState;
import com.belrazo.binder.media.MediaPickTask.PickedImage;
import com.belrazo.binder.media.MediaPickTask.VideoInfo;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.Binder4;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.EntityStore;
import com.belrazo.binder.model.entity.MessageParent;
import com.belrazo.binder.model.entity.ToDo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.common.ActivityRouter;
import com.belrazo.binder.ui.common.MeetLauncher;
import com.belrazo.binder.ui.common.PageLauncher;
import com.belrazo.binder.ui.notification.BinderNotificationManager;
import com.belrazo.binder.ui.util.FileUriUtils;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.binder.ui.vo.BaseVo;
import com.belrazo.binder.ui.vo.BinderVoMapper;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.common.framework.R;
import com.belrazo.binder.ui.util.MemberUtils;
import com.belrazo.mepsdk.calendar.CallNowFragment;
import com.belrazo.mepsdk.chat.ChatPresenter;
import com.belrazo.mepsdk.chat.ChatView;
import com.belrazo.mepsdk.chat.InviteViaEmailActivity;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.parceler.Parcels;

/**
 * The conversation around the chat, as its host shows it: the header (title, subtitle, member
 * count, call button) over the chat, the invites and uploads the options start, the chat's picks
 * and its attach panel's places. It drives ConversationPresenter from the host's create to its
 * destroy, and marks the binder opened so its pushes are not shown meanwhile.
 */
public class ConversationScreen implements ConversationView, ConversationController, ChatOptions, ChatView,
        TypingState.Host {

    private static final String TAG = "ConversationScreen";
    /**
     * Request codes the host must pass on to onActivityResult unchanged; each one selects how the
     * returned data is read there.
     */
    public static final int REQUEST_INVITE = 161;
    public static final int REQUEST_DOCUMENT = 162;
    public static final int REQUEST_IMAGE = 163;
    public static final int REQUEST_VIDEO = 164;

    private final Activity activity;
    private final UserBinder binder;
    /**
     * Loads the header's data and carries out uploads, invites, whiteboards and the group or
     * scheduled calls.
     */
    private final ConversationPresenter presenter = new ConversationPresenter();
    /** The chat's members, and a 1:1 chat's call or meet with the peer. */
    private final ChatPresenter chatPresenter = new ChatPresenter();
    private final TextView title;
    private final TextView subtitle;
    private final TextView memberCount;
    private final ProgressBar progress;
    private final View callButton;

    /**
     * The header is inflated without attaching and then added, so parent receives it as its last
     * child.
     */
    public ConversationScreen(Activity activity, ViewGroup parent, UserBinder binder) {
        this.activity = activity;
        this.binder = binder;
        View header = activity.getLayoutInflater().inflate(R.layout.conversation_header, parent, false);
        parent.addView(header);
        title = header.findViewById(R.id.conversation_title);
        subtitle = header.findViewById(R.id.conversation_subtitle);
        memberCount = header.findViewById(R.id.conversation_member_count);
        progress = header.findViewById(R.id.conversation_progress);
        callButton = header.findViewById(R.id.conversation_call);
        callButton.setOnClickListener(v -> call());
        memberCount.setOnClickListener(v -> chatPresenter.showMemberList());
        presenter.attach(binder);
        presenter.attachView(this);
        chatPresenter.initialize(binder);
        chatPresenter.attachView(this);
        // Stays set until cleanup passes null.
        BinderNotificationManager.getInstance().setOpenedBinderId(binder.getId());
    }

    /**
     * Undoes the constructor in order: the open-binder mark is cleared first, then
     * ConversationPresenter is cleaned up, and ChatPresenter is detached from this view before its
     * own cleanup.
     */
    public void cleanup() {
        BinderNotificationManager.getInstance().setOpenedBinderId(null);
        presenter.cleanup();
        chatPresenter.detachView();
        chatPresenter.cleanup();
    }

    /** The binder's scheduled meet is joined or started; a 1:1 chat calls the peer; any other binder calls. */
    private void call() {
        // A scheduled binder takes precedence, so a scheduled 1:1 binder starts its meet instead
        // of calling the peer.
        if (binder.isScheduled()) {
            presenter.startScheduledMeet(binder);
        } else if (binder.isOneOnOne()) {
            chatPresenter.startAudioCall(false);
        } else {
            presenter.startAudioCall();
        }
    }

    /** The options of the host's menu this screen answers. */
    public boolean onOptionSelected(int itemId) {
        // Returns true for the five items handled here so the host stops looking; false leaves
        // every other item to the host.
        if (itemId == R.id.menu_conversation_invite) {
            inviteMembers(null);
        } else if (itemId == R.id.menu_conversation_document) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            activity.startActivityForResult(intent, REQUEST_DOCUMENT);
        } else if (itemId == R.id.menu_conversation_image) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            activity.startActivityForResult(intent, REQUEST_IMAGE);
        } else if (itemId == R.id.menu_conversation_video) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
            activity.startActivityForResult(intent, REQUEST_VIDEO);
        } else if (itemId == R.id.menu_conversation_whiteboard) {
            // The whiteboard is created at the screen's pixel size, e.g. 1080 by 1920 on such a
            // display, and named by the localized Whiteboard string.
            DisplayMetrics screen = activity.getResources().getDisplayMetrics();
            presenter.createWhiteboard(null, screen.widthPixels, screen.heightPixels, activity.getString(R.string.Whiteboard));
        } else {
            return false;
        }
        return true;
    }

    /** The invitee's email, or a picked document or image, goes to the binder. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker, or one that returns no Intent, ends here before any request code is
        // looked at.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_INVITE) {
            InviteesVO invitees = new InviteesVO();
            // The invite screen hands back one address under the "email" extra; a missing extra
            // still yields a one-element list holding null.
            invitees.setEmails(Collections.singletonList(data.getStringExtra("email")));
            presenter.inviteMembers(invitees);
            return;
        }
        // Every request other than an invite needs a local file path; a Uri the utility cannot map
        // gives null, and the pick is dropped with a log line.
        String path = FileUriUtils.getPath(activity, data.getData());
        if (path == null) {
            Log.w(TAG, "onActivityResult: no file behind {}", data.getData());
            return;
        }
        if (requestCode == REQUEST_DOCUMENT) {
            // The file's own name, e.g. report.pdf from /sdcard/Download/report.pdf, becomes the
            // document's name.
            presenter.uploadDocument(null, path, new File(path).getName());
        } else if (requestCode == REQUEST_IMAGE) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Decoding bounds only reads the image header and fills outWidth and outHeight without
            // allocating pixels; if the file cannot be decoded they are -1.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            PickedImage image = new PickedImage();
            // The same path is given as both imagePath and path.
            image.imagePath = path;
            image.path = path;
            image.width = bounds.outWidth;
            image.height = bounds.outHeight;
            presenter.createImageFile(image, null);
        } else if (requestCode == REQUEST_VIDEO) {
            presenter.createVideoFile(videoInfo(path), null);
        }
    }

    /** The video's size and length, as the file tells them. */
    private static VideoInfo videoInfo(String path) {
        VideoInfo info = new VideoInfo();
        info.path = path;
        // The retriever is closed by try-with-resources; a file it cannot open, an unparsable
        // number or a failed close is only logged, and the info is returned with whatever was
        // filled before the failure.
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(path);
            info.width = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.length = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException | java.io.IOException e) {
            Log.w(TAG, "videoInfo: {} unread: {}", path, e.getMessage());
        }
        return info;
    }

    /**
     * Missing metadata counts as 0, e.g. no duration gives length 0, while "1920" gives 1920; text
     * that is not a whole number throws NumberFormatException, which videoInfo catches.
     */
    private static long number(String text) {
        return text == null ? 0 : Long.parseLong(text);
    }

    @Override
    public void inviteMembers(List<BinderMember> members) {
        // The result returns to the host as REQUEST_INVITE, which onActivityResult turns into an
        // InviteesVO with one email.
        activity.startActivityForResult(InviteViaEmailActivity.newIntent(activity), REQUEST_INVITE);
    }

    @Override
    public void jumpToBinder(Binder3 target) {
        activity.startActivity(OpenChat.ChatActivity.createStartIntent(activity, target, null));
    }

    /** The attach panel names a binder to open: its chat opens. */
    @Override
    public void openBinder(String binderId) {
        // The reference takes the current object id from EntityStore and the binder id given.
        Binder3 target = new Binder3();
        target.setObjectId(EntityStore.getCurrentObjectId());
        target.setId(binderId);
        jumpToBinder(target);
    }

    /** The attach panel's place goes to the binder as a location file. */
    @Override
    public void createLocationFile(PickedImage image, String name) {
        presenter.createLocationFile(image, null, name);
    }

    /** The to-do a feed points at. */
    @Override
    public void onPageChanged(Binder4 item) {
        // The feed's item is opened like a tap on a to-do, without details.
        onTodoSelected(item, false);
    }

    /** The to-do's flow screen. */
    @Override
    public void onTodoSelected(ToDo todo, boolean showDetails) {
        // The flow is addressed by a ChatMessage reference carrying the to-do's object id and id.
        // The host must be a FragmentActivity, or the cast throws ClassCastException.
        ChatMessage flow = new ChatMessage();
        flow.setObjectId(todo.getObjectId());
        flow.setId(todo.getId());
        PageLauncher.openFlow((FragmentActivity) activity, flow, false);
    }

    @Override
    public void showProgress() {
        // The one progress bar is shared by loading, uploads, calls and meets, so hiding it for
        // one hides it for all.
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void showError(int errorCode, String message) {
        // Only the code goes into the localized warning.
        ToastUtils.showWarning(activity, activity.getString(R.string.Conversation_Failed, errorCode));
    }

    @Override
    public void setTitle(String text) {
        // A null title leaves the previous text in place.
        if (text != null) {
            title.setText(text);
        }
    }

    @Override
    public void setSubtitle(String text, long time) {
        subtitle.setText(text);
        // Hidden only for null; an empty string keeps the row visible but blank.
        subtitle.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showBinderName(String name) {
        setTitle(name);
    }

    @Override
    public void setMemberCount(int count) {
        // count is both the plural quantity and the format argument, so 1 picks the singular form
        // and 3 the plural form with 3 filled in.
        memberCount.setText(activity.getResources().getQuantityString(R.plurals.x_Members, count, count));
    }

    @Override
    public void setMeetEnabled(boolean enabled) {
        // setEditable drives the same enabled state, so the later of the two calls wins.
        callButton.setEnabled(enabled);
    }

    @Override
    public void setCallButtonVisible(boolean visible) {
        callButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setBinderOptionsShown(boolean shown) {
        // invalidateOptionsMenu makes the host rebuild its options menu.
        activity.invalidateOptionsMenu();
    }

    @Override
    public void setEditable(boolean editable) {
        callButton.setEnabled(editable);
    }

    @Override
    public void updateMenu() {
        activity.invalidateOptionsMenu();
    }

    /** The member count the loaded binder gives. */
    @Override
    public void updateItems() {
        // A null list, e.g. before members load, leaves the shown count as it was.
        List<BaseVo> members = presenter.getMemberItems();
        if (members != null) {
            setMemberCount(members.size());
        }
    }

    @Override
    public void refreshBinder() {
        presenter.attachView(this);
    }

    @Override
    public void refreshContent() {
        updateItems();
    }

    @Override
    public void addItem(BinderItem item) {
        Log.d(TAG, "addItem: {}", item);
    }

    @Override
    public void showItem(BinderFile item) {
        showAttachment(item);
    }

    @Override
    public void showMessage(ChatMessage message) {
        new AlertDialog.Builder(activity).setMessage(message.getText()).setPositiveButton(R.string.OK, null).show();
    }

    @Override
    public void showParent(MessageParent parent) {
        Log.d(TAG, "showParent: {}", parent.getId());
    }

    @Override
    public void showToDo(ToDo todo) {
        onTodoSelected(todo, true);
    }

    @Override
    public void showAttachment(Attachment attachment) {
        // A file's page (a new whiteboard, say) opens in the page viewer.
        Binder2 owner = new Binder2();
        // The page viewer gets a Binder2 reference built from the attachment's object id.
        owner.setObjectId(attachment.getObjectId());
        PageLauncher.openPage(activity, owner, attachment);
    }

    /** The chat's members, to call from the call-now screen. */
    @Override
    public void showMemberItems(final ArrayList<BaseVo> items) {
        // A null list opens nothing.
        if (items == null) {
            return;
        }
        List<BinderMember> members = new ArrayList<>();
        for (BaseVo item : items) {
            BinderMember member = new BinderMember();
            // Each member is keyed by this binder's id and the item's id; false turns video off on
            // the call-now screen.
            member.setObjectId(binder.getId());
            member.setId(item.getId());
            members.add(member);
        }
        displayMembersAndNotify(members, false);
    }

    /** The call-now screen with the members (less the user) to call, or to meet with on Start. */
    @Override
    public void displayMembersAndNotify(final List<BinderMember> members, boolean videoCall) {
        // The members travel as MemberVO items wrapped with Parceler so the bundle can carry them;
        // the binder goes along as its VO under "UserBinderVO".
        ArrayList<BaseVo> invitees = new ArrayList<>();
        for (BinderMember member : members) {
            MemberVO vo = new MemberVO();
            vo.setMember(member);
            invitees.add(vo);
        }
        Bundle args = new Bundle();
        args.putParcelable("invitees", Parcels.wrap(invitees));
        args.putBoolean("arg_video_enabled", videoCall);
        args.putParcelable("UserBinderVO", Parcels.wrap(BinderVoMapper.fromUserBinder(binder)));
        // CallNowFragment runs inside the activity class the router maps to FRAGMENT_HOST, with
        // the bundle as its arguments.
        ToastUtils.startFragment(activity, ActivityRouter.getActivityClass(ActivityRouter.FRAGMENT_HOST), CallNowFragment.class.getName(), args, null);
    }

    @Override
    public void displayMembers(List<BinderMember> members) {
        new AlertDialog.Builder(activity).setTitle(R.string.Conversation_Members).setItems(names(members), null).show();
    }

    private static String[] names(List<BinderMember> members) {
        // One display name per member, in the members' order.
        String[] names = new String[members.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = MemberUtils.getDisplayName(members.get(i));
        }
        return names;
    }

    @Override
    public void refreshData() {
        updateItems();
    }

    /**
     * The ChatView callbacks from here on map onto the ConversationView ones, so chat and
     * conversation events share the header's toasts, progress bar and meet launch.
     */
    @Override
    public void showError() {
        showCallError();
    }

    @Override
    public void showPeer(BinderMember peer) {
        showPeerCall(peer);
    }

    @Override
    public void showInviteLink(String meetId) {
        openMeet(meetId);
    }

    @Override
    public void prepareCall() {
        showCallLoading();
    }

    @Override
    public void showInviteError(int errorCode, String message) {
        ToastUtils.showWarning(activity, activity.getString(R.string.Conversation_Invite_Failed, errorCode));
    }

    @Override
    public void showOwnerCapable() {
        Log.d(TAG, "showOwnerCapable");
    }

    @Override
    public void showOwnerNotCapable() {
        Log.d(TAG, "showOwnerNotCapable");
    }

    @Override
    public void showSizeWarning() {
        ToastUtils.showWarning(activity, activity.getString(R.string.Conversation_Too_Large));
    }

    @Override
    public void dismissUploadProgress() {
        hideProgress();
    }

    @Override
    public void showCallLoading() {
        showProgress();
    }

    @Override
    public void showMeetLoading() {
        showProgress();
    }

    @Override
    public void showCallError() {
        ToastUtils.showWarning(activity, activity.getString(R.string.Conversation_Call_Failed));
    }

    /** The meet screen of the call just started, with the peer it rings. */
    @Override
    public void showPeerCall(BinderMember peer) {
        Bundle args = new Bundle();
        // The peer is wrapped as a UserImpl under "call_peer_user" for the meet screen.
        args.putParcelable("call_peer_user", new UserImpl(peer));
        MeetLauncher.launch(activity, args);
    }

    @Override
    public void openMeet(String meetUrl) {
        // The meet screen opens with no arguments.
        MeetLauncher.launch(activity, null);
    }

    @Override
    public void updateCallStarted() {
        // The call button is hidden while a call runs and shown again when it ends.
        setCallButtonVisible(false);
    }

    @Override
    public void updateCallEnded() {
        setCallButtonVisible(true);
    }
}
