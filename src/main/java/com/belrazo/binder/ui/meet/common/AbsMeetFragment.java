/*
 * Drives the live meeting screen. It inflates one layout, binds the header and footer controls,
 * and keeps the sharing, pause, video, live-chat and participant-control child fragments in the
 * retained child fragment manager. One ViewFlipper switches between the meet-control, sharing and
 * video panels. Taps, menus and dialogs become calls on the MeetPresenter in presenter, which may
 * be null and is checked on every call, while MeetSessionManager supplies session state such as
 * rosters, sharing and video status. The presenter and helpers report back through the MeetView,
 * ShareHelper and child-fragment listener methods, which repaint buttons, indicators and panels;
 * onCreate binds MeetService, onViewCreated builds the UI and picks the first panel,
 * onActivityCreated runs the automatic steps once on a fresh start, and quitMeet ends the meeting
 * once.
 */
package com.belrazo.binder.ui.meet.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.belrazo.binder.framework.binder.select.SelectBinderFragment;
import com.belrazo.binder.framework.config.ConfigManager;
import com.belrazo.binder.core.mvp.BaseFragment;
import com.belrazo.binder.core.mvp.BasePresenter;
import com.belrazo.binder.core.page.canvas.CanvasPageView;
import com.belrazo.binder.core.page.snapshot.SnapshotPageView;
import com.belrazo.binder.core.share.ShareContent;
import com.belrazo.binder.core.theme.ThemeManager;
import com.belrazo.binder.core.viewer.FileViewer;
import com.belrazo.binder.features.MeetFeatures;
import com.belrazo.binder.features.RecordingTracker;
import com.belrazo.binder.logic.callback.RecordingInfoCallback;
import com.belrazo.binder.logic.util.NameFormatter;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderResourceSet;
import com.belrazo.binder.model.entity.MeetInfo;
import com.belrazo.binder.model.entity.RoomUser;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.app.Actions;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.call.KeypadView;
import com.belrazo.binder.ui.call.MeetBgCallButton;
import com.belrazo.binder.ui.call.session.CallManager;
import com.belrazo.binder.ui.call.uc.UCCallManager;
import com.belrazo.binder.ui.common.ActivityRouter;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.Preferences;
import com.belrazo.binder.ui.common.ProgressDialogs;
import com.belrazo.binder.ui.common.ScrollTracker;
import com.belrazo.binder.ui.files.FileListProvider;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetFragmentContainer;
import com.belrazo.binder.ui.meet.MeetPresenter;
import com.belrazo.binder.ui.meet.MeetService;
import com.belrazo.binder.ui.meet.MeetSessionManager;
import com.belrazo.binder.ui.meet.MeetView;
import com.belrazo.binder.ui.meet.PauseFragment;
import com.belrazo.binder.ui.meet.ShareHelper;
import com.belrazo.binder.ui.meet.SharingFragment;
import com.belrazo.binder.ui.meet.SharingView;
import com.belrazo.binder.ui.meet.VideoFragment;
import com.belrazo.binder.ui.meet.dialin.DialInFragment;
import com.belrazo.binder.ui.meet.floating.FloatingWindowManager;
import com.belrazo.binder.ui.meet.livechat.LiveChatFragment;
import com.belrazo.binder.ui.meet.participant.ParticipantControlFragment;
import com.belrazo.binder.ui.meet.participant.ParticipantsFragment;
import com.belrazo.binder.ui.meet.video.VideoWindowMode;
import com.belrazo.binder.ui.meet.video.render.VideoController;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubbleDetailFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.TextBubbleFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.VoiceBubbleFragment;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.util.BarAnimator;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.binder.ui.util.EntityNames;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.FragmentUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MeetIdFormatter;
import com.belrazo.binder.ui.util.MimeTypes;
import com.belrazo.binder.ui.util.SmsUtils;
import com.belrazo.binder.ui.util.TitleUtils;
import com.belrazo.binder.ui.util.UIHelper;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.RosterVO;
import com.belrazo.binder.ui.vo.UserVO;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.MXRippleView;
import com.belrazo.common.framework.R;
import com.belrazo.core.CoreSession;
import com.belrazo.core.OrgConfig;
import com.belrazo.core.audio.AudioRoute;
import com.belrazo.meetsdk.CameraInfo;
import com.belrazo.meetsdk.MeetCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSession;
import com.belrazo.meetsdk.SessionRoster;
import com.belrazo.meetsdk.recording.RecordingProvider;
import com.belrazo.meetsdk.share.SharePagerFragment;
import com.belrazo.mepsdk.presence.PresenceStatus;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.londatiga.android.ActionItem;

import org.parceler.Parcels;

/**
 * Subclasses must implement onQuitMeet. The listener interfaces let the child fragments, the
 * keypad, ShareHelper and the presenter (through MeetView) call straight into this object. Some of
 * these callbacks can arrive before the matching views are bound, so most of them null-check the
 * views they touch.
 */
public abstract class AbsMeetFragment extends BaseFragment
        implements MeetView, ShareHelper.Callback, LiveMeetFragmentContainer.Callback, VideoFragment.Listener,
        LiveChatFragment.Listener, KeypadView.Listener, View.OnClickListener, ParticipantControlFragment.Listener, SharingView.Listener {
    private final static String LOG_TAG = AbsMeetFragment.class.getSimpleName();
    /**
     * This view, editButton, bringToFrontButton and bringToFrontSplitView are created together the
     * first time showSelectContextMenu runs and are reused after that; they stay null until then.
     */
    private View editSplitView;
    protected ShareHelper shareHelper;
    /**
     * Holds whether the header and footer bars should be visible. Only showActionBars writes it,
     * and toggleControlBars, onSharingUISingleTapped and isActionBarVisible read it.
     * isActionBarShown checks the header view's real visibility instead.
     */
    private boolean panelShown;
    private AlertDialog moreDialog;
    private AlertDialog voiceOptionDialog;
    /**
     * Flipped by toggleLiveChat and cleared by hideLiveChat. While it is true, setChatBadge throws
     * for any positive count instead of showing a badge.
     */
    private boolean chatShown;
    /**
     * Built once in showSelectContextMenu and reused while non-null. hideSelectContextMenu
     * dismisses it and sets it to null, so the next show builds a new one from the new selection
     * rectangle.
     */
    private com.coderhour.tooltip.a_2 selectContextMenu;
    /**
     * Set by addSignature only when no signature path is saved yet. When request 202 comes back OK
     * and a path now exists, the signature is added as an image annotation and the flag is
     * cleared.
     */
    private boolean signaturePending;
    /**
     * True between onAnnotationStarted or onAnnotationEditing and onAnnotationStopped from the
     * sharing page callback. While it is set, a single tap on the sharing view does not toggle the
     * bars.
     */
    private boolean annotationInProgress;
    private View selectContextView;
    private PopupWindow bubblePlayPopup;
    private ImageView bubblePlayIndicator;
    private View chatButtonContainer;
    /**
     * Set just before the image picker starts and cleared when request 201 returns with any
     * result. A second pick request made in between returns at once.
     */
    private boolean imagePickPending;
    /**
     * Stored by setOrgId and sent as key_org_id in the meet-ended broadcast from quitMeet.
     */
    private String orgId;
    protected MeetBgCallButton keypadButton;
    protected TextView statusText;
    /**
     * Stays 0 until the first CONNECTING or CONNECTED call state. It then holds that wall-clock
     * time in milliseconds, which is also passed to MeetSessionManager.setCallStartTime. Later
     * states do not change it.
     */
    protected long connectTime;
    protected TextView durationText;
    protected TextView meetInfoTimeText;
    protected boolean needsRefresh;
    protected User currentUser;
    /**
     * May be null at any time, and is set to null in onDestroy after cleanup, so every delegate
     * below checks it before use.
     */
    protected MeetPresenter presenter;
    protected ViewGroup meetControlContainer;
    /**
     * Inflated anew by each showCallView call and added to meetControlContainer.
     * showParticipantControl removes it again while it still has a parent.
     */
    private ViewGroup callView;
    /**
     * Created on the first startRingback as a looping player. stopRingback releases it and sets it
     * to null, so the next startRingback creates a new one.
     */
    private MediaPlayer ringbackPlayer;
    private TextView callIdText;
    private MXAvatarImageView avatarView;
    protected ImageButton videoButton;
    private ImageView audioNotJoinedIcon;
    protected ImageButton sharingButton;
    private TextView calleeNameText;
    protected ImageButton triggerButton;
    /**
     * Child 0 is the call screen and child 1 is the KeypadView; showKeypad and hideKeypad switch
     * between them.
     */
    private ViewFlipper callFlipper;
    private ProgressBar voiceProgress;
    private KeypadView keypadView;
    private ImageButton endMeetButton;
    private MXRippleView rippleView;
    protected ImageButton speakerButton;
    protected TextView unavailableText;
    private ImageButton liveChatButton;
    /**
     * Looked up in onCreate under the current session key. When it supplies action listeners or
     * button callbacks, those take the place of the built-in behaviour for invite, end or leave,
     * minimise, add files, and the audio and speaker buttons.
     */
    protected MeetSessionControllerImpl sessionController;
    private TextView badgeText;
    private View meetControlTitle;
    private View headerBar;
    /**
     * Set when the service connects and cleared when it disconnects; it stays null while the
     * binding is down.
     */
    private MeetService meetService;
    private View footerBar;
    /**
     * Pushed in by setMeetLink. The copy-link and SMS-link actions do nothing while it is null or
     * empty.
     */
    String mMeetLink;
    /**
     * Snapshot of the displayed panel index, taken in onSaveInstanceState just before d.a_2.b runs
     * on the outgoing state.
     */
    int mPanelId;
    private ViewFlipper panelFlipper;
    private SharingFragment sharingFragment;
    private PauseFragment pauseFragment;
    private VideoFragment videoFragment;
    private ImageButton moreButton;
    private View liveChatHolder;
    private LiveChatFragment liveChatFragment;
    private View recordIndicator;
    private View lockIndicator;
    private Button bringToFrontButton;
    private Button editButton;
    private View bringToFrontSplitView;
    /**
     * Stays null until fetchRecordingInfo succeeds. Once set, fetchRecordingId stops asking again,
     * and quitMeet reports this id to RecordingTracker.
     */
    private String recordingId = null;
    /**
     * Set to true by a Started recording status and never reset by a pause. It is sent in the
     * meet-ended broadcast and cleared right after.
     */
    private boolean isRecording = false;
    /**
     * Set by the first quitMeet. Later quitMeet calls return at once, and onDestroy does not open
     * the floating window for a meeting that has ended.
     */
    private boolean ended = false;

    /**
     * Receives message 2 from finish when a delay is given, and 1002 carrying a CallState from
     * onCallStateChanged. 1004 runs the updateCallStatus hook. All work happens on the handler's
     * looper thread and only while the fragment still has an activity.
     */
    protected Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                // fragment is already detach
                return;
            }
            // The icon is refreshed before the switch, so every message, including unknown ones
            // passed to super, updates it.
            updateAudioNotJoinedIcon();
            switch (msg.what) {
                case 2:
                    finishActivity();
                    break;
                case 1002:
                    onCallStateChange((CallState) msg.obj);
                    break;
                case 1004:
                    updateCallStatus();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    /** Binds MeetService for as long as the meet screen lives (onCreate to onDestroy). */
    private final ServiceConnection serviceConnection;
    /**
     * Holds the result of bindService. onDestroy unbinds only when it is true and then clears it,
     * so unbindService is never called for a binding that did not happen.
     */
    private boolean serviceBound;

    /**
     * The connection is built here because the field is final. A connection that arrives after the
     * activity is gone is logged and not stored, so meetService stays null.
     */
    public AbsMeetFragment() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName classname, IBinder service) {
                Log.i(LOG_TAG, "onServiceConnected");
                if (getActivity() == null) {
                    Log.w(LOG_TAG, "onServiceConnected: activity is destroyed!");
                    return;
                }

                MeetService.LocalBinder binder = (MeetService.LocalBinder) service;
                meetService = binder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                Log.i(LOG_TAG, "onServiceDisconnected");
                meetService = null;
            }
        };
    }

    /**
     * Uses the tag start_sharing_warning_dlg, which has no branch in onClickPositive, so
     * confirming it does nothing beyond the base class. Every share entry point shows this dialog
     * when isOthersSharing is true.
     */
    private void showOthersSharingWarning() {
        ScrollTracker.Builder builder = new ScrollTracker.Builder(getActivity());
        builder.setMessage(R.string.Warning_Failed_Since_Others_Is_Sharing);
        builder.setPositiveButton(R.string.OK, this);
        showDialog(builder.create(), "start_sharing_warning_dlg");
    }

    /**
     * Offers Add File (105) and Stop Sharing (104) while a file share is running. Both paths, the
     * b.b.a.a_2 builder or a PopupMenu anchored to sharingButton, end in onFileShareItemClick with
     * the chosen id.
     */
    private void showFileSharingMenu() {
        final ArrayList<ActionItem> mActionList = new ArrayList<>();

        if (MeetFeatures.canShareFiles()) {
            mActionList.add(new ActionItem(105, R.string.Add_File));
        }

        if (MeetFeatures.canShareFiles()) {
            mActionList.add(new ActionItem(104, R.string.Stop_Sharing));
        }

        // Both items depend on MeetFeatures.canShareFiles, so when it is false the list is empty
        // and no menu appears.
        if (mActionList.size() <= 0) {
            return;
        }
        // Every menu in this class makes the same choice: phones with enable_action_sheet set use
        // the b.b.a.a_2 builder, and tablets or phones with the flag off use an anchored
        // PopupMenu.
        if (!MimeTypes.isTablet(AppEnvironment.getAppContext()) && ConfigManager.getInstance().getBoolean(R.bool.enable_action_sheet)) {
            b.b.a.a_2.d_2 builder = b.b.a.a_2.a(getContext(), getFragmentManager());
            builder.a(AppEnvironment.getString(R.string.Cancel));
            builder.a(true);
            // The item value passed to the first callback goes straight to onFileShareItemClick;
            // the second callback, which receives the cancel flag, is empty.
            builder.a(new b.b.a.a_2.b_2() {
                @Override
                public void a(b.b.a.a_2 actionSheet, int item) {
                    onFileShareItemClick(sharingButton, item);
                }

                @Override
                public void a(b.b.a.a_2 actionSheet, boolean isCancel) {
                }
            });
            builder.a(mActionList);
            builder.b("action_sheet");
            builder.b();
        } else {
            // Each ActionItem is copied into a menu entry from its a() and b() values. The click
            // listener returns false after dispatching the item id.
            PopupMenu shareMenu = new PopupMenu(getContext(), sharingButton);
            for (int i = 0; i < mActionList.size(); i++) {
                final ActionItem item = mActionList.get(i);
                shareMenu.getMenu().add(Menu.NONE, item.a(), Menu.NONE, item.b());
            }
            shareMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onFileShareItemClick(sharingButton, item.getItemId());
                    return false;
                }
            });
            shareMenu.show();
        }
    }

    /**
     * Shown when a screen share is asked for while enable_screenshot is off. The positive button
     * is routed by the tag screen_sharing_blocked_dlg in onClickPositive, and it silently returns
     * when the fragment is detached.
     */
    private void showScreenShareBlockedDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        ScrollTracker.Builder builder = new ScrollTracker.Builder(activity);
        builder.setTitle(R.string.Screen_share_blocked);
        builder.setMessage(R.string.For_security_purposes_sharing_your_screen);
        builder.setPositiveButton(R.string.Dismiss, this);
        showDialog(builder.create(), "screen_sharing_blocked_dlg");
    }

    /**
     * Holds one item, 106, which onScreenShareItemClick turns into stopSharing(true). The same
     * phone-or-tablet choice applies as for the file menu.
     */
    private void showStopScreenSharingMenu() {
        final ArrayList<ActionItem> mActionList = new ArrayList<>();
        mActionList.add(new ActionItem(106, R.string.Stop_Sharing));
        if (!MimeTypes.isTablet(AppEnvironment.getAppContext()) && ConfigManager.getInstance().getBoolean(R.bool.enable_action_sheet)) {
            b.b.a.a_2.d_2 builder = b.b.a.a_2.a(getContext(), getFragmentManager());
            builder.a(AppEnvironment.getString(R.string.Cancel));
            builder.a(true);
            builder.a(new b.b.a.a_2.b_2() {
                @Override
                public void a(b.b.a.a_2 actionSheet, int item) {
                    onScreenShareItemClick(sharingButton, item);
                }

                @Override
                public void a(b.b.a.a_2 actionSheet, boolean isCancel) {
                }
            });
            builder.a(mActionList);
            builder.b("action_sheet");
            builder.b();
        } else {
            PopupMenu shareMenu = new PopupMenu(getContext(), sharingButton);
            for (int i = 0; i < mActionList.size(); i++) {
                final ActionItem item = mActionList.get(i);
                shareMenu.getMenu().add(Menu.NONE, item.a(), Menu.NONE, item.b());
            }
            shareMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onScreenShareItemClick(sharingButton, item.getItemId());
                    return false;
                }
            });
            shareMenu.show();
        }
    }

    /**
     * File sharing is checked first. If neither file nor screen sharing is running, no menu opens.
     */
    private void showSharingMenu() {
        if (isFileSharing()) {
            showFileSharingMenu();
        } else if (isScreenSharing()) {
            showStopScreenSharingMenu();
        }
    }

    /**
     * Reached only by a host tapping the share button while someone else shares. Continue is
     * handled under force_stop_sharing_dlg in onClickPositive, which stops the running shares and
     * then opens the share menu.
     */
    private void showForceStopSharingDialog() {
        ScrollTracker.Builder builder = new ScrollTracker.Builder(getActivity());
        builder.setMessage(R.string.Warning_Stop_Others_Sharing);
        builder.setPositiveButton(R.string.Continue, this);
        builder.setNegativeButton(R.string.Cancel, this);
        showDialog(builder.create(), "force_stop_sharing_dlg");
    }

    /**
     * Like the other one-line presenter wrappers in this class, this silently does nothing while
     * presenter is null.
     */
    private void startOrResumeRecording() {
        if (presenter != null) {
            presenter.startOrResumeRecording();
        }
    }

    private void notifyShareFileAdded() {
        if (presenter != null) {
            presenter.notifyShareFileAdded();
        }
    }

    /**
     * Must run after the layout is inflated and before updateHeaderStatus, which uses
     * triggerButton and videoButton without null checks. onViewCreated keeps that order.
     */
    private void onFooterBarCreated(View view) {
        footerBar = view.findViewById(R.id.action_bar_footer);
        triggerButton = (ImageButton) view.findViewById(R.id.btn_voice);
        voiceProgress = (ProgressBar) view.findViewById(R.id.progress_voice);
        triggerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAudioButtonClicked(v);
            }
        });
        RelativeLayout speakerLayout = (RelativeLayout) view.findViewById(R.id.layout_speaker);
        speakerButton = (ImageButton) view.findViewById(R.id.btn_speaker);
        // The current AudioRoute is asked to update before the first speaker-button refresh; this
        // is skipped when no route exists yet.
        if (MeetSessionManager.getInstance().getAudioRoute() != null) {
            MeetSessionManager.getInstance().getAudioRoute().updateRoute();
        }
        updateSpeakerButton();
        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetSessionManager.trackEvent("User Action", "SpeakerToggleBtn clicked");
                AudioRoute audioRoute = MeetSessionManager.getInstance().getAudioRoute();
                if (audioRoute != null) {
                    // Only the route is flipped here; the speaker icon changes only through
                    // updateAudioRoute.
                    boolean speakerOn = !audioRoute.isSpeakerOn();
                    Log.i(LOG_TAG, "onClick: changed to {}", speakerOn);
                    audioRoute.setSpeakerOn(speakerOn);
                }
            }
        });
        endMeetButton = (ImageButton) view.findViewById(R.id.btn_end_meet);
        endMeetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onExitButtonClick(v);
            }
        });
        videoButton = (ImageButton) view.findViewById(R.id.btn_video);
        // The video button starts with the muted icon until updateVideoButton sees the local video
        // running.
        videoButton.setImageResource(R.drawable.meet_video_muted);
        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVideoButtonClick(videoButton);
            }
        });
        sharingButton = (ImageButton) view.findViewById(R.id.btn_sharing);
        sharingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetSessionManager.trackEvent("User Action", "Share button clicked");
                // With nothing shared, the share chooser opens. Otherwise onSharingButtonClick
                // picks between my own stop menu, a host's force-stop dialog, and the
                // others-sharing warning.
                if (!isFileSharing() && !isScreenSharing()) {
                    showShareMenu(sharingButton);
                } else {
                    onSharingButtonClick(v);
                }
            }
        });
        // These callbacks run last so an embedding controller gets both buttons after their
        // default listeners are set. While either callback exists, setAudioButtonStatus and
        // updateSpeakerButton stop repainting that button.
        if (sessionController != null && sessionController.getOnAudioButtonCreatedCallback() != null) {
            sessionController.getOnAudioButtonCreatedCallback().onCompleted(triggerButton);
        }
        if (sessionController != null && sessionController.getOnSpeakerButtonCreatedCallback() != null) {
            sessionController.getOnSpeakerButtonCreatedCallback().onCompleted(speakerButton);
        }
    }

    /**
     * Works on the object shown in the pager holder. Page type 80 saves MeetSessionManager's
     * screen snapshot as IMG_Screen_<updated time>. Types 20 and 90, with a file-share provider
     * present, save the page view's bitmap as IMG_<display name>_<updated time>. Anything else
     * opens in FileViewer.
     */
    private void takeSnapshot() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The callback body does not check requestCode; it runs the whole snapshot flow each time
        // it is called.
        mPermissionHelper.requestPermission(activity, 20220, new PermissionHelper.Callback() {
            @Override
            public void onPermissionResult(int requestCode) {
                SharePagerFragment pagerFragment = (SharePagerFragment) FragmentUtils.findFragment(getRetainedChildFragmentManager(),
                        R.id.fl_pager_holder);
                BinderObject current;
                if (pagerFragment != null) {
                    current = pagerFragment.getCurrentObject();
                } else {
                    current = null;
                }
                // With no pager fragment, current is null, so isPage is false and the flow goes
                // straight to openFile.
                boolean isPage = current instanceof BinderPage;
                if (isPage && ((BinderPage) current).getPageType() == 80) {
                    FileUtils.saveImage(getActivity(), MeetSessionManager.getInstance().getScreenSnapshot(),
                            String.format("IMG_Screen_%s", ((BinderPage) current).getUpdatedTime()));
                    UIHelper.showToast(getActivity(), R.string.Saved_successfully);
                } else {
                    if (isPage) {
                        BinderPage page = (BinderPage) current;
                        if ((page.getPageType() == 20 || page.getPageType() == 90) && MeetSessionManager.getInstance().getFileShareProvider() != null) {
                            Fragment fragment = FragmentUtils.findFragment(getRetainedChildFragmentManager(),
                                    R.id.fl_pager_holder);
                            if (fragment != null && fragment instanceof SharePagerFragment) {
                                SharePagerFragment sharePager = (SharePagerFragment) fragment;
                                // A SnapshotPageView supplies getSnapshot; any other page view is
                                // cast to CanvasPageView and its getBitmap is saved.
                                if (sharePager.getPageFragment().getPageView() instanceof SnapshotPageView) {
                                    Bitmap bitmap = ((SnapshotPageView) sharePager.getPageFragment().getPageView()).getSnapshot();
                                    FileUtils.saveImage(getActivity(), bitmap,
                                            String.format("IMG_%s_%s", EntityNames.getDisplayName(current),
                                            page.getUpdatedTime()));
                                } else {
                                    Bitmap bitmap = ((CanvasPageView) sharePager.getPageFragment().getPageView()).getBitmap();
                                    FileUtils.saveImage(getActivity(), bitmap,
                                            String.format("IMG_%s_%s", EntityNames.getDisplayName(current),
                                            page.getUpdatedTime()));
                                }
                                UIHelper.showToast(getActivity(), R.string.Saved_successfully);
                                // Returns after a successful save so the page is not also opened
                                // in FileViewer.
                                return;
                            }
                        }
                    }
                    openFile(current);
                }
            }
        });
    }

    /**
     * Binds the header views; optional ones such as the call-id text, indicators and title are
     * null-checked because the layout may not have them.
     */
    private void onHeaderBarCreated(View view) {
        headerBar = view.findViewById(R.id.action_bar_header);
        headerBar.setBackgroundColor(ThemeManager.getInstance().getHeaderColor());
        moreButton = (ImageButton) view.findViewById(R.id.btn_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The options dialog is rebuilt on every tap from createMoreOptions, so it
                // reflects the current role, audio and recording state. The chosen row's item id
                // is the command number, and the dialog is kept in moreDialog so quitMeet can
                // dismiss it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
                final ArrayAdapter<String> adapter = createMoreOptions(v, builder);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final int command = (int) adapter.getItemId(which);
                        onMoreMenuItemClick(command);
                    }
                });
                moreDialog = builder.create();
                moreDialog.show();
            }
        });
        ImageButton floatingButton = (ImageButton) view.findViewById(R.id.btn_switch_to_floating);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetSessionManager.trackEvent("User Action", "Floating window button clicked");
                // Without leave to draw over others no window can show: the permission is asked for
                // (request 109), and the screen stays until it is granted.
                if (MimeTypes.isMarshmallowOrLater() && !Settings.canDrawOverlays(getContext())) {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getContext().getPackageName())), 109);
                    return;
                }
                // A controller's minimise listener is told first, then the floating window opens
                // on the current panel index. Without that listener the activity simply finishes,
                // and onDestroy then opens the floating window if the meeting has not ended.
                if (sessionController != null && sessionController.getSwitchToFloatingViewActionListener() != null) {
                    sessionController.getSwitchToFloatingViewActionListener().onAction(v, null);
                    FloatingWindowManager.getInstance()
                            .showFloatingWindow(panelFlipper.getDisplayedChild(), getActivity());
                } else {
                    getActivity().finish();
                }
            }
        });
        // Uses INVISIBLE, not GONE, so the header keeps its layout. The button stays visible when
        // there is no controller.
        if (sessionController != null && !sessionController.getMeetSessionConfig().isMinimizeViewEnabled()) {
            floatingButton.setVisibility(View.INVISIBLE);
        }
        view.findViewById(R.id.title_layout);
        // The title stub is inflated into layout_meet_title. If inflating throws, meetControlTitle
        // stays null, and every later use checks for that.
        ViewStub stub = (ViewStub) view.findViewById(R.id.vsTitle);
        if (stub != null) {
            stub.setLayoutResource(R.layout.layout_meet_title);
            try {
                meetControlTitle = stub.inflate();
            } catch (RuntimeException e) {
                Log.w(LOG_TAG, "onHeaderBarCreated: <layout_meet_title> not found!");
            }
        }
        // The title stays hidden until showActionBars or showParticipantControl shows it.
        if (meetControlTitle != null) {
            meetControlTitle.setVisibility(View.GONE);
        }
        callIdText = (TextView) view.findViewById(R.id.tv_call_id);
        if (callIdText != null) {
            callIdText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCallIdClick(v);
                }
            });
        }
        // Both indicators start invisible; updateHeaderStatus sets their real state right after
        // onViewCreated binds the bars.
        recordIndicator = view.findViewById(R.id.iv_rec_indication);
        if (recordIndicator != null) {
            recordIndicator.setVisibility(View.INVISIBLE);
        }
        lockIndicator = view.findViewById(R.id.iv_lock_indication);
        if (lockIndicator != null) {
            lockIndicator.setVisibility(View.INVISIBLE);
        }
        meetInfoTimeText = (TextView) view.findViewById(R.id.meet_info_time);
        liveChatButton = (ImageButton) view.findViewById(R.id.btn_livechat);
        liveChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLiveChat();
            }
        });
        chatButtonContainer = view.findViewById(R.id.chat_btn_container);
        if (chatButtonContainer != null) {
            // isChatEnabled returns true when no controller config exists, so the chat button
            // shows by default.
            chatButtonContainer.setVisibility(isChatEnabled() ? View.VISIBLE : View.GONE);
        }
        badgeText = (TextView) view.findViewById(R.id.tv_badge);
    }

    private void requestStopRecording() {
        if (presenter != null) {
            presenter.stopRecording();
        }
    }

    /**
     * Audio joined by phone toggles the telephony mute, and VoIP audio toggles the VoIP mute. With
     * no audio yet, VoIP starts at once only when VoIP is enabled and dial-in cannot be offered;
     * otherwise the voice-option dialog asks. Example: VoIP on, dial-in enabled but
     * isDialInAvailable false gives startVoIP.
     */
    private void onAudioButtonClicked(View view) {
        RoomUser me = getMyRoster();
        if (me == null) {
            return;
        }
        ArrayList<ActionItem> mActionList = new ArrayList<>();
        if (me.isTelJoined()) {
            toggleMute(me, me.isTelephonyMuted());
        } else if (me.isVoipJoined()) {
            toggleMute(me, me.isVoipMuted());
        } else {
            boolean voipEnabled = MeetFeatures.isVoipEnabled();
            boolean dialInAvailable = MeetFeatures.isDialInEnabled() && MeetSessionManager.getInstance().isDialInAvailable();
            if (voipEnabled && !dialInAvailable) {
                startVoIP();
            } else {
                showVoiceOptionDialog(false);
            }
        }
        if (mActionList.size() > 0) {
            if (!MimeTypes.isTablet(getContext()) && ConfigManager.getInstance().getBoolean(R.bool.enable_action_sheet)) {
                b.b.a.a_2.d_2 builder = b.b.a.a_2.a(getContext(), getFragmentManager());
                builder.a(AppEnvironment.getString(R.string.Cancel));
                builder.a(true);
                builder.a(new b.b.a.a_2.b_2() {
                    @Override
                    public void a(b.b.a.a_2 actionSheet, int item) {
                        onAudioOptionItemClick(item);
                    }

                    @Override
                    public void a(b.b.a.a_2 actionSheet, boolean isCancel) {
                    }
                });
                builder.a(mActionList);
                builder.b("action_sheet");
                builder.b();
            } else {
                PopupMenu audioMenu = new PopupMenu(getContext(), view);
                for (int i = 0; i < mActionList.size(); i++) {
                    final ActionItem item = mActionList.get(i);
                    audioMenu.getMenu().add(Menu.NONE, item.a(), Menu.NONE, item.b());
                }
                audioMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        onAudioOptionItemClick(item.getItemId());
                        return false;
                    }
                });
                audioMenu.show();
            }
        }
    }

    /**
     * Marks the share button as active only when the share is mine, then shows child 2 and
     * refreshes the sharing fragment, including its video state. sharingFragment must already
     * exist, which onViewCreated ensures.
     */
    private void switchToSharingPanel() {
        if (MeetSessionManager.getInstance().isSharingByMe()) {
            updateShareButton(true);
        }
        if (panelFlipper != null && panelFlipper.getDisplayedChild() != 2) {
            panelFlipper.setDisplayedChild(2);
        }
        sharingFragment.refresh();
        sharingFragment.onVideoStateChanged();
    }

    /**
     * canSave is fixed when the dialog opens, while the button handlers re-check recording, host
     * role and save permission at click time. Tablets with an activity and phones get an
     * AlertDialog. A tablet with no activity falls back to MXAlertDialog on the app context.
     */
    private void showEndOrLeaveDialog(View view) {
        final boolean canSave = isMeetRecording() && MeetFeatures.canSaveRecording();
        if (MimeTypes.isTablet(AppEnvironment.getAppContext())) {
            if (getActivity() != null) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Positive means End and Save only when the host's recording can be saved;
                        // that leads to the binder picker. Otherwise positive, like neutral, ends
                        // or leaves the meeting.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            if (isMeetRecording() && isHost() && MeetFeatures.canSaveRecording()) {
                                showSaveRecordingPicker();
                            } else {
                                endOrLeaveMeet();
                            }
                        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                            endOrLeaveMeet();
                        }
                        dialog.dismiss();
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
                // Host with a saveable recording: message Ending_Meet with End_and_Save and End.
                // Host without one: a single End. Anyone else: Leave.
                if (isHost()) {
                    if (canSave) {
                        builder.setMessage(R.string.Ending_Meet);
                        builder.setPositiveButton(R.string.End_and_Save, listener);
                        builder.setNeutralButton(R.string.End, listener);
                    } else {
                        builder.setMessage(R.string.Do_you_want_to_end_your_Meet);
                        builder.setPositiveButton(R.string.End, listener);
                    }
                } else {
                    builder.setMessage(R.string.Do_you_want_to_leave_meet_room);
                    builder.setPositiveButton(R.string.Leave, listener);
                }
                builder.setNegativeButton(R.string.Cancel, listener);
                // The cancel listener is empty, so back or an outside tap only closes the dialog.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                builder.create().show();
            } else {
                // Picks the button and message. Example: a non-host gets Leave and saveRes -1,
                // giving a simple confirm. A host with canSave gets End plus End_and_Save as two
                // options.
                int buttonRes = R.string.End;
                int messageRes = R.string.Do_you_want_to_end_your_Meet;
                int saveRes;
                if (!isHost()) {
                    buttonRes = R.string.Leave;
                    messageRes = R.string.Do_you_want_to_leave_meet_room;
                    saveRes = -1;
                } else if (canSave) {
                    saveRes = R.string.End_and_Save;
                } else {
                    saveRes = -1;
                }
                if (saveRes == -1) {
                    MXAlertDialog.showConfirm(AppEnvironment.getAppContext(), null, getString(messageRes), buttonRes,
                            new MXAlertDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            endOrLeaveMeet();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else {
                    final ArrayList<Integer> options = new ArrayList<>();
                    options.add(buttonRes);
                    options.add(saveRes);
                    MXAlertDialog.showOptions(AppEnvironment.getAppContext(), getString(R.string.Ending_Meet), options,
                            new MXAlertDialog.OnOptionSelectedListener() {
                        @Override
                        public void onOptionSelected(int option) {
                            // Options are compared by their string resource ids: the first ends or
                            // leaves the meeting, the second opens the save-recording picker.
                            if (option == options.get(0).intValue()) {
                                endOrLeaveMeet();
                            } else if (option == options.get(1).intValue()) {
                                showSaveRecordingPicker();
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            }
        } else if (getActivity() != null) {
            // Same button meaning as on tablets, but each path also sends a trackEvent.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (isMeetRecording() && isHost() && MeetFeatures.canSaveRecording()) {
                            MeetSessionManager.trackEvent("User Action", "Save button clicked");
                            showSaveRecordingPicker();
                        } else {
                            MeetSessionManager.trackEvent("User Action", "EndOrLeave button clicked");
                            endOrLeaveMeet();
                        }
                    } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                        MeetSessionManager.trackEvent("User Action", "EndOrLeave button clicked");
                        endOrLeaveMeet();
                    }
                    dialog.dismiss();
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
            // Unlike the tablet dialog, a host always sees Do_you_want_to_end_your_Meet here, even
            // when End_and_Save is offered.
            if (isHost()) {
                builder.setMessage(R.string.Do_you_want_to_end_your_Meet);
                if (canSave) {
                    builder.setPositiveButton(R.string.End_and_Save, listener);
                    builder.setNeutralButton(R.string.End, listener);
                } else {
                    builder.setPositiveButton(R.string.End, listener);
                }
            } else {
                builder.setMessage(R.string.Do_you_want_to_leave_meet_room);
                builder.setPositiveButton(R.string.Leave, listener);
            }
            builder.setNegativeButton(R.string.Cancel, listener);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            builder.create().show();
        }
    }

    /**
     * Does nothing when video is turned off. Otherwise it shows child 3, hides the bars so video
     * fills the screen, tells the video fragment, and sets the video window mode back to normal.
     */
    private void switchToVideoPanel() {
        Log.d(LOG_TAG, "switchToVideoPanel()");
        if (!MeetFeatures.isVideoEnabled()) {
            return;
        }
        if (panelFlipper != null && panelFlipper.getDisplayedChild() != 3) {
            panelFlipper.setDisplayedChild(3);
        }
        showActionBars(false);
        if (videoFragment != null) {
            videoFragment.onPanelShown();
        }
        if (MeetSessionManager.getInstance().getVideoController() != null) {
            MeetSessionManager.getInstance().getVideoController()
                    .setVideoWindowMode(VideoWindowMode.kAVVideoWindowModeNormal);
        }
    }

    private void stopVideo() {
        if (presenter != null) {
            presenter.stopVideo();
        }
    }

    private void unlockMeet() {
        if (presenter != null) {
            presenter.unlockMeet();
        }
    }

    /**
     * Reached only while a file or screen share is running: my own share opens the stop menu, a
     * host gets the force-stop dialog, and others get the warning.
     */
    private void onSharingButtonClick(View view) {
        if (MeetSessionManager.getInstance().isSharingByMe()) {
            showSharingMenu();
        } else if (MeetSessionManager.getInstance().isHost()) {
            showForceStopSharingDialog();
        } else {
            showOthersSharingWarning();
        }
    }

    private void unmuteSelf() {
        if (presenter != null) {
            presenter.unmuteSelf();
        }
    }

    /**
     * The title shows only with the bars and never in an instant meet. The video and sharing views
     * get a bottom offset of the footer height plus 10. Example: a 120 px footer gives 130 when
     * shown and 10 when hidden.
     */
    private void showActionBars(boolean show) {
        panelShown = show;
        if (meetControlTitle != null) {
            meetControlTitle.setVisibility(show && !MeetSessionManager.getInstance().isInstantMeet() ? View.VISIBLE : View.GONE);
        }
        if (show) {
            // Showing also refreshes the speaker button, since its enabled state depends on
            // whether VoIP is joined.
            BarAnimator.slideTo(headerBar, 0, View.VISIBLE);
            BarAnimator.slideTo(footerBar, 0, View.VISIBLE);
            updateBottomOffset(footerBar.getHeight());
            updateSpeakerButton();
        } else {
            // Heights are read before the slide so each bar moves fully off screen, the header up
            // by its height and the footer down by its height.
            int headerHeight = headerBar.getHeight();
            int footerHeight = footerBar.getHeight();
            BarAnimator.slideTo(headerBar, -headerHeight, View.GONE);
            BarAnimator.slideTo(footerBar, footerHeight, View.GONE);
            updateBottomOffset(0);
        }
    }

    /**
     * Commands are the keys put in by createMoreOptions: 0 invite, 1 participants, 2 mute all, 3
     * lock, 4 unlock, 5 start, 6 stop and 7 resume recording, 8 copy link, 9 SMS link, and 10
     * leave audio. Unknown values do nothing.
     */
    private void onMoreMenuItemClick(int command) {
        switch (command) {
            case 0: {
                String sessionKey = MeetSessionManager.getInstance().getSessionKey();
                MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                        .getObject(sessionKey, "MeetSessionController");
                // An invite listener on the session controller takes over, and no broadcast is
                // sent.
                if (controller != null && controller.getInviteMemberActionListener() != null) {
                    controller.getInviteMemberActionListener().onAction(null, null);
                    return;
                }
                Bundle bundle = new Bundle();
                List<SessionRoster> rosters = MeetSessionManager.getInstance().getRosters();
                // Only non-anonymous RoomUser rosters go into the already-invited list, wrapped
                // with Parcels. When the roster list is null or empty, the extra is left out.
                if (rosters != null && !rosters.isEmpty()) {
                    List<UserVO> invitedMembers = new ArrayList<>();
                    for (SessionRoster roster : rosters) {
                        if (roster instanceof RoomUser) {
                            RoomUser user = (RoomUser) roster;
                            if (!user.isAnonymous()) {
                                UserVO userVO = new RosterVO();
                                userVO.setId(user.getId());
                                userVO.setUserId(user.getUserId());
                                invitedMembers.add(userVO);
                            }
                        }
                    }
                    bundle.putParcelable("extra_invited_members", Parcels.wrap(invitedMembers));
                }
                bundle.putBoolean("invite_support_email", true);
                Intent intent = new Intent(Actions.ACTION_INVITE);
                // The invite is sent as a local broadcast with ACTION_INVITE, invite type 5 and
                // email invites turned on; the receiver is outside this class.
                intent.putExtra("invite_type", 5);
                intent.putExtras(bundle);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                break;
            }
            case 1:
                showParticipants();
                break;
            case 2:
                onMuteAllClick();
                break;
            case 3:
                lockMeet();
                break;
            case 4:
                unlockMeet();
                break;
            case 5:
                onStartRecordClick();
                break;
            case 6:
                onStopRecordClick();
                break;
            case 7:
                onResumeRecordClick();
                break;
            case 8:
                copyMeetLink();
                break;
            case 9:
                smsMeetLink();
                break;
            case 10:
                // Leave Audio from the more menu reuses audio option 110.
                onAudioOptionItemClick(110);
                break;
            default:
                break;
        }
    }

    /**
     * Ids come from createVoiceOptions: 101 joins internet audio, and 102 opens the dial-in
     * screen.
     */
    private void onVoiceMenuItemClick(int command) {
        if (command == 101) {
            MeetSessionManager.trackEvent("User Action", "onVoiceMenuItemClick callUsingInternet");
            startVoIP();
        } else if (command == 102) {
            MeetSessionManager.trackEvent("User Action", "onVoiceMenuItemClick callUsingTelephony");
            showDialInDialog();
        }
    }

    /**
     * Applies only when a video controller exists. Without one, the sharing fragment's offset is
     * not updated either.
     */
    private void updateBottomOffset(int height) {
        if (MeetSessionManager.getInstance().getVideoController() != null) {
            VideoController videoController = MeetSessionManager.getInstance().getVideoController();
            // Keeps a 10 px gap above the footer; the value is the same for video and sharing.
            int offset = height + 10;
            videoController.setBottomOffset(offset);
            if (sharingFragment != null) {
                sharingFragment.setBottomOffset(offset);
            }
        }
    }

    /**
     * The icon is shown if any other joined participant has neither VoIP nor phone audio. Example:
     * me, A on VoIP, and B joined with no audio gives VISIBLE; if B joins audio, GONE.
     */
    private void updateAudioNotJoinedIcon() {
        int visibility = View.GONE;
        for (RoomUser user : (List<RoomUser>) (List) MeetSessionManager.getInstance().getRosters()) {
            if (!user.isMyself() && user.getStatus() == RoomUser.Status.JOINED && !user.isVoipJoined() && !user.isTelJoined()) {
                visibility = View.VISIBLE;
            }
        }
        if (audioNotJoinedIcon != null) {
            audioNotJoinedIcon.setVisibility(visibility);
        }
    }

    /**
     * Opening marks the chat as read; closing hides the soft keyboard from the chat holder.
     */
    private void toggleLiveChat() {
        MeetSessionManager.trackEvent("User Action", "clickOnChat");
        chatShown ^= true;
        if (chatShown) {
            markChatRead();
            liveChatHolder.setVisibility(View.VISIBLE);
        } else {
            liveChatHolder.setVisibility(View.GONE);
            MimeTypes.hideSoftKeyboard(getContext(), liveChatHolder);
        }
    }

    private void copyMeetLink() {
        MeetSessionManager.trackEvent("User Action", "clickOnCopyLink");
        if (!TextUtils.isEmpty(mMeetLink)) {
            ClipboardUtils.copy(AppEnvironment.getAppContext(), mMeetLink);
            UIHelper.showToast(AppEnvironment.getAppContext(), R.string.Copied_Successfully);
        }
    }

    /**
     * Brings the bars back and returns the call flipper to the call screen.
     */
    private void hideKeypad() {
        showActionBars(true);
        if (callFlipper != null && callFlipper.getDisplayedChild() != 0) {
            callFlipper.setDisplayedChild(0);
        }
    }

    private void showKeypad() {
        showActionBars(false);
        if (callFlipper != null) {
            callFlipper.setDisplayedChild(1);
        }
    }

    private void showParticipants() {
        MeetSessionManager.trackEvent("User Action", "clickOnParticipants");
        UIHelper.startFragment(getActivity(), Navigator.getActivityClass(ActivityRouter.FRAGMENT_HOST),
                ParticipantsFragment.class.getName(), null);
    }

    private void onResumeRecordClick() {
        MeetSessionManager.trackEvent("User Action", "clickOnResumeRec");
        startOrResumeRecording();
    }

    private void smsMeetLink() {
        MeetSessionManager.trackEvent("User Action", "clickOnSMSLink");
        if (!TextUtils.isEmpty(mMeetLink)) {
            SmsUtils.sendSms(getContext(), mMeetLink);
        }
    }

    private void onStartRecordClick() {
        MeetSessionManager.trackEvent("User Action", "clickOnStartRec");
        startOrResumeRecording();
    }

    private void onStopRecordClick() {
        MeetSessionManager.trackEvent("User Action", "clickOnStopRec");
        requestStopRecording();
    }

    /**
     * Asks for recording info only while no id is known. Errors are ignored, so the next call from
     * updateHeaderStatus or setRecordingState tries again.
     */
    private void fetchRecordingId() {
        if (recordingId == null) {
            MeetSessionManager.getInstance().fetchRecordingInfo(new RecordingInfoCallback() {
                @Override
                public void onSuccess(String id, String name, String url) {
                    recordingId = id;
                }

                @Override
                public void onError(int errorCode, String message) {
                }
            });
        }
    }

    /**
     * Without a controller or its config, chat counts as enabled.
     */
    private boolean isChatEnabled() {
        if (sessionController != null && sessionController.getMeetSessionConfig() != null) {
            return sessionController.getMeetSessionConfig().isChatEnabled();
        }
        return true;
    }

    private boolean isMeetRecording() {
        return presenter != null && presenter.isRecording();
    }

    private boolean isFileSharing() {
        return presenter != null && presenter.isFileSharing();
    }

    /**
     * True only when a file or screen share is running and it is not mine. Every share* entry
     * point and onShareOptionItemClick check this first.
     */
    private boolean isOthersSharing() {
        return presenter != null && !presenter.isSharingByMe() && (presenter.isFileSharing() || presenter.isScreenSharing());
    }

    private boolean isScreenSharing() {
        return presenter != null && presenter.isScreenSharing();
    }

    /**
     * Reads the header's real visibility, while panelShown records the last requested state.
     */
    private boolean isActionBarShown() {
        return headerBar != null && headerBar.getVisibility() == View.VISIBLE;
    }

    private void leaveAudio() {
        if (presenter != null) {
            presenter.leaveAudio();
        }
    }

    private void lockMeet() {
        if (presenter != null) {
            presenter.lockMeet();
        }
    }

    private void markChatRead() {
        if (presenter != null) {
            presenter.markChatRead();
        }
    }

    private void muteAll() {
        if (presenter != null) {
            presenter.muteAll();
        }
    }

    private void muteSelf() {
        if (presenter != null) {
            presenter.muteSelf();
        }
    }

    /**
     * Opens SelectBinderFragment for folder choice only, with action id 139 and action type
     * action_save; the current binder is hidden and binder creation follows config. What happens
     * after the choice is handled outside this class.
     */
    private void showSaveRecordingPicker() {
        if (getActivity().isFinishing()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("action_id", 139);
        bundle.putString("action_type", "action_save");
        bundle.putBoolean("only_show_folders", true);
        bundle.putBoolean("show_current_binder", false);
        bundle.putBoolean("show_create_binder", ConfigManager.getInstance().getBoolean(R.bool.enable_create_binder));
        UIHelper.startFragmentWithTag(getActivity(), Navigator.getActivityClass(ActivityRouter.FRAGMENT_HOST), SelectBinderFragment.class.getName(), bundle,
                "select_binder_fragment");
    }

    /**
     * The panel switch comes first; then the pager fragment is removed if present and the share
     * icon reset.
     */
    private void leaveSharing() {
        onSessionStateChange(SessionStateChange.KSessionStateChangeSharingLeft);
        if (FragmentUtils.findFragment(getRetainedChildFragmentManager(), R.id.fl_pager_holder) != null) {
            FragmentUtils.removeFragment(getRetainedChildFragmentManager(), R.id.fl_pager_holder);
        }
        updateShareButton(false);
    }

    /**
     * Taps are ignored while an annotation is in progress so the bars don't jump under the
     * drawing.
     */
    private void onSharingUISingleTapped() {
        if (annotationInProgress) {
            Log.d(LOG_TAG, "onSharingUISingleTapped, annotaion is in progress!");
            return;
        }
        showActionBars(!panelShown);
    }

    private void switchActionBarVisibility() {
        showActionBars(!isActionBarShown());
    }

    /**
     * The record indicator shows only for STARTED or RESUMED, which also triggers the recording-id
     * fetch. A null state, with no presenter, hides it.
     */
    private void updateHeaderStatus() {
        if (callIdText != null) {
            if (!MeetFeatures.isCallIdShown()) {
                callIdText.setVisibility(View.INVISIBLE);
            } else {
                callIdText.setVisibility(View.VISIBLE);
            }
        }
        if (recordIndicator != null) {
            RecordingProvider.State state = getRecordingState();
            if (state != RecordingProvider.State.RESUMED && state != RecordingProvider.State.STARTED) {
                recordIndicator.setVisibility(View.INVISIBLE);
            } else {
                recordIndicator.setVisibility(View.VISIBLE);
                fetchRecordingId();
            }
        }
        if (lockIndicator != null) {
            lockIndicator.setVisibility(isMeetLocked() ? View.VISIBLE : View.INVISIBLE);
        }
        // Only muted icons are forced here, when audio or video is disabled; the on states come
        // from setAudioButtonStatus and updateVideoButton.
        if (presenter != null && !presenter.isAudioEnabled()) {
            triggerButton.setImageResource(R.drawable.liveshare_audio_muted);
        }
        if (presenter != null && !presenter.isVideoEnabled()) {
            videoButton.setImageResource(R.drawable.meet_video_muted);
        }
    }

    /**
     * The enabled icon needs both a joined video session and my video on. In every other case the
     * muted icon shows and the button is enabled only if the presenter allows video.
     */
    private void updateVideoButton() {
        if (MeetSessionManager.getInstance().isVideoSessionJoined() && MeetSessionManager.getInstance().isMyVideoOn()) {
            videoButton.setImageResource(R.drawable.meet_video_enabled);
        } else {
            videoButton.setImageResource(R.drawable.meet_video_muted);
            videoButton.setEnabled(presenter != null && presenter.isVideoEnabled());
        }
    }

    /**
     * The panel switches first. With a screen-share provider, any pager fragment is replaced by
     * the provider's viewer and the sharing view refreshes; without one only the panel changes.
     */
    private void joinScreenShare() {
        onSessionStateChange(SessionStateChange.KSessionStateChangeSharingJoined);
        if (MeetSessionManager.getInstance().getScreenShareProvider() != null) {
            if (FragmentUtils.findFragment(getRetainedChildFragmentManager(), R.id.fl_pager_holder) != null) {
                FragmentUtils.removeFragment(getRetainedChildFragmentManager(), R.id.fl_pager_holder);
            }
            FragmentUtils.showFragment(getRetainedChildFragmentManager(),
                    MeetSessionManager.getInstance().getScreenShareProvider().createViewerFragment(), R.id.fl_pager_holder);
            refreshSharing();
        }
    }

    private void showDialInDialog() {
        if (getActivity() == null) {
            Log.w(LOG_TAG, "showDialInDialog(), the current fragment is detached!");
            return;
        }
        Bundle bundle = new Bundle();
        UIHelper.startFragment(AppEnvironment.getAppContext(), Navigator.getActivityClass(ActivityRouter.FRAGMENT_HOST),
                DialInFragment.class.getName(), bundle);
    }

    protected void onMuteAllClick() {
        MeetSessionManager.trackEvent("User Action", "clickOnMuteAll");
        muteAll();
    }

    protected void endOrLeaveMeet() {
        if (presenter != null) {
            presenter.endOrLeaveMeet();
        }
    }

    /**
     * LiveMeetActivity clears the Navigator stack first. At the task root, Navigator returns home
     * instead of simply finishing the activity.
     */
    protected void finishActivity() {
        if (getActivity() instanceof LiveMeetActivity) {
            Navigator.clearStack();
        }
        if (getActivity().isTaskRoot()) {
            Navigator.backToHome(getActivity());
        } else {
            getActivity().finish();
        }
    }

    protected RoomUser getMyRoster() {
        if (presenter != null) {
            return presenter.getMyRoster();
        }
        return null;
    }

    public void hideLiveChat(View view) {
        chatShown = false;
        if (liveChatHolder != null) {
            liveChatHolder.setVisibility(View.GONE);
            MimeTypes.hideSoftKeyboard(getContext(), liveChatHolder);
        }
    }

    protected RecordingProvider.State getRecordingState() {
        if (presenter != null) {
            return presenter.getRecordingState();
        }
        return null;
    }

    /**
     * Same pattern as the other share* methods: others sharing shows the warning, otherwise the
     * presenter starts the share.
     */
    @Override
    public void shareBoard(String boardId) {
        if (isOthersSharing()) {
            showOthersSharingWarning();
            return;
        }
        if (presenter != null) {
            presenter.startBoardSharing(boardId);
        }
    }

    /**
     * A panel_id argument keeps showVoiceOptionDialog from prompting automatically.
     */
    protected boolean hasPanelId() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            return arguments.containsKey("panel_id");
        }
        return false;
    }

    @Override
    public void onCallUsingInternet() {
        startVoIP();
    }

    protected boolean isCallViewAttached() {
        return callView != null && callView.getParent() != null;
    }

    protected boolean isHost() {
        return presenter != null && presenter.isHost();
    }

    protected boolean isMeetLocked() {
        return presenter != null && presenter.isMeetLocked();
    }

    /**
     * Each call inflates a new call screen, hides the meet title and adds the call screen to
     * meetControlContainer. The keypad is child 1 of the call flipper, and the keypad button
     * starts disabled.
     */
    protected void showCallView() {
        if (meetControlTitle != null) {
            meetControlTitle.setVisibility(View.GONE);
        }
        callView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.fragment_uc_call, null);
        callFlipper = (ViewFlipper) callView.findViewById(R.id.call_flipper);
        keypadView = (KeypadView) callFlipper.getChildAt(1);
        if (keypadView != null) {
            keypadView.setOnKeypadListener(this);
            keypadView.getHideButton().setOnClickListener(this);
            keypadView.getEndButton().setOnClickListener(this);
        }
        keypadButton = (MeetBgCallButton) callView.findViewById(R.id.btn_keypad);
        if (keypadButton != null) {
            keypadButton.setEnabled(false);
            keypadButton.setIcon(R.drawable.selector_tel_keypad_line);
            keypadButton.setText(R.string.UC_keypad);
            keypadButton.setTextColor(AppEnvironment.getColor(R.color.color_black));
            keypadButton.setOnClickListener(this);
        }
        Log.d(LOG_TAG, "onViewCreated====");
        rippleView = (MXRippleView) callView.findViewById(R.id.ripple_view);
        rippleView.setColor(ThemeManager.getInstance().getPrimaryColor());
        calleeNameText = (TextView) callView.findViewById(R.id.tv_callee_name);
        statusText = (TextView) callView.findViewById(R.id.tv_status);
        View avatarBackgroundView = callView.findViewById(R.id.audio_call_avatar_bg);
        Drawable background = avatarBackgroundView.getBackground();
        // The lighting filter multiplies RGB by zero and adds the accent color, so the avatar
        // background keeps its shape and alpha but is painted in the accent color.
        background.setColorFilter(new LightingColorFilter(0xFF000000, ThemeManager.getInstance().getAccentColor()));
        avatarBackgroundView.setBackground(background);
        avatarView = (MXAvatarImageView) callView.findViewById(R.id.iv_avatar);
        avatarView.setBorder((int) getResources().getDimension(R.dimen.dimen_2), ThemeManager.getInstance().getAccentColor());
        audioNotJoinedIcon = (ImageView) callView.findViewById(R.id.iv_audio_not_joined);
        audioNotJoinedIcon.setColorFilter(ThemeManager.getInstance().getSecondaryColor());
        durationText = (TextView) callView.findViewById(R.id.tv_duration);
        // The duration starts at 00:00 and stays hidden until a subclass shows it.
        durationText.setText(DateUtils.formatElapsedTime(0L));
        durationText.setVisibility(View.GONE);
        meetControlContainer.addView(callView);
    }

    @Override
    public void onMeetEnded() {
        quitMeet();
    }

    /**
     * Reuses the looping player until stopRingback releases it; the ripple animation runs
     * alongside.
     */
    protected void startRingback() {
        if (ringbackPlayer == null) {
            ringbackPlayer = MediaPlayer.create(getContext(), R.raw.ringback_tone);
            ringbackPlayer.setLooping(true);
        }
        ringbackPlayer.start();
        if (rippleView != null) {
            rippleView.startRipple();
        }
    }

    /**
     * auto is true only from onActivityCreated. The dialog appears only if it has rows. Example:
     * VoIP disabled and dial-in enabled but unavailable passes the first check, but gives no rows
     * and no dialog.
     */
    public void showVoiceOptionDialog(boolean auto) {
        Log.i(LOG_TAG, "showVoiceOptionDialog begin");
        if (getActivity() == null) {
            Log.w(LOG_TAG, "showVoiceOptionDialog: activity destroyed!");
            return;
        }
        if (!MeetFeatures.isDialInEnabled() && !MeetFeatures.isVoipEnabled()) {
            return;
        }
        if (auto && hasPanelId()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);
        final ArrayAdapter<String> adapter = createVoiceOptions(triggerButton, builder);
        // An empty adapter means no dialog is created, and voiceOptionDialog keeps any earlier
        // instance.
        if (adapter.getCount() > 0) {
            builder.setTitle(R.string.Title_Select_Audio_Option);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final int command = (int) adapter.getItemId(which);
                    onVoiceMenuItemClick(command);
                }
            });
            voiceOptionDialog = builder.create();
            voiceOptionDialog.show();
        }
        Log.i(LOG_TAG, "showVoiceOptionDialog end");
    }

    /**
     * Later calls return at once, so onMeetEnded and onSessionTerminated can both arrive safely. A
     * known recording id is reported, and open dialogs close.
     */
    protected void quitMeet() {
        if (ended) {
            Log.w(LOG_TAG, "quitMeet: already ended!");
            return;
        }
        if (!ended && RecordingTracker.getInstance() != null && recordingId != null) {
            RecordingTracker.getInstance().report(recordingId);
        }
        // Set before the dialogs close and the broadcast goes out, so a quitMeet triggered by
        // either one returns early.
        ended = true;
        if (moreDialog != null && moreDialog.isShowing()) {
            moreDialog.dismiss();
        }
        if (voiceOptionDialog != null && voiceOptionDialog.isShowing()) {
            voiceOptionDialog.dismiss();
        }
        // Only a LiveMeetActivity host tells MeetSessionManager, runs the subclass hook and
        // broadcasts ACTION_MEET_ENDED with the recording flag and org id. Other hosts get only
        // the flag and the dialog cleanup.
        if (getActivity() instanceof LiveMeetActivity) {
            Log.i(LOG_TAG, "quitMeet(), finishing...");
            MeetSessionManager.getInstance().onQuit();
            onQuitMeet();
            Intent intent = new Intent(Actions.ACTION_MEET_ENDED);
            intent.putExtra("key_is_recording", isRecording);
            isRecording = false;
            intent.putExtra("key_org_id", orgId);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    @Override
    public boolean isActionBarVisible() {
        return panelShown;
    }

    /**
     * Skipped when the controller owns the speaker button. Otherwise the button is enabled only
     * while MeetSessionManager's own roster shows VoIP joined; phone audio keeps it disabled.
     */
    protected void updateSpeakerButton() {
        if (sessionController != null && sessionController.getOnSpeakerButtonCreatedCallback() != null) {
            return;
        }
        RoomUser me = MeetSessionManager.getInstance().getMyRoster();
        if (me != null && me.isVoipJoined()) {
            speakerButton.setEnabled(true);
        } else {
            speakerButton.setEnabled(false);
        }
    }

    @Override
    public void toggleControlBars() {
        showActionBars(!panelShown);
    }

    protected void addSharingFiles() {
        if (shareHelper != null) {
            shareHelper.addFiles(getRetainedChildFragmentManager());
        }
    }

    /**
     * From API 21 the system screen-capture consent starts with request 8210, and onActivityResult
     * continues the flow. Older devices start sharing with a null projection.
     */
    protected void startScreenShare() {
        MeetPresenter meetPresenter = presenter;
        if (meetPresenter == null) {
            return;
        }
        // The "media_projection" name is the MEDIA_PROJECTION_SERVICE constant's value.
        if (Build.VERSION.SDK_INT >= 21) {
            Context activity = getActivity();
            if (activity == null) {
                Log.d(LOG_TAG, "Failed to start screen share, activity context removed.");
                return;
            }
            startActivityForResult(((MediaProjectionManager) activity.getSystemService("media_projection"))
                    .createScreenCaptureIntent(), 8210);
        } else {
            meetPresenter.startScreenSharing(null);
        }
    }

    @Override
    public void onSaveSucceeded() {
        UIHelper.showCenterToast(AppEnvironment.getAppContext(), R.string.Saved_successfully);
    }

    /**
     * The audio permission request comes first; the callback joins VoIP muted or not according to
     * MeetFeatures.isMutedOnJoin.
     */
    protected void startVoIP() {
        MeetSessionManager.trackEvent("User Action", "startVoIP()");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Log.w(LOG_TAG, "startVoIP(), the current fragment is detached!");
            return;
        }
        mPermissionHelper.requestPermission(activity, 20190, new PermissionHelper.Callback() {
            @Override
            public void onPermissionResult(int requestCode) {
                joinVoip(MeetFeatures.isMutedOnJoin());
            }
        });
    }

    protected void stopRingback() {
        if (ringbackPlayer != null) {
            ringbackPlayer.release();
            ringbackPlayer = null;
        }
        if (rippleView != null) {
            rippleView.stopRipple();
        }
    }

    /**
     * The share name is the localized Whiteboard string, an underscore and the screen title.
     * Example: title Weekly Sync gives Whiteboard_Weekly Sync.
     */
    @Override
    public void shareWhiteboard() {
        if (isOthersSharing()) {
            showOthersSharingWarning();
            return;
        }
        if (presenter != null) {
            String name = AppEnvironment.getString(R.string.Whiteboard) + "_" + TitleUtils.getTitle(getActivity());
            presenter.startWhiteboardSharing(name);
        }
    }

    /**
     * Shows child 0 only when a share is in progress and it is mine, otherwise child 1, and always
     * brings the bars back.
     */
    protected void switchToMeetControl() {
        Log.d(LOG_TAG, "switchToMeetControl()");
        if (MeetSessionManager.getInstance().isSharingInProgress() && MeetSessionManager.getInstance().isSharingByMe()) {
            if (panelFlipper != null && panelFlipper.getDisplayedChild() != 0) {
                panelFlipper.setDisplayedChild(0);
            }
        } else {
            if (panelFlipper != null && panelFlipper.getDisplayedChild() != 1) {
                panelFlipper.setDisplayedChild(1);
            }
        }
        showActionBars(true);
    }

    @Override
    public void onVideoJoined() {
        onSessionStateChange(SessionStateChange.kSessionStateChangeVideoJoined);
        updateVideoButton();
    }

    @Override
    public void onSharingLeft() {
        leaveSharing();
    }

    /**
     * The call screen is removed and chat is enabled. The control fragment is added to the
     * retained child manager only once, but its listener is set again on every call because a
     * retained instance may outlive this view.
     */
    @Override
    public void showParticipantControl() {
        if (getActivity() == null) {
            return;
        }
        if (meetControlContainer != null && isCallViewAttached()) {
            meetControlContainer.removeView(callView);
        }
        setChatButtonEnabled(true);
        FragmentManager fm = getRetainedChildFragmentManager();
        ParticipantControlFragment controlFragment = (ParticipantControlFragment) FragmentUtils.findFragment(fm,
                R.id.meet_control_container);
        if (controlFragment == null) {
            controlFragment = new ParticipantControlFragment();
            FragmentUtils.addFragment(fm, controlFragment, null, R.id.meet_control_container);
        }
        controlFragment.setListener(this);
        if (meetControlTitle != null) {
            meetControlTitle.setVisibility(View.VISIBLE);
        }
        hidePeerUnavailable();
    }

    /**
     * Same as joinScreenShare, but the pager holder gets the file-share provider's fragment.
     */
    @Override
    public void onFileShareJoined() {
        onSessionStateChange(SessionStateChange.KSessionStateChangeSharingJoined);
        if (MeetSessionManager.getInstance().getFileShareProvider() != null) {
            if (FragmentUtils.findFragment(getRetainedChildFragmentManager(), R.id.fl_pager_holder) != null) {
                FragmentUtils.removeFragment(getRetainedChildFragmentManager(), R.id.fl_pager_holder);
            }
            FragmentUtils.showFragment(getRetainedChildFragmentManager(),
                    MeetSessionManager.getInstance().getFileShareProvider().createFragment(), R.id.fl_pager_holder);
            refreshSharing();
        }
    }

    @Override
    public void showVoiceProgress() {
        if (voiceProgress != null) {
            voiceProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScreenShareJoined() {
        joinScreenShare();
    }

    @Override
    public void hideVoiceProgress() {
        if (voiceProgress != null) {
            voiceProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFileShareEnded() {
        Log.d(LOG_TAG, "onFileShareEnded");
        onSharingLeft();
    }

    @Override
    public void onVideoViewTapped() {
        switchActionBarVisibility();
    }

    @Override
    public void hidePeerUnavailable() {
        if (unavailableText != null) {
            unavailableText.setVisibility(View.GONE);
        }
    }

    /**
     * Taps count only while the sharing panel is showing.
     */
    @Override
    public void onSharingViewTapped() {
        if (panelFlipper == null) {
            return;
        }
        if (panelFlipper.getDisplayedChild() == 2) {
            onSharingUISingleTapped();
        }
    }

    /**
     * Same action as the minimise button without the overlay check. onActivityResult calls it once
     * overlay permission is granted.
     */
    @Override
    public void switchToFloatingView() {
        if (sessionController != null && sessionController.getSwitchToFloatingViewActionListener() != null) {
            sessionController.getSwitchToFloatingViewActionListener().onAction(null, null);
            FloatingWindowManager.getInstance().showFloatingWindow(panelFlipper.getDisplayedChild(), getActivity());
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onMeetInfoUpdated() {
        onHostStateChanged(true);
        updateHeaderStatus();
    }

    @Override
    public void onSessionTerminated() {
        quitMeet();
    }

    @Override
    public void shareFile(String name, String path) {
        if (isOthersSharing()) {
            showOthersSharingWarning();
            return;
        }
        if (presenter != null) {
            presenter.startFileSharing(name, path);
        }
    }

    /**
     * MeetSessionManager is told the UI is ready before anything else. A permission request with
     * code 20200 goes out with no callback. The automatic steps below run only on a fresh start
     * with a presenter, not after state restore.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MeetSessionManager.getInstance().markUiReady();
        MimeTypes.setupOrientation(this);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            mPermissionHelper.requestPermission(activity, 20200, null);
        }
        if (savedInstanceState == null && presenter != null) {
            // A host with no active share, no pending invitees and auto-share-location configured
            // shares location instead of the other automatic shares. Otherwise auto screen share,
            // auto page share and auto whiteboard each run if enabled.
            if (MeetSessionManager.getInstance().isHost() && !MeetSessionManager.getInstance().hasActiveShare()
                    && (MeetSessionManager.getInstance().getPendingInvitees() == null
                    || MeetSessionManager.getInstance().getPendingInvitees().isEmpty()) && sessionController != null
                    && sessionController.getMeetSessionConfig().isAutoShareHostLocation()) {
                shareHelper.shareHostLocation();
            } else {
                if (MeetSessionManager.getInstance().isAutoScreenShareRequested() && ConfigManager.getInstance().getBoolean(R.bool.enable_screenshot)) {
                    Log.i(LOG_TAG, "auto start screen sharing.");
                    startScreenShare();
                }
                if (MeetFeatures.isAutoSharePages()) {
                    onShareOptionItemClick(3);
                }
                if (MeetFeatures.isAutoStartWhiteboard()) {
                    shareWhiteboard();
                }
            }
            // For the one client name tested here, both call managers are checked for an ongoing
            // call, and audio options are offered only when no audio is connected or joined and no
            // call is active.
            if ("Belrazo Android".equals(AppEnvironment.getInstance().getClientName())) {
                CallSession session = CallManager.getInstance().getCurrentSession();
                if (session == null) {
                    session = UCCallManager.getInstance().getActiveSession();
                }
                Log.i(LOG_TAG, "onActivityCreated: callsession={}", session);
                if (!MeetSessionManager.getInstance().hasAudioConnected() && !presenter.isAudioJoined() && session == null) {
                    showVoiceOptionDialog(true);
                }
            } else {
                // For any other client: with no audio joined and no call, VoIP auto-joins or the
                // option dialog shows. Auto video starts on the front camera, and a host announces
                // that it joined.
                CallSession session = CallManager.getInstance().getCurrentSession();
                if (!presenter.isAudioJoined() && session == null) {
                    if (MeetFeatures.isAutoJoinVoip()) {
                        startVoIP();
                    } else if (!MeetSessionManager.getInstance().hasAudioConnected()) {
                        showVoiceOptionDialog(true);
                    }
                }
                if (!MeetSessionManager.getInstance().isVideoSessionJoined() && MeetFeatures.isAutoStartVideo()) {
                    requestStartVideo(MXCamerasUtil.getFrontCameraId());
                }
                if (MeetSessionManager.getInstance().isHost()) {
                    MeetSessionManager.getInstance().notifyHostJoined();
                }
            }
        }
    }

    /**
     * Only the overlay and capture codes are checked before the switch. Every result, handled here
     * or not, is also passed on to shareHelper.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 109 is the overlay permission Minimize asked for: once granted, the screen minimizes. The
        // other codes are 8210 for screen capture, 201 for image pick, 202 for signature and 203
        // for bubble tags.
        if (requestCode == 109) {
            if (MimeTypes.isMarshmallowOrLater()) {
                if (Settings.canDrawOverlays(getContext())) {
                    Log.i(LOG_TAG, "REQUEST_CODE_OVERLAY_PERMISSION is granted!");
                    switchToFloatingView();
                } else {
                    Log.w(LOG_TAG, "REQUEST_CODE_OVERLAY_PERMISSION, not granted!!");
                }
            }
        } else if (requestCode == 8210) {
            // A refused consent or a detached fragment stops the flow before any projection is
            // created.
            if (resultCode != Activity.RESULT_OK) {
                Log.d(LOG_TAG, "Failed to start screen share, request denied by user.");
                return;
            }
            Context activity = getActivity();
            if (activity == null) {
                Log.d(LOG_TAG, "Failed to start screen share, activity context removed.");
                return;
            }
            if (Build.VERSION.SDK_INT >= 21) {
                MediaProjection mediaProjection = ((MediaProjectionManager) activity.getSystemService("media_projection"))
                        .getMediaProjection(resultCode, data);
                if (presenter != null) {
                    presenter.startScreenSharing(mediaProjection);
                }
            }
        } else {
            switch (requestCode) {
                // The pending flag clears on any result, even a cancel, so picking can be tried
                // again. An OK result with no resolvable path is only logged.
                case 201:
                    imagePickPending = false;
                    if (resultCode == Activity.RESULT_OK && sharingFragment != null) {
                        String path = MimeTypes.getPathFromIntent(getContext(), data);
                        if (path != null) {
                            sharingFragment.addImageAnnotation(path);
                            break;
                        }
                        Log.e(LOG_TAG, "The image path is null when add image annotation.");
                    }
                    break;
                // On OK, a pending signature is inserted once a saved path exists; the toolbar's
                // signature is refreshed either way.
                case 202:
                    if (resultCode == Activity.RESULT_OK && sharingFragment != null) {
                        if (signaturePending) {
                            String path = Preferences.getString("KEY_SIGNATURE_PATH", null);
                            if (path != null) {
                                sharingFragment.addImageAnnotation(path);
                                signaturePending = false;
                            }
                        }
                        sharingFragment.refreshSignature();
                    }
                    break;
                case 203:
                    if (resultCode == Activity.RESULT_OK) {
                        if (sharingFragment != null) {
                            sharingFragment.updateBubbleTag((BubbleTagData) data.getParcelableExtra("BubbleTagData"));
                        }
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
        // ShareHelper sees every request code, including the ones handled above.
        if (shareHelper != null) {
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The state is posted as message 1002 so onCallStateChange runs on uiHandler's thread, and
     * only while the fragment is still attached.
     */
    @Override
    public void onCallStateChanged(CallState state) {
        Message message = Message.obtain(uiHandler, 1002);
        message.obj = state;
        message.sendToTarget();
    }

    /**
     * Handles the keypad button, the keypad's hide button, and the button whose id is
     * dialpad_floating_action_button, which runs the same exit flow as the footer's end button.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_keypad) {
            showKeypad();
        } else if (id == R.id.hideKeypadButton) {
            hideKeypad();
        } else if (id == R.id.dialpad_floating_action_button) {
            onExitButtonClick(view);
        }
    }

    /**
     * The base handler runs first, and then the dialog tag picks the action. Tags not listed here,
     * such as start_sharing_warning_dlg, get only the base behaviour.
     */
    @Override
    public void onClickPositive(ScrollTracker dialog) {
        super.onClickPositive(dialog);
        String tag = dialog.getTag();
        if ("force_stop_sharing_dlg".equals(tag)) {
            MeetSessionManager.trackEvent("User Action", "ForceStopSharing button cliked");
            // Screen sharing stops first, then file sharing inside its completion callback, and
            // only then the share menu opens. If any stop fails, the chain ends and no menu
            // appears.
            if (isScreenSharing()) {
                stopScreenSharing(new MeetCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (isFileSharing()) {
                            stopFileSharing(new MeetCallback<Void>() {
                                @Override
                                public void onCompleted(Void result) {
                                    showShareMenu(sharingButton);
                                }

                                @Override
                                public void onFailed(MeetError error) {
                                }
                            });
                        } else {
                            showShareMenu(sharingButton);
                        }
                    }

                    @Override
                    public void onFailed(MeetError error) {
                    }
                });
            } else if (isFileSharing()) {
                stopFileSharing(new MeetCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        showShareMenu(sharingButton);
                    }

                    @Override
                    public void onFailed(MeetError error) {
                    }
                });
            } else {
                showShareMenu(sharingButton);
            }
        } else if ("start_sharing_confirm_dlg".equals(tag)) {
            MeetSessionManager.trackEvent("User Action", "StartSharingConfirm button cliked");
            if (ConfigManager.getInstance().getBoolean(R.bool.enable_screenshot)) {
                startScreenShare();
            } else {
                showScreenShareBlockedDialog();
            }
        } else if ("screen_sharing_blocked_dlg".equals(tag)) {
            MeetSessionManager.trackEvent("User Action", "ScreenSharingBlocked button cliked");
            // Confirming the blocked-sharing dialog starts screen share only if enable_screenshot
            // allows it.
            if (ConfigManager.getInstance().getBoolean(R.bool.enable_screenshot)) {
                startScreenShare();
            }
        }
    }

    /**
     * The instance is retained, so onCreate and onDestroy run once across configuration changes
     * while views are rebuilt.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the app environment is not ready, nothing below runs: shareHelper and
        // sessionController stay null and no service is bound.
        if (!AppEnvironment.getInstance().isInitialized()) {
            return;
        }
        d.a_2.a(this, savedInstanceState);
        // The application context binds the service and onDestroy unbinds through the same
        // context, because Android needs the unbind to use the context that bound.
        serviceBound = getActivity().getApplicationContext().bindService(new Intent(getActivity(), MeetService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
        shareHelper = new ShareHelper(this, mPermissionHelper, this);
        sessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                .getObject(MeetSessionManager.getInstance().getSessionKey(), "MeetSessionController");
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_live_meet, container, false);
        return mRootView;
    }

    /**
     * When the activity is really finishing, the UI is marked invisible. A meeting that has not
     * ended hands over to the floating window on the current panel; onResume hides it again.
     */
    @Override
    public void onDestroy() {
        if (getActivity().isFinishing()) {
            MeetSessionManager.getInstance().setUiVisible(false);
            if (!ended) {
                FloatingWindowManager.getInstance().showFloatingWindow(panelFlipper.getDisplayedChild(), getActivity());
            }
        }
        // The ringback is stopped, the presenter cleaned up and dropped, ShareHelper released, and
        // the service unbound, each at most once.
        stopRingback();
        BasePresenter basePresenter = presenter;
        if (basePresenter != null) {
            basePresenter.cleanup();
            presenter = null;
        }
        if (shareHelper != null) {
            shareHelper.release();
            shareHelper = null;
        }
        if (serviceBound) {
            getActivity().getApplicationContext().unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onDestroy();
    }

    /**
     * Clears the three sharing-fragment callbacks set in onViewCreated, so the retained child does
     * not call into a view that is gone; onViewCreated sets them again.
     */
    @Override
    public void onDestroyView() {
        BasePresenter basePresenter = presenter;
        if (basePresenter != null) {
            basePresenter.onViewDestroyed();
        }
        if (sharingFragment != null) {
            sharingFragment.setSharingListener(null);
            sharingFragment.setPageCallback(null);
            sharingFragment.setContainerCallback(null);
        }
        super.onDestroyView();
    }

    /**
     * The keep-screen-on flag is set in onResume and cleared here, so the screen may sleep only
     * while the meeting UI is not in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Runs its work before super.onResume. Resuming the presenter, marking the UI visible and
     * hiding the floating window are the reverse of what onDestroy does on the way out.
     */
    @Override
    public void onResume() {
        if (presenter != null) {
            presenter.resume();
        }
        MeetSessionManager.getInstance().setUiVisible(true);
        FloatingWindowManager.getInstance().hideFloatingWindow();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AudioRoute audioRoute = MeetSessionManager.getInstance().getAudioRoute();
        if (audioRoute != null) {
            audioRoute.updateRoute();
        }
        super.onResume();
    }

    /**
     * The panel index is read from panelFlipper, which must exist by now.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mPanelId = panelFlipper.getDisplayedChild();
        d.a_2.b(this, outState);
    }

    /**
     * Order matters: header, then footer, then updateHeaderStatus, which needs the footer's
     * buttons. The bars count as shown from the start.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onHeaderBarCreated(view);
        onFooterBarCreated(view);
        updateHeaderStatus();
        panelShown = true;
        panelFlipper = (ViewFlipper) view.findViewById(R.id.flipper);
        final FragmentManager fm = super.getRetainedChildFragmentManager();
        meetControlContainer = (ViewGroup) view.findViewById(R.id.meet_control_container);
        // Each child fragment is looked up in the retained child manager before a new one is
        // created. After a rebuild the retained instance is reused and only its callbacks are
        // wired again.
        sharingFragment = (SharingFragment) FragmentUtils.findFragment(fm, R.id.sharing_container);
        if (sharingFragment == null) {
            sharingFragment = new SharingFragment();
            FragmentUtils.addFragment(fm, sharingFragment, null, R.id.sharing_container);
        }
        sharingFragment.setContainerCallback(this);
        sharingFragment.setSharingListener(this);
        // getCurrentPage asks the pager holder each time, returning null when no pager is shown.
        // Annotation start and edit hide the bars and block tap toggling; stop reverses both.
        sharingFragment.setPageCallback(new SharingView.PageCallback() {
            @Override
            public BinderPage getCurrentPage() {
                SharePagerFragment pagerFragment = (SharePagerFragment) FragmentUtils.findFragment(fm, R.id.fl_pager_holder);
                if (pagerFragment != null) {
                    return pagerFragment.getCurrentPage();
                }
                return null;
            }

            @Override
            public void onSnapClick() {
                Log.d(LOG_TAG, "onSnapClick");
                takeSnapshot();
            }

            @Override
            public void onAnnotationStopped() {
                showActionBars(true);
                annotationInProgress = false;
            }

            @Override
            public void onAnnotationStarted() {
                showActionBars(false);
                annotationInProgress = true;
            }

            @Override
            public void onAnnotationEditing() {
                showActionBars(false);
                annotationInProgress = true;
            }
        });
        pauseFragment = (PauseFragment) FragmentUtils.findFragment(fm, R.id.meet_sharing_pause);
        if (pauseFragment == null) {
            pauseFragment = new PauseFragment();
            FragmentUtils.addFragment(fm, pauseFragment, null, R.id.meet_sharing_pause);
        }
        videoFragment = (VideoFragment) FragmentUtils.findFragment(fm, R.id.video_container);
        if (videoFragment == null) {
            videoFragment = new VideoFragment();
            FragmentUtils.addFragment(fm, videoFragment, null, R.id.video_container);
        }
        liveChatFragment = (LiveChatFragment) FragmentUtils.findFragment(fm, R.id.livechat_container);
        if (liveChatFragment == null) {
            liveChatFragment = new LiveChatFragment();
            FragmentUtils.addFragment(fm, liveChatFragment, null, R.id.livechat_container);
        }
        liveChatFragment.setListener(this);
        liveChatHolder = view.findViewById(R.id.livechat_holder);
        liveChatHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLiveChat(v);
            }
        });
        // The panel is chosen only after the sharing and video fragments exist, because initPanel
        // may call into them.
        initPanel(savedInstanceState);
        // An action-sheet fragment left in the parent manager with tag action_sheet gets its C3
        // method called.
        Fragment fragment = getFragmentManager().findFragmentByTag("action_sheet");
        if (fragment instanceof b.b.a.a_2) {
            ((b.b.a.a_2) fragment).C3();
        }
        unavailableText = (TextView) view.findViewById(R.id.tv_peer_unavailable);
    }

    @Override
    public void onVideoStatusChanged() {
        updateVideoButton();
    }

    @Override
    public void refreshSharing() {
        if (sharingFragment != null) {
            sharingFragment.refresh();
        }
    }

    /**
     * Throws instead of setting a badge when chat is open and messages arrive; the caller handles
     * that case. Zero hides the badge. Example: 5 shows 5, and 150 shows "...".
     */
    @Override
    public void setChatBadge(int count) throws MeetView.ChatShownException {
        if (chatShown && count > 0) {
            throw new MeetView.ChatShownException("The chat window is already shown!");
        }
        if (badgeText != null) {
            badgeText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            if (count > 99) {
                badgeText.setText("...");
            } else {
                badgeText.setText(String.valueOf(count));
            }
        }
    }

    @Override
    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    /**
     * Started shows the indicator, sets isRecording and fetches the id. Paused and None only hide
     * the indicator, and other statuses change nothing.
     */
    @Override
    public void setRecordingState(MeetSession.RecordingStatus status) {
        Log.d(LOG_TAG, "setRecordingStatus(), status={}", status);
        if (recordIndicator == null) {
            return;
        }
        if (status == MeetSession.RecordingStatus.Started) {
            recordIndicator.setVisibility(View.VISIBLE);
            isRecording = true;
            fetchRecordingId();
        } else if (status == MeetSession.RecordingStatus.Paused || status == MeetSession.RecordingStatus.None) {
            recordIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showProgress() {
        ProgressDialogs.showProgress(getActivity(), false);
    }

    @Override
    public void onCameraStatusChanged() {
        updateVideoButton();
    }

    /**
     * The signature screen opens for result 202 either way. The pending flag is set only when no
     * signature exists yet, so a freshly created one gets inserted.
     */
    @Override
    public void addSignature() {
        if (Preferences.getString("KEY_SIGNATURE_PATH", null) == null) {
            signaturePending = true;
        }
        UIHelper.startFragmentForResult(getActivity(), this, 202,
                Navigator.getActivityClass(ActivityRouter.FRAGMENT_HOST),
                SignatureFragment.class.getName(), null);
    }

    /**
     * Ignored while the annotation toolbar is editing or a pick is pending. After permission
     * 20151, the system content picker asks for any image, and its result arrives as request 201.
     */
    @Override
    public void pickImageAnnotation() {
        if (sharingFragment != null && sharingFragment.getAnnotationToolbar().isEditing()) {
            return;
        }
        if (imagePickPending) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.requestPermission(activity, 20151, new PermissionHelper.Callback() {
            @Override
            public void onPermissionResult(int requestCode) {
                imagePickPending = true;
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("image/*");
                startActivityForResult(intent, 201);
            }
        });
    }

    /**
     * Without org config both kinds of sharing are allowed. Pages use id 3 and screen uses id 4,
     * and onShareOptionItemClick handles the choice.
     */
    private void showShareMenu(View view) {
        boolean pagesAllowed;
        boolean screenAllowed;
        if (CoreSession.getInstance().getOrgConfig() != null) {
            pagesAllowed = CoreSession.getInstance().getOrgConfig().isPageSharingAllowed();
            screenAllowed = CoreSession.getInstance().getOrgConfig().isScreenSharingAllowed();
        } else {
            pagesAllowed = true;
            screenAllowed = true;
        }
        if (!MimeTypes.isTablet(AppEnvironment.getAppContext()) && ConfigManager.getInstance().getBoolean(R.bool.enable_action_sheet)) {
            ArrayList<ActionItem> mActionList = new ArrayList<>();
            if (MeetFeatures.canShareFiles() && pagesAllowed) {
                mActionList.add(new ActionItem(3, R.string.Share_Pages));
            }
            if (MeetFeatures.canShareScreen() && screenAllowed) {
                mActionList.add(new ActionItem(4, R.string.Share_Screen));
            }
            b.b.a.a_2.d_2 builder = b.b.a.a_2.a(getContext(), getFragmentManager());
            builder.a(AppEnvironment.getString(R.string.Cancel));
            builder.a(true);
            builder.a(new b.b.a.a_2.b_2() {
                @Override
                public void a(b.b.a.a_2 actionSheet, int item) {
                    onShareOptionItemClick(item);
                }

                @Override
                public void a(b.b.a.a_2 actionSheet, boolean isCancel) {
                }
            });
            builder.a(mActionList);
            builder.b("action_sheet");
            builder.b();
        } else {
            PopupMenu shareMenu = new PopupMenu(getContext(), view);
            if (MeetFeatures.canShareFiles() && pagesAllowed) {
                shareMenu.getMenu().add(Menu.NONE, 3, Menu.NONE, R.string.Share_Pages);
            }
            if (MeetFeatures.canShareScreen() && screenAllowed) {
                shareMenu.getMenu().add(Menu.NONE, 4, Menu.NONE, R.string.Share_Screen);
            }
            shareMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    onShareOptionItemClick(item.getItemId());
                    return false;
                }
            });
            shareMenu.show();
        }
    }

    /**
     * 101 tries the front camera and uses the back one when getFrontCameraId returns -1, 102 asks
     * for the back camera, and 103 stops video. Nothing happens without a video fragment.
     */
    private void onVideoOptionItemClick(int command) {
        if (videoFragment == null) {
            return;
        }
        switch (command) {
            case 101: {
                MeetSessionManager.trackEvent("User Action", "onVideoOptionItemClick, frontCamera");
                int frontCameraId = MXCamerasUtil.getFrontCameraId();
                requestStartVideo(frontCameraId == -1 ? MXCamerasUtil.getBackCameraId() : frontCameraId);
                break;
            }
            case 102:
                MeetSessionManager.trackEvent("User Action", "onVideoOptionItemClick, backCamera");
                requestStartVideo(MXCamerasUtil.getBackCameraId());
                break;
            case 103:
                MeetSessionManager.trackEvent("User Action", "onVideoOptionItemClick, closeCamera");
                stopVideo();
                break;
            default:
                break;
        }
    }

    private void startVideo(int cameraId) {
        if (presenter != null) {
            presenter.startVideo(cameraId);
        }
    }

    /**
     * The name comes from NameFormatter using first name, last name, email and name; a null
     * presenter gives no message.
     */
    private void showPresenterToast(RoomUser user) {
        if (user != null) {
            String name = NameFormatter.format(user.getFirstName(), user.getLastName(), user.getEmail(), user.getName());
            UIHelper.showMessage(AppEnvironment.getAppContext(),
                    AppEnvironment.formatString(R.string.is_presenter_now, new Object[]{name}));
        }
    }

    /**
     * Every call throws UnsupportedOperationException; tones are not sent from this screen.
     */
    @Override
    public void sendDtmf(String digits) {
        throw new UnsupportedOperationException("DTMF only support PBX");
    }

    @Override
    public void setShareButtonEnabled(boolean enabled) {
        if (sharingButton != null) {
            sharingButton.setEnabled(enabled);
        }
    }

    @Override
    public void checkAudioOptions(boolean show) {
        if (show && !MeetFeatures.isVoipEnabled()) {
            MeetFeatures.isDialInEnabled();
        }
    }

    @Override
    public void setMeetLink(String mMeetLink) {
        this.mMeetLink = mMeetLink;
    }

    @Override
    public void shareWebLink(String name, String url) {
        if (isOthersSharing()) {
            showOthersSharingWarning();
            return;
        }
        if (presenter != null) {
            presenter.startWebLinkSharing(name, url);
        }
    }

    /**
     * The camera permission (request 20210) comes first; the chosen camera id is captured for the
     * callback.
     */
    private void requestStartVideo(final int cameraId) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        mPermissionHelper.requestPermission(activity, 20210, new PermissionHelper.Callback() {
            @Override
            public void onPermissionResult(int requestCode) {
                startVideo(cameraId);
            }
        });
    }

    @Override
    public void showLockIndicator(boolean locked) {
        if (locked) {
            if (lockIndicator != null) {
                lockIndicator.setVisibility(View.VISIBLE);
            }
        } else {
            if (lockIndicator != null) {
                lockIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The button's selected state is read before the icon changes. The host-stopped warning shows
     * only when the button was selected, the share has ended and it was not mine.
     */
    @Override
    public void updateShareButton(boolean sharing) {
        boolean selected;
        if (sharingButton != null) {
            selected = sharingButton.isSelected();
            sharingButton.setImageResource(sharing ? R.drawable.liveshare_screenshare_on : R.drawable.liveshare_screenshare);
        } else {
            selected = false;
        }
        if (selected && !sharing && !MeetSessionManager.getInstance().isSharingByMe()) {
            UIHelper.showWarning(AppEnvironment.getAppContext(), AppEnvironment.getString(R.string.Msg_host_stop_your_sharing));
        }
    }

    @Override
    public void onPresenterChanged(RoomUser presenterUser) {
        if (sharingButton != null) {
            OrgConfig orgConfig = CoreSession.getInstance().getOrgConfig();
            boolean orgAllowsSharing = !(orgConfig != null && !orgConfig.isScreenSharingAllowed() && !orgConfig.isPageSharingAllowed());
            boolean featureAllowsSharing = MeetFeatures.canShareFiles() || MeetFeatures.canShareScreen();
            boolean isMe = presenterUser != null && presenterUser.isMyself();
            // The role test reduces to open-to-all or isMe. Example: not open, another user
            // presents, so the button is disabled.
            boolean enabled = featureAllowsSharing && orgAllowsSharing
                    && (!MeetSessionManager.getInstance().isSharingOpenToAll() && isMe || MeetSessionManager.getInstance().isSharingOpenToAll());
            sharingButton.setEnabled(enabled);
            if (!isMe) {
                updateShareButton(false);
            } else if (isFileSharing() || isScreenSharing()) {
                updateShareButton(true);
            }
        }
        if (sharingFragment != null) {
            sharingFragment.refresh();
        }
        showPresenterToast(presenterUser);
    }

    /**
     * A controller's end-or-leave listener replaces all built-in handling. Otherwise, in an
     * instant meet without a saveable recording, the ringback stops and the meeting ends with no
     * dialog; every other case asks first.
     */
    private void onExitButtonClick(View view) {
        MeetSessionManager.trackEvent("User Action", "Exit button clicked");
        if (sessionController != null && sessionController.getEndOrLeaveMeetActionListener() != null) {
            sessionController.getEndOrLeaveMeetActionListener().onAction(view, null);
            return;
        }
        if (MeetSessionManager.getInstance().isInstantMeet()) {
            if (isMeetRecording() && MeetFeatures.canSaveRecording()) {
                showEndOrLeaveDialog(view);
            } else {
                stopRingback();
                endOrLeaveMeet();
            }
        } else {
            showEndOrLeaveDialog(view);
        }
    }

    /**
     * The shared FileViewer is reset before being configured. presenter is cast to
     * FileListProvider, so it must implement that interface.
     */
    private void openFile(BinderObject object) {
        FileViewer.getInstance().reset();
        FileViewer.getInstance().setFileProvider((FileListProvider) presenter);
        FileViewer.getInstance().setActivity(getActivity());
        FileViewer.getInstance().setFile(object);
        FileViewer.getInstance().launch();
    }

    /**
     * 104 stops file sharing. For 105 a controller add-files listener wins; otherwise a 2FA
     * listener runs and files are added on completion whatever the Boolean; with neither listener,
     * files are added straight away. 2FA errors are only logged.
     */
    private void onFileShareItemClick(View view, int actionId) {
        if (actionId == 104) {
            MeetSessionManager.trackEvent("User Action", "onFileShareItemClick stopFileSharing");
            stopSharing(false);
        } else if (actionId == 105) {
            MeetSessionManager.trackEvent("User Action", "onFileShareItemClick addFile");
            if (sessionController != null && sessionController.getAddSharingFilesActionListener() != null) {
                sessionController.getAddSharingFilesActionListener().onAction(sharingButton, null);
            } else if (sessionController != null && sessionController.get2FAActionListener() != null) {
                sessionController.get2FAActionListener().onAction(sharingButton, new ApiCallback<Boolean>() {
                    @Override
                    public void onCompleted(Boolean result) {
                        Log.i(LOG_TAG,
                                "AbsMeetFragment add file 2FA: onCompleted() called with: result = {}", result);
                        addSharingFiles();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(LOG_TAG,
                                "AbsMeetFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}",
                                errorCode, errorMsg);
                    }
                });
            } else {
                Log.i(LOG_TAG, "AbsMeetFragment add file 2FA: no 2FA required");
                addSharingFiles();
            }
        }
    }

    @Override
    public void hideSelectContextMenu() {
        if (selectContextMenu != null && selectContextMenu.isShowing()) {
            Log.d(LOG_TAG, "hideSelectContextMenu()");
            selectContextMenu.dismiss();
            selectContextMenu = null;
        }
    }

    @Override
    public void onVideoLeft() {
        onSessionStateChange(SessionStateChange.kSessionStateChangeVideoLeft);
        updateVideoButton();
    }

    private void joinVoip(boolean muted) {
        if (presenter != null) {
            presenter.joinVoip(muted);
        }
    }

    @Override
    public void shareClip(ShareContent.Clip clip, String name) {
        if (isOthersSharing()) {
            showOthersSharingWarning();
            return;
        }
        if (presenter != null) {
            presenter.startClipSharing(clip, name);
        }
    }

    /**
     * The host state is read again through isHost() rather than taken from the argument.
     */
    @Override
    public void onRoleChanged(boolean isHost) {
        onHostStateChanged(isHost());
        updateHeaderStatus();
    }

    /**
     * Checks the others-sharing gate first. 3 shares pages through the same three-way add-files
     * flow as 105, and 4 starts screen sharing only if enable_screenshot allows it.
     */
    protected void onShareOptionItemClick(int actionId) {
        Log.d(LOG_TAG, "onShareOptionItemClick(), actionId = {}", actionId);
        if (isOthersSharing()) {
            showOthersSharingWarning();
            return;
        }
        if (actionId == 3) {
            MeetSessionManager.trackEvent("User Action", "onShareOptionItemClick shareDocument");
            if (sessionController != null && sessionController.getAddSharingFilesActionListener() != null) {
                sessionController.getAddSharingFilesActionListener().onAction(sharingButton, null);
            } else if (sessionController != null && sessionController.get2FAActionListener() != null) {
                sessionController.get2FAActionListener().onAction(sharingButton, new ApiCallback<Boolean>() {
                    @Override
                    public void onCompleted(Boolean result) {
                        Log.i(LOG_TAG,
                                "AbsMeetFragment add file 2FA: onCompleted() called with: result = {}", result);
                        addSharingFiles();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(LOG_TAG,
                                "AbsMeetFragment add file 2FA: onError() called with: errorCode = {}, errorMsg = {}",
                                errorCode, errorMsg);
                    }
                });
            } else {
                Log.i(LOG_TAG, "AbsMeetFragment add file 2FA: no 2FA required");
                addSharingFiles();
            }
            // The presenter is notified during the request, while files may still be being picked.
            if (isMeetRecording()) {
                notifyShareFileAdded();
            }
        } else if (actionId == 4) {
            MeetSessionManager.trackEvent("User Action", "onShareOptionItemClick shareScreen");
            if (ConfigManager.getInstance().getBoolean(R.bool.enable_screenshot)) {
                startScreenShare();
            } else {
                showScreenShareBlockedDialog();
            }
        }
    }

    @Override
    public void setCalleeName(String name) {
        if (calleeNameText != null) {
            if (!TextUtils.isEmpty(name)) {
                calleeNameText.setText(name);
            } else {
                calleeNameText.setText(R.string.Unknown);
            }
        }
    }

    @Override
    public void shareFiles(String name, List<BinderFile> files) {
        if (isOthersSharing()) {
            showOthersSharingWarning();
            return;
        }
        if (presenter != null) {
            presenter.startFilesSharing(name, files);
        }
    }

    /**
     * 1 shows meet control, 2 shows sharing only with an active share and meet control otherwise,
     * and 3 shows video. Any other value changes no panel, but the video button is refreshed in
     * every case.
     */
    @Override
    public void switchPanel(int panel) {
        switch (panel) {
            case 1:
                switchToMeetControl();
                break;
            case 2:
                if (MeetSessionManager.getInstance().hasActiveShare()) {
                    switchToSharingPanel();
                } else {
                    switchToMeetControl();
                }
                break;
            case 3:
                switchToVideoPanel();
                break;
            default:
                break;
        }
        updateVideoButton();
    }

    @Override
    public void shareItem(ShareContent.Item item) {
        if (isOthersSharing()) {
            showOthersSharingWarning();
            return;
        }
        if (presenter != null) {
            presenter.startItemSharing(item);
        }
    }

    /**
     * 107 unmutes, 108 mutes, 109 mutes all and 110 leaves audio; each is tracked first.
     * toggleMute and more-menu command 10 use these ids.
     */
    private void onAudioOptionItemClick(int actionId) {
        Log.d(LOG_TAG, "onAudioOptionItemClick(), actionId={}", actionId);
        switch (actionId) {
            case 107:
                MeetSessionManager.trackEvent("User Action", "onAudioOptionItemClick unmuteSelf");
                unmuteSelf();
                break;
            case 108:
                MeetSessionManager.trackEvent("User Action", "onAudioOptionItemClick muteSelf");
                muteSelf();
                break;
            case 109:
                MeetSessionManager.trackEvent("User Action", "onAudioOptionItemClick muteAll");
                onMuteAllClick();
                break;
            case 110:
                MeetSessionManager.trackEvent("User Action", "onAudioOptionItemClick leaveAudio");
                leaveAudio();
                break;
            default:
                break;
        }
    }

    /**
     * With my video running, the menu offers switching to the opposite camera when there are two
     * or more and the active one is known, plus stop. Example: two cameras, front active gives
     * Back_Camera and stop. Otherwise video starts through option 101.
     */
    private void onVideoButtonClick(View view) {
        ArrayList<ActionItem> mActionList = new ArrayList<>();
        if (MeetSessionManager.getInstance().isVideoSessionJoined() && MeetSessionManager.getInstance().isMyVideoOn()) {
            if (MXCamerasUtil.getCameraCount() > 1) {
                CameraInfo camera = MeetSessionManager.getInstance().getVideoSession().getActiveCamera();
                if (camera != null) {
                    if (camera.getFacing() == CameraInfo.Facing.Front) {
                        mActionList.add(new ActionItem(102, R.string.Back_Camera));
                    } else {
                        mActionList.add(new ActionItem(101, R.string.Front_Camera));
                    }
                }
            }
            mActionList.add(new ActionItem(103, R.string.stop_my_video));
            if (!MimeTypes.isTablet(getContext()) && ConfigManager.getInstance().getBoolean(R.bool.enable_action_sheet)) {
                b.b.a.a_2.d_2 builder = b.b.a.a_2.a(getContext(), getFragmentManager());
                builder.a(AppEnvironment.getString(R.string.Cancel));
                builder.a(true);
                builder.a(new b.b.a.a_2.b_2() {
                    @Override
                    public void a(b.b.a.a_2 actionSheet, int item) {
                        onVideoOptionItemClick(item);
                    }

                    @Override
                    public void a(b.b.a.a_2 actionSheet, boolean isCancel) {
                    }
                });
                builder.a(mActionList);
                builder.b("action_sheet");
                builder.b();
            } else {
                PopupMenu videoMenu = new PopupMenu(getContext(), view);
                for (int i = 0; i < mActionList.size(); i++) {
                    final ActionItem item = mActionList.get(i);
                    videoMenu.getMenu().add(Menu.NONE, item.a(), Menu.NONE, item.b());
                }
                videoMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        onVideoOptionItemClick(item.getItemId());
                        return false;
                    }
                });
                videoMenu.show();
            }
            return;
        }
        onVideoOptionItemClick(101);
    }

    @Override
    public void shareBinderItem(BinderResource resource, BinderResourceSet resourceSet) {
        if (isOthersSharing()) {
            showOthersSharingWarning();
            return;
        }
        if (presenter != null) {
            presenter.startBinderItemSharing(resource, resourceSet);
        }
    }

    @Override
    public void setCalleeAvatar(String path, String name) {
        if (avatarView != null) {
            avatarView.setAvatar(path, name);
        }
    }

    /**
     * null does nothing. Video joined refreshes the sharing panel if shown, otherwise goes to
     * video. Video left refreshes sharing, or leaves the video panel for meet control. Sharing
     * joined goes to sharing, and sharing left goes to video when joined, else meet control.
     */
    protected void onSessionStateChange(SessionStateChange change) {
        if (change == null) {
            return;
        }
        switch (change) {
            case kSessionStateChangeVideoJoined:
                // In the sharing panel, video changes are handled inside the sharing view and do
                // not switch panels.
                if (panelFlipper.getDisplayedChild() == 2) {
                    sharingFragment.onVideoStateChanged();
                    break;
                }
                switchPanel(3);
                break;
            case kSessionStateChangeVideoLeft:
                if (panelFlipper.getDisplayedChild() == 2) {
                    sharingFragment.onVideoStateChanged();
                    break;
                }
                if (panelFlipper.getDisplayedChild() == 3) {
                    switchPanel(1);
                }
                break;
            case KSessionStateChangeSharingJoined:
                switchPanel(2);
                break;
            case KSessionStateChangeSharingLeft:
                if (MeetSessionManager.getInstance().isVideoSessionJoined()) {
                    switchPanel(3);
                    break;
                }
                switchPanel(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void showErrorMessage(int errorCode, String message) {
        UIHelper.showMessage(AppEnvironment.getAppContext(), message);
    }

    private void onScreenShareItemClick(View view, int actionId) {
        if (actionId == 106) {
            MeetSessionManager.trackEvent("User Action", "onScreenShareItemClick stopScreenSharing");
            stopSharing(true);
        }
    }

    /**
     * The speaker button updates even when the controller owns the audio button. VoIP shows Mute
     * or Unmute from the roster's audio status, phone audio shows its own icons, and no audio
     * shows the none icon. When the presenter disallows audio, the button shows muted and is
     * disabled.
     */
    @Override
    public void setAudioButtonStatus(RoomUser roster) {
        Log.d(LOG_TAG, "setAudioButtonStatus roster=" + roster);
        if (triggerButton != null && roster != null) {
            updateSpeakerButton();
            if (sessionController != null && sessionController.getOnAudioButtonCreatedCallback() != null) {
                return;
            }
            if (roster.isVoipJoined()) {
                SessionRoster.AudioStatus status = roster.getAudioStatus();
                if (status == SessionRoster.AudioStatus.Mute) {
                    triggerButton.setImageResource(R.drawable.liveshare_audio_muted);
                    triggerButton.setContentDescription("muted");
                } else if (status == SessionRoster.AudioStatus.Unmute) {
                    triggerButton.setImageResource(R.drawable.liveshare_audio_on);
                    triggerButton.setContentDescription("unmuted");
                }
            } else if (roster.isTelJoined()) {
                if (roster.isTelephonyMuted()) {
                    triggerButton.setImageResource(R.drawable.liveshare_phone_muted);
                    triggerButton.setContentDescription("muted");
                } else {
                    triggerButton.setImageResource(R.drawable.liveshare_phone_on);
                    triggerButton.setContentDescription("unmuted");
                }
            } else {
                if (presenter != null && !presenter.isAudioEnabled()) {
                    triggerButton.setImageResource(R.drawable.liveshare_audio_muted);
                    triggerButton.setEnabled(false);
                } else {
                    triggerButton.setImageResource(R.drawable.audio_state_none);
                    triggerButton.setContentDescription("audio_off");
                }
            }
        }
    }

    /**
     * Sharing content always gives panel 2. Otherwise, a running share by someone else gives 2,
     * and every other case gives 3 with a joined video session, else 1. Example: my share with
     * video joined gives 3.
     */
    private void initPanel(Bundle savedInstanceState) {
        int panel;
        if (!MeetSessionManager.getInstance().hasSharingContent()) {
            if (MeetSessionManager.getInstance().isSharingInProgress()) {
                if (!MeetSessionManager.getInstance().isSharingByMe()) {
                    panel = 2;
                } else if (!MeetSessionManager.getInstance().isVideoSessionJoined()) {
                    panel = 1;
                } else {
                    panel = 3;
                }
            } else if (!MeetSessionManager.getInstance().isVideoSessionJoined()) {
                panel = 1;
            } else {
                panel = 3;
            }
        } else {
            panel = 2;
        }
        // switchPanel may fall back to meet control, so the displayed child is read again before
        // the video fragment or sharing view is marked active.
        switchPanel(panel);
        if (panelFlipper.getDisplayedChild() == 3) {
            videoFragment.setVideoActive(true);
        }
        if (panelFlipper.getDisplayedChild() == 2 && MeetSessionManager.getInstance().isVideoSessionJoined()) {
            sharingFragment.setVideoActive(true);
        }
    }

    @Override
    public void onSaveFailed(int errorCode, String message) {
        UIHelper.showCenterToast(AppEnvironment.getAppContext(), R.string.Failed);
    }

    @Override
    public void onPreviewUnavailable() {
        UIHelper.showCenterToast(getContext(), R.string.Preview_not_available);
    }

    protected void setChatButtonEnabled(boolean enabled) {
        if (liveChatButton != null) {
            liveChatButton.setEnabled(enabled);
        }
    }

    /**
     * Only one icon can show, in priority order speaker, Bluetooth, headset, then off. Example:
     * Bluetooth and headset both true shows Bluetooth.
     */
    @Override
    public void updateAudioRoute(boolean speaker, boolean bluetooth, boolean headset) {
        if (speakerButton != null) {
            if (speaker) {
                speakerButton.setImageResource(R.drawable.speak_on);
            } else if (bluetooth) {
                speakerButton.setImageResource(R.drawable.meet_bluetooth);
            } else if (headset) {
                speakerButton.setImageResource(R.drawable.meet_headphones);
            } else {
                speakerButton.setImageResource(R.drawable.speak_off);
            }
        }
    }

    /**
     * 101 is internet audio when VoIP is enabled, and 102 is dial-in only when enabled and
     * available now; onVoiceMenuItemClick handles these ids.
     */
    private ArrayAdapter<String> createVoiceOptions(View view, AlertDialog.Builder builder) {
        SparseIntArray options = new SparseIntArray();
        if (MeetFeatures.isVoipEnabled()) {
            options.put(101, R.string.Call_using_Internet_Audio);
        }
        if (MeetFeatures.isDialInEnabled() && MeetSessionManager.getInstance().isDialInAvailable()) {
            options.put(102, R.string.Dial_in);
        }
        return MimeTypes.createOptionsAdapter(getActivity(), options, 0);
    }

    @Override
    public void onDialInClick() {
        showDialInDialog();
    }

    /**
     * The popup view is inflated once and its four buttons forward to the sharing fragment. While
     * the popup is showing, later calls return before changing anything.
     */
    @Override
    public void showSelectContextMenu(RectF rectF, ShapeDrawStyle shapeDrawStyle, boolean isMultipleSelect) {
        if (selectContextView == null) {
            selectContextView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_annotation_select_context_control, null);
            selectContextView.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sharingFragment != null) {
                        sharingFragment.deleteSelection();
                    }
                }
            });
            selectContextView.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sharingFragment != null) {
                        sharingFragment.finishSelection();
                    }
                }
            });
            bringToFrontSplitView = selectContextView.findViewById(R.id.btnBringToFrontSplit);
            editSplitView = selectContextView.findViewById(R.id.btnEditSplit);
            bringToFrontButton = (Button) selectContextView.findViewById(R.id.btnBringToFront);
            editButton = (Button) selectContextView.findViewById(R.id.btnEdit);
            bringToFrontButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sharingFragment != null) {
                        sharingFragment.bringSelectionToFront();
                    }
                }
            });
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sharingFragment != null) {
                        sharingFragment.editSelection();
                    }
                }
            });
        }
        if (selectContextMenu != null && selectContextMenu.isShowing()) {
            return;
        }
        Log.d(LOG_TAG, "showSelectContextMenu called with: rectF = {}, shapeDrawStyle = {}, isMultipleSelect = {}",
                new Object[]{rectF, shapeDrawStyle, isMultipleSelect});
        // Signature, text and audio bubbles get all four buttons. Other shapes lose Edit, and also
        // lose Bring to Front when several shapes are selected.
        if (shapeDrawStyle != ShapeDrawStyle.Signature
                && shapeDrawStyle != ShapeDrawStyle.Text
                && shapeDrawStyle != ShapeDrawStyle.AudioBubble) {
            bringToFrontButton.setVisibility(isMultipleSelect ? View.GONE : View.VISIBLE);
            bringToFrontSplitView.setVisibility(isMultipleSelect ? View.GONE : View.VISIBLE);
            editButton.setVisibility(View.GONE);
            editSplitView.setVisibility(View.GONE);
        } else {
            bringToFrontButton.setVisibility(View.VISIBLE);
            bringToFrontSplitView.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            editSplitView.setVisibility(View.VISIBLE);
        }
        // The popup object is built only on its first use here, from toScreenRect of that call's
        // rectangle, and is reused until hideSelectContextMenu clears it; the decor view is then
        // passed to its b method.
        if (selectContextMenu == null) {
            com.coderhour.tooltip.a_2 tooltip = new com.coderhour.tooltip.a_2(selectContextView, -2, -2);
            tooltip.c(4);
            tooltip.a(toScreenRect(rectF));
            tooltip.a(0xFF000000);
            selectContextMenu = tooltip;
        }
        selectContextMenu.b(getActivity().getWindow().getDecorView());
    }

    private void stopSharing(boolean screen) {
        Log.d(LOG_TAG, "stopSharing()");
        if (presenter != null) {
            presenter.stopSharing(screen);
        }
    }

    @Override
    public void editBubbleTag(Object tag) {
        Bundle bundle = new Bundle();
        BubbleTagData data = (BubbleTagData) tag;
        bundle.putParcelable("BubbleTagData", data);
        Class<?> fragmentClass;
        if (data.isVoice) {
            fragmentClass = VoiceBubbleFragment.class;
        } else {
            fragmentClass = TextBubbleFragment.class;
        }
        UIHelper.startFragmentForResultWithTag(getActivity(), this, 203, Navigator.getActivityClass(ActivityRouter.FRAGMENT_HOST), fragmentClass.getName(), bundle,
                fragmentClass.getName());
    }

    @Override
    public void setCallId(String callId) {
        if (callIdText != null) {
            callIdText.setText(MeetIdFormatter.format(callId));
        }
    }

    @Override
    public void setHandsFree(boolean enabled) {
        MeetSessionManager.getInstance().setHandsFree(enabled);
    }

    private void stopScreenSharing(MeetCallback<Void> callback) {
        if (presenter != null) {
            presenter.stopScreenSharing(callback);
        }
    }

    @Override
    public void onSharingError(MeetError error) {
        if (error == null) {
            return;
        }
        handleError(error);
    }

    @Override
    public void showToast(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the vertical position moves, by the content's y offset; x stays as given. Example: top
     * 100 and bottom 150 with content at y 240 gives 340 and 390. Without a sharing fragment the
     * offset is 0.
     */
    protected RectF toScreenRect(RectF rectF) {
        RectF screenRect = new RectF(rectF);
        int[] location = new int[2];
        if (sharingFragment != null) {
            sharingFragment.getContentLocation(location);
        }
        screenRect.top += (float) location[1];
        screenRect.bottom += (float) location[1];
        return screenRect;
    }

    @Override
    public void showBubbleTagDetail(Object tag) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("BubbleTagData", (BubbleTagData) tag);
        UIHelper.startFragmentForResultWithTag(getActivity(), this, 203,
                Navigator.getActivityClass(ActivityRouter.FRAGMENT_HOST),
                BubbleDetailFragment.class.getName(), bundle,
                BubbleDetailFragment.class.getName());
    }

    /**
     * The popup is built once with a size x size indicator. The drawable must be an
     * AnimationDrawable, which starts when shown and stops when dismissed.
     */
    @Override
    public void showBubblePlayIndicator(boolean isShow, RectF rectF) {
        Log.d(LOG_TAG, "showBubblePlayIndicator() called with: isShow = [" + isShow + "], rectF = [" + rectF + "]");
        int size = (int) getResources().getDimension(R.dimen.audio_play_indicator_size);
        if (bubblePlayPopup == null) {
            bubblePlayIndicator = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            bubblePlayIndicator.setLayoutParams(params);
            bubblePlayIndicator.getLayoutParams().height = size;
            bubblePlayIndicator.getLayoutParams().width = size;
            bubblePlayIndicator.setImageResource(R.drawable.audio_play_indicator);
            bubblePlayIndicator.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // -2 is WRAP_CONTENT for both the popup's width and height.
            bubblePlayPopup = new PopupWindow(bubblePlayIndicator, -2, -2);
        }
        AnimationDrawable animation = (AnimationDrawable) bubblePlayIndicator.getDrawable();
        if (isShow) {
            // Centers the indicator on the bubble. Example: size 48 and screen center (300, 500)
            // places its top-left corner at (276, 476).
            int halfSize = size / 2;
            RectF screenRect = toScreenRect(rectF);
            bubblePlayPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT,
                    (int) screenRect.centerX() - halfSize, (int) screenRect.centerY() - halfSize);
            animation.start();
        } else {
            animation.stop();
            bubblePlayPopup.dismiss();
        }
    }

    @Override
    public void setUndoRedoEnabled(boolean undoEnabled, boolean redoEnabled) {
        if (sharingFragment != null) {
            sharingFragment.setUndoEnabled(undoEnabled);
            sharingFragment.setRedoEnabled(redoEnabled);
        }
    }

    private void stopFileSharing(MeetCallback<Void> callback) {
        if (presenter != null) {
            presenter.stopFileSharing(callback);
        }
    }

    /**
     * 2050 shows the unsupported-file alert and 2040 the malware alert; other codes show nothing.
     */
    @Override
    public void onUploadFailed(int errorCode, String message) {
        if (errorCode == 2050) {
            MXAlertDialog.showAlert(getContext(), getString(R.string.file_not_support), null);
        } else if (errorCode == 2040) {
            MXAlertDialog.showAlert(getContext(), getString(R.string.malware_detected), null);
        }
    }

    /**
     * Code 3 shows the proxy alert. 1030 reports a busy operation, 1031 offers a Retry that joins
     * VoIP unmuted, and 1033 or 1034 ask to rejoin audio. Other codes show nothing.
     */
    @Override
    public void handleError(MeetError error) {
        int errorCode = error.getCode();
        if (errorCode != 3) {
            switch (errorCode) {
                case 1030:
                    MXAlertDialog.showAlert(getActivity(),
                            getString(R.string.Action_failed_as_another_operation_is_in_progress), null);
                    break;
                case 1031:
                    MXAlertDialog.showConfirm(getActivity(), "",
                            getString(R.string.Unlabel_to_join_the_audio_Please_check_your_network), R.string.Retry,
                            new MXAlertDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            joinVoip(false);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    break;
                case 1033:
                case 1034:
                    MXAlertDialog.showAlert(getActivity(),
                            getString(R.string.Unlabel_to_join_the_audio_Please_rejoin_the_audio), null);
                    break;
                default:
                    break;
            }
        } else {
            MXAlertDialog.showAlert(getActivity(), getString(R.string.Proxy_Error_Please_contact_your_admin), null);
        }
    }

    /**
     * Unmuting needs host rights or MeetFeatures.canUnmuteSelf. Example: a muted participant
     * without that feature gets no change. Muting is always allowed.
     */
    private void toggleMute(RoomUser me, boolean muted) {
        if (muted) {
            if (me.isHost() || MeetFeatures.canUnmuteSelf() && !me.isHost()) {
                onAudioOptionItemClick(107);
            }
        } else {
            onAudioOptionItemClick(108);
        }
    }

    /**
     * Returns an adapter whose item ids onMoreMenuItemClick treats as command numbers.
     */
    protected ArrayAdapter<String> createMoreOptions(View view, AlertDialog.Builder builder) {
        // SparseIntArray keeps its keys in ascending order, so menu rows follow command numbers,
        // not the order of the put calls.
        SparseIntArray options = new SparseIntArray();
        boolean isMeetHost = MeetSessionManager.getInstance().isHost();
        boolean linkAllowed = true;
        boolean hostCanInvite = MeetFeatures.canHostInvite() && isMeetHost;
        boolean participantCanInvite = MeetFeatures.canParticipantInvite() && !isMeetHost;
        // Invite appears only in an instant meet, and only when the current role (host or
        // participant) is allowed to invite.
        if (MeetSessionManager.getInstance().isInstantMeet() && (hostCanInvite || participantCanInvite)) {
            options.put(0, R.string.Invite);
        }
        if (MeetFeatures.isParticipantListEnabled()) {
            options.put(1, R.string.Participants);
        }
        // Mute All needs presenter or host rights and phone or VoIP audio; Leave Audio is offered
        // only for VoIP.
        RoomUser me = getMyRoster();
        if (me != null) {
            if (me.isTelJoined()) {
                if (me.isPresenter() || me.isHost()) {
                    options.put(2, R.string.Mute_All);
                }
            } else if (me.isVoipJoined()) {
                if (me.isPresenter() || me.isHost()) {
                    options.put(2, R.string.Mute_All);
                }
                options.put(10, R.string.Leave_Audio);
            }
        } else {
            Log.i(LOG_TAG, "createMoreOptions(), <SessionRoster> me cannot be null!!");
        }
        // Lock or unlock is host-only and needs meet info that supports locking; only the action
        // opposite to the current lock state is listed.
        if (isHost()) {
            MeetInfo meetInfo = MeetSessionManager.getInstance().getMeetInfo();
            if (meetInfo != null && meetInfo.isLockSupported()) {
                if (isMeetLocked()) {
                    options.put(4, R.string.UnLock_meet_access);
                } else {
                    options.put(3, R.string.Lock_meet_access);
                }
            }
            boolean recordingRestricted = meetInfo != null && meetInfo.isRecordingRestricted();
            // Recording controls need both recording config flags, the feature, no restriction in
            // meet info, and either the client name tested here or controls not hidden.
            if (ConfigManager.getInstance().getBoolean(R.bool.enable_meet_recording) && MeetFeatures.isRecordingEnabled()
                    && ConfigManager.getInstance().getBoolean(R.bool.enable_meet_recording_control) && !recordingRestricted
                    && ("Belrazo Android".equals(AppEnvironment.getInstance().getClientName()) || !MeetFeatures.isRecordingControlHidden())) {
                RecordingProvider.State state = getRecordingState();
                // PAUSED offers Resume. STARTED or RESUMED offers Stop. Any other state, including
                // null, offers Start.
                if (state == RecordingProvider.State.PAUSED) {
                    options.put(7, R.string.Resume_Record);
                } else if (state != RecordingProvider.State.RESUMED && state != RecordingProvider.State.STARTED) {
                    options.put(5, R.string.Start_Record);
                } else {
                    options.put(6, R.string.stop_record);
                }
            }
        }
        // Org config decides whether the copy and SMS link options may appear; with no config they
        // are allowed.
        if (CoreSession.getInstance().getOrgConfig() != null) {
            linkAllowed = CoreSession.getInstance().getOrgConfig().isMeetLinkAllowed();
        }
        if (linkAllowed && MeetFeatures.isCopyLinkEnabled()) {
            options.put(8, R.string.Copy_Meet_Link);
        }
        if (linkAllowed && MeetFeatures.isSmsLinkEnabled()) {
            options.put(9, R.string.SMS_Meet_Link);
        }
        return MimeTypes.createOptionsAdapter(getActivity(), options, 10);
    }

    /**
     * Sets the activity result at once. A positive delay posts message 2, so finishActivity runs
     * later and only if still attached. Example: finish(RESULT_OK, 1500) closes about 1.5 s later.
     */
    protected void finish(int resultCode, long delay) {
        Log.i(LOG_TAG, "finish(resultCode = " + resultCode + ", delay = " + delay + "ms)...");
        if (getActivity() == null) {
            Log.w(LOG_TAG, "finish: activity finished");
            return;
        }
        Log.i(LOG_TAG, "finish");
        getActivity().setResult(resultCode);
        // Zero or a negative delay finishes right away.
        if (delay > 0L) {
            uiHandler.sendEmptyMessageDelayed(2, delay);
        } else {
            finishActivity();
        }
    }

    /**
     * CONNECTING and CONNECTED both record the start time only while connectTime is 0. Example:
     * CONNECTING at 1000 ms and CONNECTED at 4000 ms leaves 1000. Both then run updateCallStatus.
     */
    protected void onCallStateChange(CallState state) {
        if (state != null) {
            switch (state) {
                case CONNECTING:
                    if (connectTime == 0L) {
                        long currentTimeMillis = System.currentTimeMillis();
                        MeetSessionManager.getInstance().setCallStartTime(currentTimeMillis);
                        connectTime = currentTimeMillis;
                    }
                    updateCallStatus();
                    break;
                case CONNECTED:
                    if (connectTime == 0L) {
                        long currentTimeMillis = System.currentTimeMillis();
                        MeetSessionManager.getInstance().setCallStartTime(currentTimeMillis);
                        connectTime = currentTimeMillis;
                    }
                    updateCallStatus();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows only with presence enabled. The presence label is lower-cased before going into the
     * offline message.
     */
    @Override
    public void showPeerOffline(String name, int presence) {
        if (MeetFeatures.isPresenceEnabled() && unavailableText != null) {
            String text = AppEnvironment.formatString(R.string.x_is_offline_right_now,
                    new Object[]{name, AppEnvironment.getString(PresenceStatus.getLabelRes(presence)).toLowerCase()});
            unavailableText.setText(text);
            unavailableText.setVisibility(View.VISIBLE);
        }
    }

    private void onCallIdClick(View view) {
        copyMeetLink();
    }

    /**
     * Called from quitMeet after MeetSessionManager.onQuit and before the meet-ended broadcast,
     * and only for a LiveMeetActivity host.
     */
    protected abstract void onQuitMeet();

    /**
     * Runs for CONNECTING and CONNECTED call states and for handler message 1004; it is empty
     * here.
     */
    protected void updateCallStatus() {
    }

    /**
     * This override and the empty ones after it do nothing here; subclasses override the ones they
     * need.
     */
    @Override
    public void onTimerTick(long elapsed, long start, long now) {
    }

    @Override
    public void onProgressChanged(int progress, int total) {
    }

    @Override
    public void onShareError(int errorCode, String message) {
    }

    @Override
    public void onHostStateChanged(boolean isHost) {
    }

    @Override
    public void onSharingPaused() {
    }

    @Override
    public void onAnnotationError(int errorCode, String message) {
    }

    @Override
    public void onPageChanged() {
    }

    /**
     * Session events passed to onSessionStateChange, which maps each one to a panel switch.
     */
    protected enum SessionStateChange {
        kSessionStateChangeVideoJoined(0),
        kSessionStateChangeVideoLeft(1),
        KSessionStateChangeSharingJoined(2),
        KSessionStateChangeSharingLeft(3);

        SessionStateChange(int value) {
        }
    }
}
