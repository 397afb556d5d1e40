/*
 * Drives a conversation screen for one binder. setBinder builds an empty BinderObject keyed by the
 * binder id, a binder controller that reports back through the BinderListener methods here, and a
 * file creator and sub-file loader that share that model; it also looks up the binder's chat
 * controller. bindView attaches the view and asks the controller for the binder; onBinderLoaded
 * then picks the peer, refreshes the view and fetches members and settings, and each of those
 * re-evaluates the call button when it arrives. Image, video, location, document and whiteboard
 * uploads first pass through resolveUniqueName, which loads the target folder's files and hands
 * the name and that list to FileUtils.getUniqueName, and file batches share the pendingUploads
 * counter that dismisses the upload progress. setBinder (reached through attach) has to run before
 * bindView so the refresh has a controller, and cleanup nulls the collaborators so that upload
 * callbacks arriving later return early.
 */
package com.belrazo.binder.ui.conversation;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.base.event.AppEvent;
import com.belrazo.binder.base.event.EventManager;
import com.belrazo.binder.base.event.WhiteboardEvent;
import com.belrazo.binder.media.MediaPickTask.PickedImage;
import com.belrazo.binder.media.MediaPickTask.VideoInfo;
import com.belrazo.binder.base.mvp.BaseView;
import com.belrazo.binder.base.mvp.Presenter;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderItem;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.DesktopFiles;
import com.belrazo.binder.model.entity.ImportTarget;
import com.belrazo.binder.model.entity.MessageParent;
import com.belrazo.binder.model.entity.ToDo;
import com.belrazo.binder.model.entity.User;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.BinderApi3;
import com.belrazo.binder.service.BinderControllerImpl;
import com.belrazo.binder.service.interactor.DesktopImporter;
import com.belrazo.binder.service.interactor.DesktopImporterImpl;
import com.belrazo.binder.service.FileCreator;
import com.belrazo.binder.service.interactor.FileCreatorImpl;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.service.interactor.SubFileLoader;
import com.belrazo.binder.service.SubFileSubscriber;
import com.belrazo.binder.service.util.MemberUtils;
import com.belrazo.binder.service.util.SyncHelper;
import com.belrazo.binder.support.BinderSupport;
import com.belrazo.binder.support.CallSupport;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.call.CallOptions;
import com.belrazo.binder.ui.call.session.CallManager;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.FeatureFlags;
import com.belrazo.binder.ui.util.FileLimits;
import com.belrazo.binder.ui.util.FileSizeUtils;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.ItemOpener;
import com.belrazo.binder.ui.util.MimeTypes;
import com.belrazo.binder.ui.util.ProgressHelper;
import com.belrazo.binder.ui.vo.BaseVo;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.common.framework.R;
import com.belrazo.core.CoreSession;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatMemberImpl;
import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConversationPresenter extends Presenter implements ConversationContract, BinderApi3.BinderListener {
    private final static String TAG = "c";
    /**
     * The binder handed to setBinder; it supplies the id and object id for refreshes and the
     * meet-ongoing and one-on-one state, and it is the binder passed along when calls and meets
     * start.
     */
    private UserBinder binder;
    /**
     * Model created empty in setBinder with only the binder id set, then shared with the file
     * creator and sub-file loader; onBinderLoaded reads its one-to-one flag and members, and
     * BinderSupport.setBinder is applied to it before chat-controller listeners run.
     */
    private BinderObject binderModel;
    private BinderControllerImpl binderController;
    private ChatControllerImpl chatController;
    private FileCreator fileCreator;
    private SubFileLoader subFileLoader;
    /**
     * Null until fetchAllMembers completes or a membership callback arrives; onMembersAdded and
     * onMembersRemoved adjust it, a later fetchAllMembers result replaces it outright, and its
     * filtered size decides whether the call button can show.
     */
    private List<BinderMember> members;
    /**
     * The other participant: set in onBinderLoaded for one-to-one binders or chosen in
     * startAudioCall, and cleared by cleanup or when a one-on-one binder falls below two members.
     */
    private BinderMember mPeerMember;
    /**
     * Outstanding uploads in the current batch: uploadFiles sets it to the batch size, each file
     * lowers it by one when it finishes, fails or is skipped, and upload progress is dismissed
     * once it reaches zero or less.
     */
    private int pendingUploads = 0;
    /**
     * The settings "tags" map from fetchSettings; while it is null, or lacks a key, the option and
     * meet-start flags read as enabled.
     */
    private Map<String, String> mSettings;
    /**
     * Helper registered after an up-to-date failure with code 3000; it stays registered until it
     * reports 1 or cleanup runs.
     */
    private ProgressHelper mProgressTask;

    /**
     * Checks run in order and the first match wins: an ongoing meet hides the button, then a
     * filtered member list of exactly one hides it, then one-to-one binders need a peer with a
     * user id plus meet-from-binder enabled, and other binders need FeatureFlags.isCallAllowed as
     * well. For example, a group binder with three filtered members whose Start_Meet_From_Binder
     * tag is "0" gets a hidden button.
     */
    private void updateCallButton() {
        if (binderModel == null || binderController == null) {
            Log.w(TAG, "checkCallButton: no binder object!");
            return;
        }
        if (mView == null) {
            Log.w(TAG, "checkCallButton: mView is null!");
            return;
        }
        if (isMeetOngoing()) {
            ((ConversationView) mView).setCallButtonVisible(false);
            return;
        }
        // A null member list skips this test, so before fetchAllMembers returns only the
        // one-to-one and group rules apply.
        if (members != null && MemberUtils.filter(members).size() == 1) {
            ((ConversationView) mView).setCallButtonVisible(false);
        } else if (binderModel.isOneToOne()) {
            if (mPeerMember == null || TextUtils.isEmpty(mPeerMember.getUserId())) {
                ((ConversationView) mView).setCallButtonVisible(false);
            } else {
                ((ConversationView) mView).setCallButtonVisible(isMeetFromBinderEnabled());
            }
        } else {
            ((ConversationView) mView).setCallButtonVisible(FeatureFlags.isCallAllowed(binderModel) && isMeetFromBinderEnabled());
        }
    }

    /**
     * Shown unless the tag is present with a value other than exactly "1"; a missing settings map
     * or key means shown, and a value such as "0" or "true" hides the options.
     */
    private boolean isBinderOptionsShown() {
        if (mSettings == null || !mSettings.containsKey("Show_Binder_Options")) {
            return true;
        }
        return mSettings.get("Show_Binder_Options").equals("1");
    }

    /**
     * Same rule as isBinderOptionsShown for the Start_Meet_From_Binder tag: enabled by default and
     * disabled by any value other than "1".
     */
    private boolean isMeetFromBinderEnabled() {
        if (mSettings == null || !mSettings.containsKey("Start_Meet_From_Binder")) {
            return true;
        }
        return mSettings.get("Start_Meet_From_Binder").equals("1");
    }

    /**
     * Sends a Binder3 that carries only the binder's object id and id. No callback is passed, so
     * the presenter hears about the outcome only through the listener that setBinder registered;
     * before setBinder there is no controller and the request is skipped.
     */
    private void requestBinderRefresh() {
        if (binderController != null) {
            Binder3 entry = new Binder3();
            entry.setObjectId(binder.getObjectId());
            entry.setId(binder.getId());
            binderController.fetchBinder(entry, null);
        }
    }

    /**
     * Maps each member from getMembers(true) to a MemberVO holding name and id, for the view's
     * member picker. Returns null rather than an empty list when no model exists.
     */
    public ArrayList<BaseVo> getMemberItems() {
        if (binderModel != null) {
            List<BinderMember> binderMembers = binderModel.getMembers(true);
            ArrayList<BaseVo> items = new ArrayList<>();
            for (BinderMember member : binderMembers) {
                BaseVo vo = new MemberVO();
                vo.setName(member.getName());
                vo.setId(member.getId());
                items.add(vo);
            }
            return items;
        }
        return null;
    }

    /**
     * Factory used by setBinder; a subclass can override it to supply another controller.
     */
    BinderControllerImpl createBinderController(){
        return new BinderControllerImpl();
    }

    /**
     * Only a binder of type 2 with a peer and no admin member goes straight to a call; every other
     * case, including other binder types, shows the member list so the user can choose. A direct
     * call is used when CallSupport reports support; otherwise a meet is created and the peer is
     * invited to it.
     */
    public void startAudioCall() {
        Log.d(TAG, "startAudioCall: begin");
        if (binderModel != null) {
            if(binderModel.getBinderType() == 2) {
                // Set by any admin member; for example members self, one admin and one other still
                // end in the member list.
                boolean adminIncluded = false;
                List<BinderMember> members = binderModel.getMembers(true);
                if (members != null) {
                    for (BinderMember member: members) {
                        if (member.isAdmin()) {
                            adminIncluded = true;
                            // Admin members are never picked as the peer.
                            continue;
                        }
                        // Keeps a peer already set by onBinderLoaded and otherwise takes the first
                        // member who is neither the current user nor an admin.
                        if (!member.isMyself() && mPeerMember == null) {
                            mPeerMember = member;
                        }
                    }
                }
                Log.d(TAG, "startAudioCall: mPeerMember={}", mPeerMember);
                if (mPeerMember != null && !adminIncluded) {
                    if (CallSupport.isSupported()) {
                        ((ConversationView) mView).showCallLoading();
                        CallOptions.Request request = new CallOptions.Request();
                        request.binder = binder;
                        // The request carries this binder; on success the session is stored
                        // through CallManager before the view shows the peer call.
                        MeetManager.getInstance().startCall(null, new UserImpl(mPeerMember), request, new ApiCallback<CallSession>() {
                            @Override
                            public void onCompleted(CallSession callSession) {
                                CallManager.getInstance().setSession(callSession);
                                // The view may have been detached while the call was being set up,
                                // so every callback checks it again.
                                if (mView != null) {
                                    ((ConversationView) mView).showPeerCall(mPeerMember);
                                    ((ConversationView) mView).hideProgress();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                if (mView != null) {
                                    ((ConversationView) mView).showCallError();
                                    ((ConversationView) mView).hideProgress();
                                }
                            }
                        });
                    } else {
                        if (mView != null) {
                            ((ConversationView) mView).showMeetLoading();
                        }
                        // The meet topic is built from a string resource with the current user's
                        // name as its argument.
                        String userName = ProfileInteractorImpl.getInstance().getCurrentUser().getName();
                        String meetTopic = AppEnvironment.formatString(R.string._Meet, new Object[]{userName});
                        MeetManager.getInstance().createMeet(meetTopic, null, new MeetManager.MeetCallback() {
                            @Override
                            public void onSuccess(String meetId) {
                                InviteesVO invitees = new InviteesVO();
                                // The peer is invited by email when one exists; only when the
                                // email is empty is its user id used instead, and the email list
                                // is set even when empty.
                                List<String> emails = new ArrayList<>();
                                if (!TextUtils.isEmpty(mPeerMember.getEmail())) {
                                    emails.add(mPeerMember.getEmail());
                                }
                                invitees.setEmails(emails);
                                if (emails.isEmpty()) {
                                    List<String> ids = new ArrayList<>();
                                    ids.add(mPeerMember.getUserId());
                                    invitees.setUserIds(ids);
                                }
                                // The invite has no callback, so the meet is opened whatever the
                                // invite's outcome.
                                MeetManager.getInstance().inviteToMeet(invitees, null, null);
                                if (mView != null) {
                                    ((ConversationView) mView).openMeet(meetId);
                                    ((ConversationView) mView).hideProgress();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                if (mView != null) {
                                    ((ConversationView) mView).hideProgress();
                                }
                            }
                        });
                    }

                } else {
                    ((ConversationView) mView).showMemberItems(getMemberItems());
                }
            } else {
                ((ConversationView) mView).showMemberItems(getMemberItems());
            }
        }
        Log.d(TAG, "startAudioCall: end");
    }

    /**
     * Any view that is not a ConversationView fails the cast with a ClassCastException.
     */
    @Override
    public void attachView(BaseView view) {
        bindView((ConversationView) view);
    }

    /**
     * The argument must be the UserBinder this screen shows; it goes straight to setBinder.
     */
    @Override
    public void attach(Object args) {
        setBinder((UserBinder) args);
    }

    /**
     * Meet is enabled from the user's flag unless FeatureFlags.isManagedBinder holds for the
     * binder. The progress shown here is hidden again in onBinderLoaded after the refresh lands.
     */
    public void bindView(ConversationView view) {
        super.attachView(view);
        ((ConversationView) mView).setMeetEnabled(CoreSession.getInstance().getCurrentUser().isMeetEnabled() && !FeatureFlags.isManagedBinder(binder));
        ((ConversationView) mView).showProgress();
        requestBinderRefresh();
    }

    /**
     * Registers for the AppEvent handlers below and rebuilds every per-binder collaborator, so
     * each call starts from a fresh model.
     */
    public void setBinder(UserBinder binder) {
        EventManager.getInstance().register(this);
        ConversationHelper.reset();
        this.binder = binder;
        binderModel = new BinderObject();
        binderModel.setBinderId(this.binder.getId());
        binderController = createBinderController();
        binderController.setBinderListener(this);
        fileCreator = new FileCreatorImpl();
        fileCreator.setBinder(binderModel);
        subFileLoader = new SubFileSubscriber();
        subFileLoader.init(binderModel, null, null);
        // The chat controller is looked up under the binder id and the key "ChatController"; it
        // may be absent, and every use checks it for null.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(
                binder.getId(), "ChatController");
    }

    public boolean isMeetOngoing() {
        return binder != null && binder.isMeetOngoing();
    }

    /**
     * Releases the controller, sub-file loader, progress helper and event registration. The nulled
     * file creator and loader make upload callbacks that arrive afterwards return early, and the
     * counter is reset so a later batch starts from zero.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        mPeerMember = null;
        if (binderController != null) {
            binderController.cleanup();
            binderController = null;
        }
        fileCreator = null;
        if (subFileLoader != null) {
            subFileLoader.cleanup();
            subFileLoader = null;
        }
        pendingUploads = 0;
        if (mProgressTask != null) {
            mProgressTask.unregister();
            mProgressTask = null;
        }
        EventManager.getInstance().unregister(this);
    }

    /**
     * Hands the request to the chat controller's more-files listener when one is set and returns
     * true; false tells the caller that nothing handled it.
     */
    @Override
    public boolean openMoreFiles(final Context context, Binder entity) {
        boolean needCallback = false;
        if (chatController != null && chatController.getMoreFilesActionListener() != null) {
            BinderSupport.setBinder(binderModel, entity);
            chatController.getMoreFilesActionListener().onAction(null, null);
            needCallback = true;
        }
        return needCallback;
    }

    /**
     * The whole path string is made unique as the file name, and the resulting key becomes the
     * upload key for the location file. Both steps only log their outcome.
     */
    @Override
    public void createLocationFile(final PickedImage pickedImg, final Binder entity, final String path) {
        resolveUniqueName(entity, path, new BaseApi.Callback<String>() {
            @Override
            public void onCompleted(String uploadKey) {
                if (fileCreator == null) {
                    return;
                }
                fileCreator.createLocationFile(entity, pickedImg.imagePath, uploadKey,
                        pickedImg.width, pickedImg.height, pickedImg.previewPath, pickedImg.extras, false,
                        new BaseApi.Callback<BinderFile>() {

                            @Override
                            public void onCompleted(BinderFile item) {
                                Log.d(TAG, "createLocationFile onCompleted(),getName {}", item.getName());
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e(TAG, "createLocationFile onError(), errorCode={}, message={}",
                                        errorCode, errorMsg);
                            }

                        });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "createLocationFile onError(), errorCode={}, message={}",
                        errorCode, errorMsg);
            }
        });
    }

    /**
     * Invites by email, user id and unique id in one controller call. On success an owner also
     * fetches settings and shows owner-capable only when has_board_owner_delegate is present and
     * true; every other outcome, including non-owners and a failed fetch, shows not capable.
     */
    @Override
    public void inviteMembers(InviteesVO model) {
       if (binderController != null) {
           binderController.inviteMembers(model.getEmails(), model.getUserIds(), model.getUniqueIds(), null, null, 200, null, true, false, false, new BaseApi.Callback<Void>() {

               @Override
               public void onCompleted(Void result) {
                   Log.d(TAG, "inviteMembers onCompleted");
                   if (binderController != null && FeatureFlags.isOwner(binderModel)) {
                       binderController.fetchSettings(new BaseApi.Callback<Map<String, Object>>() {
                           @Override
                           public void onCompleted(Map<String, Object> result) {
                               if (result.containsKey("has_board_owner_delegate")) {
                                   // The value is unboxed from Object, so it must be a Boolean.
                                   boolean ownerCap = (Boolean)result.get("has_board_owner_delegate");
                                   Log.d(TAG, "fetchOwnerCap: value={}", ownerCap);
                                   if (mView != null) {
                                       if (ownerCap) {
                                           ((ConversationView) mView).showOwnerCapable();
                                       } else {
                                           ((ConversationView) mView).showOwnerNotCapable();
                                       }
                                   }
                               } else {
                                    if (mView != null) {
                                        ((ConversationView) mView).showOwnerNotCapable();
                                    }
                               }
                           }

                           @Override
                           public void onError(int errorCode, String errorMsg) {
                               if (mView != null) {
                                   ((ConversationView) mView).showOwnerNotCapable();
                               }
                           }
                       });
                   } else {
                       if (mView != null) {
                           ((ConversationView) mView).showOwnerNotCapable();
                       }
                   }
               }

               @Override
               public void onError(int errorCode, String errorMsg) {
                   Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                   // FileLimits.handleError sees the code before the view shows the invite error.
                   FileLimits.handleError(errorCode);
                   if (mView != null) {
                       ((ConversationView) mView).showInviteError(errorCode, errorMsg);
                   }
               }
           });
       }
    }

    /**
     * Returns without effect when a meet is already started or the binder has no meet id;
     * otherwise it shows progress and opens the URL delivered by joinMeetById.
     */
    @Override
    public void joinMeet(UserBinder binder) {
        if(MeetManager.isMeetStarted()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }

        Log.d("CalendarPresenterImpl", "joinMeet meetId" + binder.getMeetId());

        if (TextUtils.isEmpty(binder.getMeetId())) {
            return;
        }
        if (mView != null) {
            ((ConversationView) mView).showProgress();
        }
        MeetManager.getInstance().joinMeetById(binder.getMeetId(),
                new MeetManager.MeetJoinCallback() {
                    @Override
                    public void onSuccess(String vanityURL) {
                        if (mView != null) {
                            ((ConversationView) mView).openMeet(vanityURL);
                            ((ConversationView) mView).hideProgress();
                        }
                    }

                    @Override
                    public void onInfo(MeetManager.MeetInfo meetInfo) {

                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (mView != null) {
                            ((ConversationView) mView).hideProgress();
                        }
                    }
                }, null);
    }

    /**
     * Only scheduled binders proceed: a binder the user has already joined goes to joinMeet, any
     * other starts the scheduled meet. The peer lookup feeds only the log.
     */
    @Override
    public void startScheduledMeet(UserBinder binder) {
        if(MeetManager.isMeetStarted()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }
        if (binder != null && binder.isScheduled()) {
            if(binder.isJoined()) {
                joinMeet(binder);
            } else {
                BinderMember meetMember = FeatureFlags.getPeerMember(binder);
                Log.d(TAG, "startScheduledMeet: peer={}", meetMember);
                startMeet(binder);
            }
        } else {
            Log.w(TAG, "startScheduledMeet(), the parameter is invalid!");
        }
    }

    /**
     * Opens the URL returned for the scheduled meet; an error only hides the loading indicator.
     */
    private void startMeet(UserBinder binder) {
        if (mView != null) {
            ((ConversationView) mView).showMeetLoading();
        }
        MeetManager.getInstance().startScheduledMeet(binder, null, new MeetManager.MeetCallback() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (mView != null) {
                    ((ConversationView) mView).hideProgress();
                }
            }

            @Override
            public void onSuccess(String vanityURL) {
                if (mView != null) {
                    ((ConversationView) mView).openMeet(vanityURL);
                    ((ConversationView) mView).hideProgress();
                }
            }
        }, null);
    }

    /**
     * Fetches one entity by id and sequence and sends it to the matching view method by runtime
     * type: message, parent, to-do or attachment. A null entity, any other type or an error
     * produces no view change.
     */
    @Override
    public void fetchEntity(String id, long sequence) {
        if (binderController != null) {
            binderController.fetchEntity(id, sequence, new BaseApi.Callback<BaseEntity>() {

                @Override
                public void onCompleted(BaseEntity entity) {
                    if (mView != null && entity != null) {
                        if (entity instanceof ChatMessage) {
                            ChatMessage message = (ChatMessage) entity;
                            ((ConversationView) mView).showMessage(message);
                        } else if (entity instanceof MessageParent) {
                            ((ConversationView) mView).showParent((MessageParent) entity);
                        } else if (entity instanceof ToDo) {
                            ((ConversationView) mView).showToDo((ToDo) entity);
                        } else if (entity instanceof Attachment) {
                            ((ConversationView) mView).showAttachment((Attachment) entity);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "fetchEntityBySequence onError(), errorCode={}, message={}",
                            errorCode, errorMsg);
                }

            });
        }
    }

    /**
     * Missing info, an empty path, a file over the hard limit or a file that does not exist stop
     * silently. A file that only counts as oversized shows a warning and still uploads.
     */
    @Override
    public void createVideoFile(final VideoInfo info, final Binder entity) {
        if (info == null) {
            Log.e(TAG, "createVideo(), info is null");
            return;
        }
        if (TextUtils.isEmpty(info.path)) {
            return;
        }
        // exceedsLimit ends the upload, while isOversized below only warns.
        if (FileLimits.exceedsLimit(info.path)) {
            Log.w(TAG, "createVideoFile: exceed max file size!");
            return;
        }
        if (FileSizeUtils.isOversized(Arrays.asList(info.path))) {
            if (mView != null) {
                ((ConversationView) mView).showSizeWarning();
            }
        }
        final File file = new File(info.path);
        if (!file.exists()) {
            return;
        }

        // The name is the last path segment, for example "clip.mp4" from "/sdcard/DCIM/clip.mp4",
        // made unique against the target folder.
        resolveUniqueName(entity, resolveFileName(file.getAbsolutePath(), null),
                new BaseApi.Callback<String>() {
                    @Override
                    public void onCompleted(String uploadKey) {
                        // An empty key means the folder could not be loaded (or the loader was
                        // gone), so nothing is uploaded.
                        if (TextUtils.isEmpty(uploadKey)) {
                            return;
                        }
                        if (fileCreator == null) {
                            return;
                        }
                        fileCreator.createVideoFile(entity, file.getAbsolutePath(), uploadKey, info.width, info.height,
                                info.backgroundPath, info.thumbnailPath, info.length, false, new BaseApi.Callback<BinderFile>() {

                                    @Override
                                    public void onCompleted(BinderFile item) {
                                        if(mView != null) {
                                            ((ConversationView) mView).dismissUploadProgress();
                                        }
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                        Log.e(TAG, "createVideoFile(), errorCode={}, message={}",
                                                errorCode, errorMsg);
                                        if(mView != null) {
                                            ((ConversationView) mView).dismissUploadProgress();
                                            ((ConversationView) mView).showError(errorCode, errorMsg);
                                        }
                                    }

                                });
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "createVideoFile(), errorCode={}, message={}",
                                errorCode, errorMsg);
                        if(mView != null) {
                            ((ConversationView) mView).dismissUploadProgress();
                            ((ConversationView) mView).showError(errorCode, errorMsg);
                        }
                    }
                });
    }

    /**
     * After a successful upload the new file is opened with the "PDF" argument; errors need
     * nothing here because uploadResource already shows them.
     */
    @Override
    public void uploadDocument(Binder entity, String path, String fileName) {
        uploadResource(entity, path, fileName, new BaseApi.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile binderItem) {
                ItemOpener.openFile(binderItem, "PDF");
            }

            @Override
            public void onError(int i, String s) {
            }
        });
    }

    /**
     * Shared upload path. Each terminal outcome lowers pendingUploads and dismisses progress at
     * zero, errors are shown on the view and forwarded, and the optional callback receives the
     * created file. Single uploads that never set the counter push it below zero, which the "<= 0"
     * tests still treat as done.
     */
    private void uploadResource(final Binder entity, final String path, String name, final BaseApi.Callback<BinderFile> callback) {
        final String fileName = resolveFileName(path, name);
        resolveUniqueName(entity, fileName, new BaseApi.Callback<String>() {
            @Override
            public void onCompleted(String uploadKey) {
                // No unique name means the folder's files were not available; the file counts as
                // finished without an upload or an error.
                if (TextUtils.isEmpty(uploadKey)) {
                    pendingUploads--;
                    if (pendingUploads <= 0) {
                        if (mView != null) {
                            ((ConversationView) mView).dismissUploadProgress();
                        }
                    }
                    return;
                }
                // After cleanup there is no creator, and the upload is dropped.
                if (fileCreator == null) {
                    return;
                }
                fileCreator.uploadResourceFile(entity, path, uploadKey, false, new BaseApi.Callback<BinderFile>() {

                    @Override
                    public void onCompleted(BinderFile item) {
                        Log.d(TAG, "uploadResourceFile onCompleted");
                        pendingUploads--;
                        if (pendingUploads <= 0) {
                            if (mView != null) {
                                ((ConversationView) mView).dismissUploadProgress();
                            }
                        }
                        if (callback != null) {
                            callback.onCompleted(item);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                        pendingUploads--;
                        if (pendingUploads <= 0) {
                            if (mView != null) {
                                ((ConversationView) mView).dismissUploadProgress();
                            }
                        }
                        if (mView != null) {
                            ((ConversationView) mView).showError(errorCode, errorMsg);
                        }
                        if (callback != null) {
                            callback.onError(errorCode, errorMsg);
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                pendingUploads--;
                if (pendingUploads <= 0) {
                    if (mView != null) {
                        ((ConversationView) mView).dismissUploadProgress();
                    }
                }
                if (mView != null) {
                    ((ConversationView) mView).showError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * A non-empty name wins; otherwise the text after the last File.separator in the path is used,
     * or the whole path when there is no separator. Both empty give "", and a path ending in a
     * separator also gives "".
     */
    private static String resolveFileName(String path, String name) {

        String fileName = "";
        if (!TextUtils.isEmpty(name)) {
            fileName = name;
        } else if(!TextUtils.isEmpty(path)) {
            int index = path.lastIndexOf(File.separator);
            if(index >= 0) {
                fileName = path.substring(index + 1);
            } else {
                fileName = path;
            }
        }
        return fileName;
    }

    // Checks the name against the folder's existing files; delivers null when they cannot be loaded
    private void resolveUniqueName(Binder entity, final String name, final BaseApi.Callback<String> callback) {
        // Once cleanup has run, the caller receives null, and its empty-key check stops the
        // upload.
        if (subFileLoader == null) {
            callback.onCompleted(null);
            return;
        }
        // Loading is asynchronous; the callback runs later, so callers must not assume the name is
        // ready on return.
        subFileLoader.loadSubFiles(entity, new BaseApi.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> files) {
                callback.onCompleted(FileUtils.getUniqueName(name, files));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, errorMsg);
                // Load failures are turned into a null completion, so callers handle a single path
                // and their onError branches are not reached through this method.
                callback.onCompleted(null);
            }
        });
    }

    /**
     * Only the hard size limit is checked here, with no oversized warning. An empty unique name
     * drops the image, and a failure from the creator is shown on the view.
     */
    @Override
    public void createImageFile(final PickedImage pickedImg, final Binder entity) {
        if (FileLimits.exceedsLimit(pickedImg.imagePath)) {
            return;
        }
        resolveUniqueName(entity, resolveFileName(pickedImg.imagePath, null), new BaseApi.Callback<String>() {
            @Override
            public void onCompleted(String uploadKey) {
                if (TextUtils.isEmpty(uploadKey)) {
                    return;
                }
                if (fileCreator == null) {
                    return;
                }

                // A source path with an image MIME type sets originalSize on the caller's
                // PickedImage, so the original path is sent along with the processed image;
                // otherwise the original goes only if the flag was already set.
                if (!TextUtils.isEmpty(pickedImg.path)
                        && MimeTypes.isImage(pickedImg.path)) {
                    pickedImg.originalSize = true;
                }
                fileCreator.createImageFile(entity, pickedImg.imagePath, uploadKey,
                        pickedImg.width, pickedImg.height, pickedImg.previewPath,
                        pickedImg.originalSize ? pickedImg.path : null, false, new BaseApi.Callback<BinderFile>() {

                            @Override
                            public void onCompleted(BinderFile item) {
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                                if (mView != null) {
                                    ((ConversationView) mView).showError(errorCode, errorMsg);
                                }
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                if (mView != null) {
                    ((ConversationView) mView).showError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Each image is uploaded independently through createImageFile, so one image's failure does
     * not stop the others and results can arrive in any order; an empty list does nothing.
     */
    @Override
    public void createImages(List<PickedImage> groupItemModels, final Binder entity) {
        if (groupItemModels == null) {
            Log.e(TAG, "Oops! createImageWithGroup(), model is null");
            return;
        }
        if (groupItemModels.size() > 0) {
            for (PickedImage item : groupItemModels) {
                createImageFile(item, entity);
            }
        }
    }

    /**
     * A local board is synced first and the binder returned by the sync is queried; a
     * CREATE_WHITEBOARD event carrying that binder, the target entity and the name is then posted
     * on the default EventBus for another handler. Other binders create the whiteboard file
     * directly under a unique name and show it. Width and height are used only on the direct path.
     */
    @Override
    public void createWhiteboard(final Binder entity, final int width, final int height, final String name) {
        if (binder != null && binder.isLocalBoard()) {
            SyncHelper.syncBinder(binder.getId(), new BaseApi.Callback<String>() {
                @Override
                public void onCompleted(String s) {
                    Log.i(TAG, "syncLocalBoard: response={}", s);
                    // The sync's response string is used as the binder id to query.
                    InteractorFactory.getInstance().makeUserBindersInteractor().queryBinder(s, new BaseApi.Callback<Binder3>() {
                        @Override
                        public void onCompleted(Binder3 userBinder) {
                            Log.i(TAG, "queryBinder: success==" + userBinder);
                            WhiteboardEvent event = new WhiteboardEvent(WhiteboardEvent.Type.CREATE_WHITEBOARD,
                                    binder.getId(), userBinder);
                            event.setBinder(entity);
                            event.setFileName(name);
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "queryBinder: errorCode={}, message={}", errorCode, errorMsg);
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "syncLocalBoard: errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        } else {
            resolveUniqueName(entity, name, new BaseApi.Callback<String>() {
                @Override
                public void onCompleted(String uploadKey) {
                    if(fileCreator == null) {
                        return;
                    }
                    fileCreator.createWhiteboardFile(entity, width, height,
                            uploadKey, false, new BaseApi.Callback<BinderFile>() {

                        @Override
                        public void onCompleted(BinderFile item) {
                            if(mView != null) {
                                ((ConversationView) mView).showItem(item);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "createWhiteboardFile, errorCode={}, message={}", errorCode,
                                    errorMsg);
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "createWhiteboardFile, errorCode={}, message={}", errorCode,
                            errorMsg);
                }
            });
        }
    }

    /**
     * Upload with no follow-up callback; uploadFile uses it for each file in a batch.
     */
    @Override
    public void uploadFileWithName(Binder entity, String localPath, String newName) {
        uploadResource(entity, localPath, newName, null);
    }

    /**
     * Wraps each member in a ChatMemberImpl tagged with the given status; a null or empty list
     * gives an empty list, so listeners always receive a list.
     */
    private List<ChangedChatMemberInfo> buildChangeInfos(List<BinderMember> binderMembers,
        ChangedChatMemberInfo.ChangedStatus changedStatus) {
        List<ChangedChatMemberInfo> infos = new ArrayList<>();
        if (binderMembers != null && !binderMembers.isEmpty()) {
            for (BinderMember member: binderMembers) {
                infos.add(new ChangedChatMemberInfo(changedStatus, new ChatMemberImpl(member)));
            }
        }
        return infos;
    }

    /**
     * Returns false and uploads nothing when the paths together exceed the hard limit; an
     * oversized batch only warns. The count is set to the full size before any upload starts so
     * that early completions cannot reach zero too soon. A new batch replaces any count still
     * outstanding, and an empty list leaves it at zero and starts nothing.
     */
    private boolean uploadFiles(final Binder entity, List<String> localPaths) {
        if (FileLimits.exceedsLimit(localPaths)) {
            return false;
        }
        if (FileSizeUtils.isOversized(localPaths)) {
            if (mView != null) {
                ((ConversationView) mView).showSizeWarning();
            }
        }
        // For example, with three paths of which one is missing, the count goes 3, then 2 right
        // away for the missing file, then to 0 as the other two finish, and progress is dismissed.
        pendingUploads = localPaths.size();
        for (int i = 0; i < localPaths.size(); i++) {
            final String path = localPaths.get(i);
            uploadFile(entity, path);
        }
        return true;
    }

    /**
     * A missing file counts as finished at once; any other file uploads under its own file name.
     */
    private void uploadFile(final Binder entity, final String path) {
        File file = new File(path);
        if (!file.exists()) {
            pendingUploads--;
            if (pendingUploads <= 0) {
                if (mView != null) {
                    ((ConversationView) mView).dismissUploadProgress();
                }
            }
            return;
        }
        uploadFileWithName(entity, path, file.getName());
    }

    @Override
    public void onBinderLoadFailed(int errorCode, String errorMsg) {
        Log.d(TAG, "onBinderLoadFailed, code={}, msg={}", errorCode, errorMsg);
    }

    @Override
    public void onMemberInfoChanged(BinderApi3.MemberInfo memberInfo) {
    }

    /**
     * Code 406 asks the view to reload the binder; other codes are only logged.
     */
    @Override
    public void onLoadError(int errorCode, String errorMsg) {
        Log.d(TAG, "onBinderLoadError, code={}, msg={}", errorCode, errorMsg);
        if (errorCode == 406) {
            if (mView != null) {
                ((ConversationView) mView).refreshBinder();
            }
        }
    }

    /**
     * Runs after a successful fetch. For one-to-one binders the first member who is not the
     * current user becomes the peer; the view is refreshed and the call button is evaluated with
     * whatever members and settings are already known. Members and settings are then fetched, and
     * each result evaluates the button again in whichever order they arrive.
     */
    @Override
    public void onBinderLoaded(boolean b) {
        Log.d(TAG, "The binder was loaded: {}" + binder.getId());

        if (binderModel.isOneToOne()) {
            for (BinderMember member : binderModel.getMembers()) {
                if (!member.isMyself()) {
                    mPeerMember = member;
                    break;
                }
            }
        }

        if (mView != null) {
            ((ConversationView) mView).setTitle(FeatureFlags.getBinderTitle(binderModel));
            ((ConversationView) mView).updateMenu();
            ((ConversationView) mView).refreshContent();
            ((ConversationView) mView).updateItems();
            ((ConversationView) mView).setBinderOptionsShown(isBinderOptionsShown());
            ((ConversationView) mView).hideProgress();
            updateCallButton();
            ((ConversationView) mView).setMeetEnabled(CoreSession.getInstance().getCurrentUser().isMeetEnabled()
                    && !FeatureFlags.isGuestOnly(binderModel));
        }

        // The result replaces any list built earlier by membership callbacks.
        binderController.fetchAllMembers(new BaseApi.Callback<List<BinderMember>>() {
            @Override
            public void onCompleted(List<BinderMember> result) {
                members = result;
                updateCallButton();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
        // The binder's settings (its tags) decide the options and the meet start.
        binderController.fetchSettings(new BaseApi.Callback<Map<String, Object>>() {
            @Override
            public void onCompleted(Map<String, Object> result) {
                // The "tags" entry is assumed to map strings to strings; a missing entry sets the
                // map to null, which returns both flags to their enabled defaults.
                mSettings = (Map<String, String>) result.get("tags");
                if (mView != null) {
                    ((ConversationView) mView).setBinderOptionsShown(isBinderOptionsShown());
                    updateCallButton();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
            }
        });
    }

    /**
     * A full reload of the binder on the view; onBinderReset also routes here.
     */
    @Override
    public void onBinderUpdated() {
        Log.d(TAG, "onBinderUpdated");
        if (mView != null) {
            ((ConversationView) mView).refreshBinder();
        }
    }

    /**
     * Only the content is refreshed; onBinderSynced and onThumbnailUpdated do the same.
     */
    @Override
    public void onContentUpdated() {
        Log.d(TAG, "onBinderUpdated");
        if (mView != null) {
            ((ConversationView) mView).refreshContent();
        }
    }

    @Override
    public void onThumbnailUpdated() {
        Log.d(TAG, "onBinderThumbnailUpdated");
        if (mView != null) {
            ((ConversationView) mView).refreshContent();
        }
    }

    /**
     * Creates the list when this event comes before fetchAllMembers, appends the new members,
     * forwards them to the chat listener as JOINED, and updates the count from the local list.
     */
    @Override
    public void onMembersAdded(List<BinderMember> binderMembers) {
        Log.d(TAG, "onBinderMembersCreated");
        if (members == null) {
            members = new ArrayList<>();
        }
        members.addAll(binderMembers);
        if (chatController != null && chatController.getOnMembersChangedEventListener() != null) {
            chatController.getOnMembersChangedEventListener().onEvent(
                    buildChangeInfos(binderMembers, ChangedChatMemberInfo.ChangedStatus.JOINED));
        }
        if (mView != null) {
            updateCallButton();
            ((ConversationView) mView).setMemberCount(members.size());
        }
    }

    /**
     * The call button is evaluated again only when the current user is among the changed members;
     * all changes go to the chat listener as UPDATED, and a null list is sent as an empty one.
     */
    @Override
    public void onMembersChanged(List<BinderMember> binderMembers) {
        Log.d(TAG, "onBinderMembersUpdated");
        if (binderMembers != null) {
            for (BinderMember member : binderMembers) {
                if (member.isMyself()) {
                    updateCallButton();
                    break;
                }
            }
        }
        if (chatController != null && chatController.getOnMembersChangedEventListener() != null) {
            chatController.getOnMembersChangedEventListener().onEvent(
                    buildChangeInfos(binderMembers, ChangedChatMemberInfo.ChangedStatus.UPDATED));
        }
    }

    @Override
    public void onMembersRemoved(List<BinderMember> binderMembers) {
        Log.d(TAG, "onBinderMembersDeleted");
        if (members == null) {
            members = new ArrayList<>();
        }
        // Removes through the iterator, so the list can change while it is being walked; entries
        // match by id against every removed member.
        for (Iterator<BinderMember> i = members.iterator(); i.hasNext(); ) {
            BinderMember item = i.next();
            for (BinderMember member : binderMembers) {
                if (item.getId().equals(member.getId())) {
                    i.remove();
                }
            }
        }
        if (chatController != null && chatController.getOnMembersChangedEventListener() != null) {
            chatController.getOnMembersChangedEventListener().onEvent(
                    buildChangeInfos(binderMembers, ChangedChatMemberInfo.ChangedStatus.LEFT));
        }
        // In a one-on-one binder, fewer than two remaining members clears the peer, so the
        // updateCallButton call below hides the call button; for example, members self and peer,
        // with the peer removed, leave one.
        if (binder != null && binder.isOneOnOne()) {
            if (members.size() < 2) {
                mPeerMember = null;
            }
        }
        if (mView != null) {
            updateCallButton();
            ((ConversationView) mView).setMemberCount(members.size());
        }
    }

    @Override
    public void onMemberSequenceChanged(BinderMember member, long progress) {
    }

    /**
     * Clears the subtitle, passing null and -1, and re-applies the meet flag with the guest-only
     * rule used in onBinderLoaded.
     */
    @Override
    public void onBinderUpToDate() {
        Log.d(TAG, "onBinderUpToDate");
        if (mView != null) {
            ((ConversationView) mView).setSubtitle(null, -1L);
            ((ConversationView) mView).setMeetEnabled(CoreSession.getInstance().getCurrentUser().isMeetEnabled()
                    && !FeatureFlags.isGuestOnly(binderModel));
        }
    }

    @Override
    public void onUpToDateFailed(int errorCode, String errorMsg) {
        Log.d(TAG, "onBinderUpToDateFailed, code={}, msg={}", errorCode, errorMsg);
        // Only code 3000 is handled. Any earlier helper is unregistered first so that just one is
        // listening, and the binder is fetched again once the helper reports 1; other results keep
        // it waiting.
        if (errorCode == 3000) {
            if (mProgressTask != null) {
                mProgressTask.unregister();
            }
            mProgressTask = new ProgressHelper();
            mProgressTask.register(new BaseApi.Callback<Integer>() {
                @Override
                public void onCompleted(Integer result) {
                    if (result == 1) {
                        requestBinderRefresh();
                        if (mProgressTask != null) {
                            mProgressTask.unregister();
                            mProgressTask = null;
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onBinderReset() {
        onBinderUpdated();
    }

    @Override
    public void onBinderSynced() {
        onContentUpdated();
    }

    @Override
    public void onBinderDeleted() {
        Log.d(TAG, "onBinderDeleted");
    }

    @Override
    public void onBinderDeleteFailed(int errorCode, String errorMsg) {
        Log.d(TAG, "onBinderDeleteFailed, code={}, msg={}", errorCode, errorMsg);
    }

    @Override
    public void onMembersRemoveFailed(int errorCode, String errorMsg) {
        Log.d(TAG, "onMembersRemoveFailed, code={}, msg={}", errorCode, errorMsg);
    }

    /**
     * Events for other binders are ignored by FeatureFlags.isSameBinder; the event's extra is
     * taken as the new name.
     */
    @Override
    public void onEntityUpdated(AppEvent event) {
        UserBinder binder = (UserBinder)event.getPayload();
        if (binder != null && this.binder != null
                && FeatureFlags.isSameBinder(binder, this.binder)) {
            String name = (String)event.getExtra();
            if (mView != null) {
                ((ConversationView) mView).showBinderName(name);
            }
        }
    }

    /**
     * Same filtering as onEntityUpdated, with the extra used as the new title.
     */
    @Override
    public void onBinderTitleChanged(AppEvent event) {
        UserBinder binder = (UserBinder)event.getPayload();
        if (binder != null && this.binder != null
                && FeatureFlags.isSameBinder(binder, this.binder)) {
            String title = (String)event.getExtra();
            if (mView != null) {
                ((ConversationView) mView).setTitle(title);
            }
        }
    }

    /**
     * The payload must be DesktopFiles and the extra an ImportTarget; other types fail the casts.
     */
    @Override
    public void onMeetUpdated(AppEvent event) {
        DesktopFiles payload = (DesktopFiles)event.getPayload();
        ImportTarget extra = (ImportTarget)event.getExtra();
        importDesktopFiles(payload, extra);
    }

    /**
     * The Boolean payload is inverted: true makes the view read-only, false makes it editable.
     */
    @Override
    public void onMeetStatusChanged(AppEvent event) {
        boolean payload = (Boolean)event.getPayload();
        if (mView != null) {
            ((ConversationView) mView).setEditable(!payload);
        }
    }

    @Override
    public void onCallEnded(AppEvent event) {
        if(mView != null) {
            ((ConversationView) mView).updateCallEnded();
        }
    }

    @Override
    public void onCallStarted(AppEvent event) {
        if(mView != null) {
            ((ConversationView) mView).updateCallStarted();
        }
    }

    /**
     * Shows progress and imports into the controller's user binder; the importer is cleaned up in
     * both callbacks. Without a controller or user binder, progress is hidden and the importer is
     * cleaned up at once, and null files or a null target return before anything is shown.
     */
    public void importDesktopFiles(final DesktopFiles desktopFiles, final ImportTarget target) {
        if(desktopFiles == null || target == null) {
            return;
        }
        if (mView != null) {
            ((ConversationView) mView).showProgress();
        }
        User currentUser = ProfileInteractorImpl.getInstance().getCurrentUser();
        final DesktopImporter importer = new DesktopImporterImpl();
        importer.init(currentUser, null);
        if (binderController != null) {
            Binder3 binder = binderController.getUserBinder();
            if (binder != null) {
                importer.importFiles(desktopFiles, target, binder.getId(), new BaseApi.Callback<Void>() {
                    @Override
                    public void onCompleted(Void workspace) {
                        // dismiss loading dialog
                        Log.d(TAG, "import desktop files - import files successfully!");
                        if (mView != null) {
                            ((ConversationView) mView).hideProgress();
                        }

                        if (importer != null) {
                            importer.cleanup();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "import desktop files failed and error code is " + errorCode +", error message is " + errorMsg);
                        // dismiss loading dialog
                        if (mView != null) {
                            ((ConversationView) mView).hideProgress();
                        }
                        if (mView != null) {
                            ((ConversationView) mView).showError(errorCode, errorMsg);
                        }
                        if (importer != null) {
                            importer.cleanup();
                        }
                    }
                });
                // Returning here keeps the fallback cleanup below from running while the import is
                // still in flight.
                return;
            }
        }
        if (mView != null) {
            ((ConversationView) mView).hideProgress();
        }
        importer.cleanup();
    }

    @Override
    public void onItemAdded(final AppEvent event) {
        BinderItem item = (BinderItem)event.getPayload();
        if (item != null && mView != null) {
            ((ConversationView) mView).addItem(item);
        }
    }

    /**
     * A null payload goes through startAudioCall, which chooses a peer or shows the member list; a
     * given member is called directly, with no CallSupport or admin check.
     */
    @Override
    public void onCallRequested(AppEvent event) {
        BinderMember payload = (BinderMember)event.getPayload();
        if (payload == null) {
            startAudioCall();
        } else {
            startPeerCall(payload);
        }
    }

    /**
     * Shows call loading, starts a call to the member with this binder in the request, and on
     * success stores the session through CallManager before showing the call; errors show a call
     * error.
     */
    private void startPeerCall(final BinderMember member) {
        if (mView != null) {
            ((ConversationView) mView).showCallLoading();
        }
        CallOptions.Request request = new CallOptions.Request();
        request.binder = binder;
        MeetManager.getInstance().startCall(null, new UserImpl(member), request, new ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession callSession) {
                CallManager.getInstance().setSession(callSession);
                if (mView != null) {
                    ((ConversationView) mView).showPeerCall(member);
                    ((ConversationView) mView).hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (mView != null) {
                    ((ConversationView) mView).showCallError();
                    ((ConversationView) mView).hideProgress();
                }
            }
        });
    }

    /**
     * When the chat controller has an upload listener, the paths go to it together with the
     * model's sequence after BinderSupport.setBinder is applied; otherwise they are uploaded here
     * through uploadFiles, whose result is not used.
     */
    @Override
    public void onFilesUploaded(AppEvent event) {
        Binder entity = (Binder)event.getPayload();
        List<String> paths = (List<String>)event.getExtra();
        if (chatController != null && chatController.getUploadFilesDataEventListener() != null) {
            BinderSupport.setBinder(binderModel, entity);
            UploadFilesData uploadFilesData = new UploadFilesData(binderModel.getSequence(), paths);
            chatController.getUploadFilesDataEventListener().onEvent(uploadFilesData);
        } else {
            uploadFiles(entity, paths);
        }
    }
}
