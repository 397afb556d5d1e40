/*
 * Shows one member's profile: avatar, name and designation, presence, chat and call buttons, email
 * and phone rows and, for anyone but the current user, the conversations shared with them.
 * newInstance packs the member and two flags into the arguments, and onCreate unpacks them and
 * builds a PresencePresenterImpl and a ContactsListPresenter around that member. onViewCreated
 * binds every view before attaching both presenters, which then push data back through
 * showPresenceInfo, showUserInfo, showRelations, showUser and the meet callbacks. Presenters are
 * detached in onDestroyView and cleaned up in onDestroy. Back, edit and view-all go out to the
 * host through ProfileDetailListener.
 */
package com.belrazo.mepsdk.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.service.OutOfOfficeConfig;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.framework.mvp.MvpFragment;
import com.belrazo.binder.framework.theme.ThemeManager;
import com.belrazo.binder.model.entity.Attachment2;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.common.MeetLauncher;
import com.belrazo.binder.ui.common.ProgressDialogs;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.floating.FloatingMeetManager;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.binder.ui.util.UserNameUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.binder.ui.vo.RelationVO;
import com.belrazo.mepsdk.ObservableFlags;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.AvatarHelper;
import com.belrazo.mepsdk.contacts.ContactsListPresenter;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.helper.MeetUtils;
import com.belrazo.mepsdk.helper.PresenceUtils;
import com.belrazo.mepsdk.helper.SsoPolicy;
import com.belrazo.mepsdk.profile.presence.PresenceAdapter;
import com.belrazo.mepsdk.profile.presence.PresenceSetting;
import com.belrazo.mepsdk.verified.EmailVerifiedActivity;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXPresenceTextView;
import com.belrazo.mepsdk.widget.MXProfileDetailItemView;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

public class ProfileDetailFragment extends MvpFragment
        implements PresenceView, ProfileContract.ProfileView, View.OnClickListener {

    private static final String TAG = ProfileDetailFragment.class.getSimpleName();

    private static final String KEY_USER = "user";
    private static final String KEY_HIDE_CHAT_MEET = "hide_chat_meet";
    private static final String KEY_HIDE_EDIT_BUTTON = "hide_edit_button";

    private FloatingActionButton editButton;
    private MXCoverView avatar;
    private TextView nameText;
    private TextView displayIdText;
    private TextView titleText;
    private TextView companyText;
    private Group internalDesignationGroup;
    private Group externalDesignationGroup;

    private MXPresenceTextView presenceStatus;
    private View presenceGroup;
    private View presenceMsgGroup;
    private TextView oooTimeText;
    private TextView presenceMsgText;

    private BrandingTextView callButton;
    private BrandingTextView chatButton;
    private View miscCallGroup;
    private MXProfileDetailItemView emailItem;
    private MXProfileDetailItemView phoneItem;
    private MXProfileDetailItemView phoneExtItem;

    private View emailVerifyView;

    private TextView viewAllButton;
    private TextView conversationTitle;
    private RecyclerView conversationList;
    private PresenceAdapter conversationAdapter;
    /** The shared conversations last shown (the list may show only the first five). */
    private List<Binder3> sharedBinders;
    private TextView emptyLayout;
    private PresencePresenter presenter;
    private ContactsListPresenter contactActions;
    private ProfileDetailListener listener;
    /**
     * Rebuilt from the arguments in onCreate. onViewCreated, showRelations and showUserInfo use it
     * without a null check, so the fragment needs arguments holding a user, as newInstance
     * provides.
     */
    private BaseMember user;
    /**
     * When true, onRelationRemoved does not go back, and showUserInfo hides chat and call if the
     * signed-in user is not internal.
     */
    private boolean hideChatMeet;
    private boolean hideEditButton;

    /**
     * Every call site checks for a null listener, so events raised before setListener are dropped.
     */
    public interface ProfileDetailListener {

        void onBack();

        void onEdit();

        void onViewAll();
    }

    @Override
    public void showCallError() {
        MeetUtils.showMeetError(false);
    }

    @Override
    public void onRelationRemoved() {
        // Removing the relation closes the screen through onBack, except when chat and meet are
        // hidden.
        if (listener != null && !hideChatMeet) {
            listener.onBack();
        }
    }

    @Override
    public void onClick(View v) {
        // The view-all button is the only view that registers this fragment as its click listener,
        // in onViewCreated.
        if (v.getId() == R.id.view_all) {
            if (listener != null) {
                listener.onViewAll();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // newInstance wraps a RelationVO when it got a Relation and a MemberVO otherwise, so
            // each branch rebuilds the same kind of entity. A null unwrap leaves user null.
            Parcelable parcel = arguments.getParcelable(KEY_USER);
            Object object = Parcels.unwrap(parcel);
            if (object != null) {
                if(object instanceof RelationVO) {
                    user = ((RelationVO)object).toRelation();
                } else {
                    user = ((MemberVO) object).toEntity();
                }
            }
            // Both flags default to false when absent.
            hideChatMeet = arguments.getBoolean(KEY_HIDE_CHAT_MEET, false);
            hideEditButton = arguments.getBoolean(KEY_HIDE_EDIT_BUTTON, false);
        }

        // The presenters are built once per fragment instance, not per view, so a recreated view
        // reattaches to the same ones in onViewCreated.
        presenter = new PresencePresenterImpl(user);

        contactActions = new ContactsListPresenter();
        contactActions.initialize(user);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_profile_detail, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // cleanup pairs with the construction in onCreate, while detachView in onDestroyView pairs
        // with attachView in onViewCreated.
        presenter.cleanup();
        contactActions.cleanup();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        presenter.detachView();
        contactActions.detachView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Only the toolbar's home item is handled and reported as consumed; every other item goes
        // to the default handling.
        if (i == android.R.id.home) {
            if (listener != null) {
                listener.onBack();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast requires the host activity to be an AppCompatActivity.
        android.support.v7.app.AppCompatActivity activity = (android.support.v7.app.AppCompatActivity) getActivity();
        Toolbar toolbar = view.findViewById(R.id.profile_detail_toolbar);
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            android.support.v7.app.ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                // The options menu is requested only when an action bar exists, which is what
                // routes the home arrow into onOptionsItemSelected.
                setHasOptionsMenu(true);
            }
        }

        conversationList = view.findViewById(R.id.share_conversation_list);
        conversationList.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        conversationAdapter = new PresenceAdapter(new PresenceAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View v, Binder3 binder) {
                // Tapping a shared conversation opens its chat.
                new OpenChat(getActivity(), null).startChat(binder);
            }
        });
        conversationList.setAdapter(conversationAdapter);

        viewAllButton = view.findViewById(R.id.view_all);
        viewAllButton.setOnClickListener(this);

        conversationTitle = view.findViewById(R.id.share_conversation_title);
        emptyLayout = view.findViewById(R.id.empty_layout);

        avatar = view.findViewById(R.id.profile_detail_avatar);
        nameText = view.findViewById(R.id.profile_detail_name);
        displayIdText = view.findViewById(R.id.profile_detail_display_id);

        internalDesignationGroup = view.findViewById(R.id.profile_detail_designation_internal_group);
        externalDesignationGroup = view.findViewById(R.id.profile_detail_designation_external_group);
        titleText = view.findViewById(R.id.profile_detail_title);
        companyText = view.findViewById(R.id.profile_detail_company);

        miscCallGroup = view.findViewById(R.id.profile_detail_misc_call_group);
        callButton = view.findViewById(R.id.profile_detail_misc_call);
        callButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no meet running, the meet starts inside the permission callback. reqCode is
                // not inspected, so startMeet runs whenever the helper invokes the callback.
                if (MeetManager.isMeetInProgress()) {
                    // A meet is already running: bring it back
                    FloatingMeetManager working = FloatingMeetManager.getInstance();
                    working.expand();
                } else {
                    // 20190 is the request code handed to the permission helper.
                    mPermissionHelper.requestPermission(getActivity(), 20190, new PermissionHelper.Callback() {
                        @Override
                        public void onPermissionResult(int reqCode) {
                            contactActions.startMeet();
                        }
                    });
                }
            }
        });
        chatButton = view.findViewById(R.id.profile_detail_misc_chat);
        chatButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chat button does not open a chat here; it sends an invitation through
                // contactActions.
                contactActions.sendInvitation();
            }
        });

        presenceStatus = view.findViewById(R.id.profile_detail_presence_status);
        presenceGroup = view.findViewById(R.id.profile_detail_presence_group);
        // Presence is shown only when the binder SDK flag is on. The message group starts hidden
        // until showPresenceInfo decides.
        presenceGroup.setVisibility(ObservableFlags.isBinderSdkEnabled() ? View.VISIBLE : View.GONE);
        presenceMsgGroup = view.findViewById(R.id.profile_detail_presence_msg_group);
        presenceMsgGroup.setVisibility(View.GONE);
        oooTimeText = view.findViewById(R.id.profile_detail_presence_ooo_time);
        presenceMsgText = view.findViewById(R.id.profile_detail_presence_msg);

        emailItem = view.findViewById(R.id.profile_detail_misc_email);
        emailItem.setSubtitleTextColor(ThemeManager.getInstance().getPrimaryColor());
        emailItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // The email is read at click time, so it reflects the current user object. The
                // intent starts only when ToastUtils.canResolve accepts it.
                intent.setData(Uri.parse("mailto:" + user.getEmail()));
                if (ToastUtils.canResolve(getActivity(), intent)) {
                    startActivity(intent);
                }
            }
        });
        // The email row's right-hand text acts as the verify link. showUserInfo sets its
        // visibility, and the click opens EmailVerifiedActivity for this user.
        emailVerifyView = emailItem.getRightTextView();
        if (emailVerifyView != null) {
            emailVerifyView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    EmailVerifiedActivity.start(getActivity(), user);
                }
            });
        }
        phoneItem = view.findViewById(R.id.profile_detail_misc_phone);
        phoneItem.setSubtitleTextColor(ThemeManager.getInstance().getPrimaryColor());
        phoneItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // The number is read at click time and opens the dialer, not a direct call.
                intent.setData(Uri.parse("tel:" + user.getPhoneNumber()));
                if (ToastUtils.canResolve(getActivity(), intent)) {
                    startActivity(intent);
                }
            }
        });
        phoneExtItem = view.findViewById(R.id.profile_detail_misc_phone_ext);

        editButton = view.findViewById(R.id.profile_detail_edit);
        // 20 dp is converted to pixels so the padding scales with screen density.
        int padding = ToastUtils.dpToPx(getContext(), 20f);
        editButton.setPadding(padding, padding, padding, padding);
        // Edit appears only on the user's own profile, and only if the arguments did not hide it.
        if (user.isMyself() && !hideEditButton) {
            editButton.show();
            editButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEdit();
                    }
                }
            });
        } else {
            editButton.hide();
        }

        // Attaching comes last because the view callbacks read the view fields assigned above.
        presenter.attachView(this);
        contactActions.attachView(this);
        // Shared conversations are loaded only for other users; showRelations ignores the call for
        // the user's own profile as well.
        if (!user.isMyself()) {
            contactActions.loadRelations();
        }
    }

    @Override
    public void showPresenceInfo(OutOfOfficeConfig.PresenceInfo presenceInfo) {
        Log.d(TAG, "showPresenceInfo(), {}", (presenceInfo == null) ? "" : presenceInfo.toString());
        // A null result returns early and leaves whatever presence was shown before.
        if (presenceInfo == null) {
            return;
        }
        // The custom status text is passed only when hasCustomMessage is set; otherwise null.
        presenceStatus.setPresence(presenceInfo.status, presenceInfo.hasCustomMessage ? presenceInfo.customStatus : null);
        // 400: out of office
        if (presenceInfo.status == 400) {
            presenceMsgGroup.setVisibility(View.VISIBLE);
            String startTime = PresenceUtils.formatDateTime(presenceInfo.startTime);
            String endTime = PresenceUtils.formatDateTime(presenceInfo.endTime);
            StringBuilder oooTime = new StringBuilder();
            // endTime 0 gives the "From" form with the start only. A positive endTime whose
            // formatted text differs from the start gives "start - end". Anything else, such as a
            // negative end or both times formatting to the same string, shows the start alone.
            if (presenceInfo.endTime == 0) {
                oooTime.append(AppEnvironment.getString(R.string.From_date, startTime));
            } else if (presenceInfo.endTime > 0 && !startTime.equals(endTime)) {
                oooTime.append(startTime);
                oooTime.append(" - ");
                oooTime.append(endTime);
            } else {
                oooTime.append(startTime);
            }
            oooTimeText.setVisibility(View.VISIBLE);
            oooTimeText.setText(oooTime.toString());

            // A non-negative messageIndex selects a preset message from PresenceSetting, and an
            // empty preset hides the row. Otherwise the free-text message is used, and the row
            // hides when there is none.
            if (presenceInfo.messageIndex >= 0) {
                String message = PresenceSetting.getMessage(presenceInfo.messageIndex);
                if (TextUtils.isEmpty(message)) {
                    presenceMsgText.setVisibility(View.GONE);
                } else {
                    presenceMsgText.setText(message);
                    presenceMsgText.setVisibility(View.VISIBLE);
                }
            } else if (!TextUtils.isEmpty(presenceInfo.message)) {
                presenceMsgText.setText(presenceInfo.message);
                presenceMsgText.setVisibility(View.VISIBLE);
            } else {
                presenceMsgText.setVisibility(View.GONE);
            }
        } else if (presenceInfo.hasCustomMessage && !TextUtils.isEmpty(presenceInfo.message)) {
            presenceMsgGroup.setVisibility(View.VISIBLE);
            oooTimeText.setVisibility(View.GONE);
            presenceMsgText.setVisibility(View.VISIBLE);
            presenceMsgText.setText(presenceInfo.message);
        } else {
            presenceMsgGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the meet screen of the call just started, passing this user as the call peer.
     */
    @Override
    public void showUser(BaseMember user) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("call_peer_user", new UserImpl(user));
        MeetLauncher.launch(getContext(), bundle);
    }

    /** "View all": every shared conversation, not only the first five. */
    public void showAllRelations() {
        // Shows the full list saved by the last showRelations call in place of the five-item
        // slice.
        conversationAdapter.setData(sharedBinders);
        conversationAdapter.notifyDataSetChanged();
        viewAllButton.setVisibility(View.GONE);
    }

    @Override
    public void showRelations(List<Binder3> binders) {
        // The user's own profile never lists shared conversations.
        if (user.isMyself()) {
            return;
        }
        // The full list is kept so showAllRelations can later show more than the first five.
        sharedBinders = binders;

        if ((binders != null) && !binders.isEmpty()) {
            if (conversationTitle != null) {
                conversationTitle.setVisibility(View.VISIBLE);
            }
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
            }

            // More than five shows the first five plus a button with the total. For example, 8
            // binders show 5 rows and the View All text with 8; 5 or fewer show all rows and hide
            // the button. subList is a view backed by binders.
            if (binders.size() > 5) {
                this.conversationAdapter.setData(binders.subList(0, 5));
                if (viewAllButton != null) {
                    viewAllButton
                            .setText(AppEnvironment.getString(R.string.View_All_x, binders.size()));
                    viewAllButton.setVisibility(View.VISIBLE);
                }
            } else {
                this.conversationAdapter.setData(binders);
                if (viewAllButton != null) {
                    viewAllButton.setVisibility(View.GONE);
                }
            }
            this.conversationAdapter.notifyDataSetChanged();
        } else {
            if (conversationTitle != null) {
                conversationTitle.setVisibility(View.VISIBLE);
            }
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            if (viewAllButton != null) {
                viewAllButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showMeetProgress() {
        ProgressDialogs.show(getActivity(), "Connecting...");
    }

    /**
     * Wraps the user with Parceler as a RelationVO or MemberVO so onCreate can restore the same
     * subtype. The two flags are stored under their own keys.
     */
    static ProfileDetailFragment newInstance(BaseMember user, boolean hideChatMeet, boolean hideEditButton) {
        ProfileDetailFragment fragment = new ProfileDetailFragment();

        Bundle arguments = new Bundle();
        if (user instanceof Relation) {
            RelationVO vo = RelationVO.from((Relation) user);
            arguments.putParcelable(KEY_USER, Parcels.wrap(vo));
        } else {
            MemberVO vo = MemberVO.from(user);
            arguments.putParcelable(KEY_USER, Parcels.wrap(vo));
        }
        arguments.putBoolean(KEY_HIDE_CHAT_MEET, hideChatMeet);
        arguments.putBoolean(KEY_HIDE_EDIT_BUTTON, hideEditButton);

        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * True only when pbinder is non-null, has type 40, is active and unrestricted, and passes
     * SsoPolicy.isVerificationAllowed, and dest is not deactivated. dest is read only after the
     * pbinder checks pass. The result controls the email verify link.
     */
    private static boolean isMeetAvailable(Attachment2 pbinder, BaseMember dest) {
        if (pbinder == null)
            return false;

        if (pbinder.getType() != 40)
            return false;

        if (pbinder.isInactive())
            return false;

        if (dest.isDeactivated())
            return false;

        if (pbinder.isRestricted()) {
            return false;
        }

        if (!SsoPolicy.isVerificationAllowed(pbinder)) {
            return false;
        }

        return true;
    }

    @Override
    public void showUserInfo(Attachment2 pbinder, BaseMember dest) {
        // All profile fields come from the fragment's own user; dest is used only for the user ID
        // check and the verify link.
        AvatarHelper.bindAvatar(avatar, user, false);

        nameText.setText(UserNameUtils.getDisplayName(user));

        // display user id
        boolean displayId = dest != null
                && dest.isInternalUser()
                && user.isInternalUser()
                && !TextUtils.isEmpty(user.getDisplayId());
        // The ID shows only when dest and user are both internal and the user has a display ID.
        // The text is set even when hidden.
        displayIdText.setVisibility(displayId ? View.VISIBLE : View.GONE);
        displayIdText.setText(AppEnvironment.getString(R.string.UserID, user.getDisplayId()));

        externalDesignationGroup.setVisibility(SsoPolicy.isExternalUser(user) ? View.VISIBLE : View.GONE);
        // A deactivated user shows no title or company. Otherwise the group is visible and each
        // line hides when its value is empty.
        if (user.isDeactivated()) {
            internalDesignationGroup.setVisibility(View.GONE);
        } else {
            String title = user.getTitle();
            internalDesignationGroup.setVisibility(View.VISIBLE);
            titleText.setText(title);
            titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            String company = user.getCompany();
            companyText.setText(company);
            companyText.setVisibility(TextUtils.isEmpty(company) ? View.GONE : View.VISIBLE);
        }
        // chat and call
        if (user.isMyself() || (hideChatMeet
                && !ProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()) || user.isDisabled()) {
            // Chat and call are hidden on the user's own profile, for disabled users, and when
            // chat and meet are hidden for a signed-in user who is not internal.
            miscCallGroup.setVisibility(View.GONE);
        } else {
            // Each button's visibility follows one contactActions check. The whole group hides
            // when neither check passes, and both buttons are re-enabled on every call.
            boolean canChat = contactActions.canPlaceCall();
            boolean canCall = contactActions.canJoinMeet();
            if (!canChat && !canCall) {
                miscCallGroup.setVisibility(View.GONE);
            } else {
                miscCallGroup.setVisibility(View.VISIBLE);
                chatButton.setVisibility(canChat ? View.VISIBLE : View.GONE);
                callButton.setVisibility(canCall ? View.VISIBLE : View.GONE);
                callButton.setEnabled(true);
                chatButton.setEnabled(true);
            }
        }
        String email = user.getEmail();
        emailItem.setSubtitle(user.getEmail());
        if (miscCallGroup.getVisibility() != View.VISIBLE) {
            // the email item becomes the first item
            emailItem.setFirstItem(true);
        }
        // The email row hides when there is no email. The verify link's visibility is still set
        // below.
        emailItem.setVisibility(TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE);
        if (emailVerifyView != null) {
            if (isMeetAvailable(pbinder, dest)) {
                emailVerifyView.setVisibility(View.VISIBLE);
            } else {
                emailVerifyView.setVisibility(View.GONE);
            }
        }

        String phone = user.getPhoneNumber();
        phoneItem.setSubtitle(phone);
        // The phone and extension rows each hide independently when their value is empty.
        phoneItem.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
        String ext = user.getPhoneExtension();
        phoneExtItem.setSubtitle(ext);
        phoneExtItem.setVisibility(TextUtils.isEmpty(ext) ? View.GONE : View.VISIBLE);
    }

    /**
     * The host must call this to receive back, edit and view-all events; passing null stops them.
     */
    public void setListener(ProfileDetailListener listener) {
        this.listener = listener;
    }
}
