/*
 * Renders a contact card for a QR token and an optional member, and passes user actions to an
 * InvitationPresenterImpl created in onCreate from the fragment arguments. The presenter is
 * attached in onViewCreated and answers through the BusinessCardView methods: show the card or the
 * invalid-link page, show a result dialog, open a session or onboarding, or report a relation to
 * the host's ConnectionListener. The view is detached in onDestroyView and the presenter is
 * cleaned up only in onDestroy. Back presses are intercepted until the user confirms the leave
 * dialog, whose positive click sets leaveConfirmed and triggers back again.
 */
package com.belrazo.mepwl.invitation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.belrazo.binder.common.base.BackPressMonitor;
import com.belrazo.binder.common.base.BaseFragment;
import com.belrazo.binder.common.branding.Branding;
import com.belrazo.binder.common.util.display.DisplayUtils;
import com.belrazo.binder.model.entity.Attachment2;
import com.belrazo.binder.model.entity.Owner;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.common.ScrollTracker;
import com.belrazo.binder.ui.util.AvatarUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MimeTypes;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.binder.ui.util.UIHelper;
import com.belrazo.core.CoreManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;

public class BusinessCardFragment extends BaseFragment implements BusinessCardView,
        BackPressMonitor.BackPressHandler {
    public static final String TAG = BusinessCardFragment.class.getSimpleName();

    /**
     * Implemented by the host activity, which swaps in the connected page when it is called.
     */
    interface ConnectionListener {
        void onConnected(@NonNull Relation relation);
    }

    private ImageView logoView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView titleView;
    private TextView textView;
    private TextView subtextView;
    private Button connectButton;
    private ConstraintLayout loginGroup;
    private TextView loginLinkView;
    private ScrollView scrollView;

    /**
     * showContact and showInvalidLink each make one of these visible and hide the other.
     */
    private View groupView, invalidGroupView;

    private BusinessCardPresenter presenter;
    private ConnectionListener listener;
    /**
     * Read from the "qr_token" argument and used both for the presenter and for the sign-up intent
     * opened by the login link.
     */
    private String qrToken;
    /**
     * Chooses the QR-code or link wording in showInvalidLink.
     */
    private boolean isQrCode;
    /**
     * Stays false until the leave dialog is confirmed; it lives only in this field, so a recreated
     * fragment starts at false again.
     */
    private boolean leaveConfirmed = false;

    @Override
    public void onClickPositive(@NonNull ScrollTracker dialog) {
        super.onClickPositive(dialog);
        // Only the leave dialog is acted on here; other tags get only the base handling.
        if ("dlg_leave".equals(dialog.getTag())) {
            leaveConfirmed = true;
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // Back runs again, and since leaveConfirmed is now true, interceptBackPress lets
                // the activity handle it.
                activity.onBackPressed();
            }
        }
    }

    private void openSignUp() {
        Activity activity = getActivity();
        if (activity != null) {
            // Uses the token stored from the arguments rather than one supplied by the presenter,
            // as openOnboarding does.
            activity.startActivity(OnBoardingActivity.signupIntent((Context) activity, qrToken));
        }
    }

    private void showLeaveDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        ScrollTracker.Builder builder = new ScrollTracker.Builder(activity);
        builder.setTitle(R.string.Leave_This_Page);
        builder.setMessage(R.string.This_page_may_not_be_recovered_if_you_leave_now);
        builder.setPositiveButton(R.string.Leave, this, AppEnvironment.resolveColor(R.color.mxColorDanger));
        builder.setNegativeButton(R.string.Cancel);

        super.showDialog(builder.create(), "dlg_leave");
    }

    private void setUnderlinedText(@StringRes int resId) {
        String text = getResources().getString(resId);
        SpannableString content = new SpannableString(text);
        // The span runs from 0 to the full length, so the whole label is underlined.
        content.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        loginLinkView.setText(content);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Attachment2 member = null;
        Bundle args = getArguments();
        if (args != null) {
            // These keys must match the ones written in newInstance.
            qrToken = args.getString("qr_token");
            isQrCode = args.getBoolean("is_qr_code", false);
            String objectId = args.getString("object_id");
            String itemId = args.getString("item_id");
            // The member is rebuilt only when both ids are non-empty; otherwise the presenter
            // receives null.
            if (!TextUtils.isEmpty(objectId) && !TextUtils.isEmpty(itemId)) {
                member = new Attachment2(objectId, itemId);
            }
        }
        // The presenter is created before any view exists, so it outlives view recreation;
        // onDestroyView only detaches it.
        presenter = new InvitationPresenterImpl(qrToken, member);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_business_card, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = view.findViewById(R.id.business_card_toolbar);
        UIHelper.showNavigationWord(toolbar, R.string.Close, Color.BLACK);
        // Close goes through the activity's back handling, so the leave dialog still intercepts
        // it.
        toolbar.setNavigationOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        });

        scrollView = view.findViewById(R.id.scrollview);
        groupView = view.findViewById(R.id.business_card_group);
        invalidGroupView = view.findViewById(R.id.business_card_invalid_group);
        logoView = view.findViewById(R.id.business_card_logo);
        avatarView = view.findViewById(R.id.business_card_avatar);
        nameView = view.findViewById(R.id.business_card_name);
        titleView = view.findViewById(R.id.business_card_title);
        textView = view.findViewById(R.id.business_card_text);
        subtextView = view.findViewById(R.id.business_card_subtext);
        loginGroup = view.findViewById(R.id.business_card_login_group);
        loginLinkView = view.findViewById(R.id.business_card_login_link);
        loginLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSignUp();
            }
        });
        connectButton = view.findViewById(R.id.business_card_connect);
        connectButton.setOnClickListener(v -> presenter.onConnectClicked());
        // The watermark is hidden for white-label branding and shown otherwise.
        view.findViewById(R.id.business_card_watermark).setVisibility(
                Branding.getInstance().isWhiteLabel() ? View.GONE : View.VISIBLE);

        // The scroll listener API needs Android M; on older versions the toolbar elevation never
        // changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                // Elevation changes only when the scroll position crosses zero: 0 to 12 sets 4 dp,
                // 12 to 30 leaves it, and 30 to 0 clears it.
                if (scrollY == 0 && oldScrollY != 0) {
                    toolbar.setElevation(0);
                } else if (scrollY != 0 && oldScrollY == 0) {
                    toolbar.setElevation(DisplayUtils.dpToPx(getContext(), 4));
                }
            });
        }

        // The presenter is attached last, after every view field is bound, so its callbacks find
        // those fields set.
        presenter.attachView(this);
    }

    @Override
    public void openSession(String code) {
        // Opens the chat, then finishes the host activity so the card is not left behind it.
        MEPClient.openChat(code, 0L, null);
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void openOnboarding(@NonNull final String token) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.startActivity(OnBoardingActivity.signupIntent(activity, token));
        }
    }

    @Override
    public void showInvalidLink() {
        // Show our invalid link view
        groupView.setVisibility(View.GONE);
        invalidGroupView.setVisibility(View.VISIBLE);

        // The logo URL is the provider's base URL with the group's logo path appended; an empty
        // path skips loading and leaves the logo view as it was.
        String logoPath = CoreManager.getInstance().getGroupManager().getGroup().getLogoPath();
        if (!TextUtils.isEmpty(logoPath)) {
            loadLogo(Uri.parse(AppEnvironment.getInstance().getConfig().getProvider().getBaseUrl() + logoPath));
        }
        if (isQrCode) {
            textView.setText(R.string.Invalid_QR_Code);
            subtextView.setText(R.string.We_were_unable_to_recognize_the_QR_code);
        } else {
            textView.setText(R.string.Invalid_Link);
            subtextView.setText(R.string.We_were_unable_to_recognize_the_link);
        }

        // The button text changes, but its click still calls presenter.onConnectClicked.
        connectButton.setText(R.string.Create_Account);
        connectButton.setVisibility(View.VISIBLE);
        loginGroup.setVisibility(View.VISIBLE);
        setUnderlinedText(R.string.Log_in);
    }

    @Override
    public void showContact(@NonNull final Attachment2 member,
                            @NonNull final String token) {
        invalidGroupView.setVisibility(View.GONE);
        groupView.setVisibility(View.VISIBLE);

        Owner org = CoreManager.getInstance().getGroupManager().getGroup();
        String logoPath = org.getLogoPath();
        if (!TextUtils.isEmpty(logoPath)) {
            loadLogo(Uri.parse(AppEnvironment.getInstance().getConfig().getProvider().getBaseUrl() + logoPath));
        }
        // The avatar is tried in order: the token-specific URI, then the fallback URI, then the
        // default drawable.
        Uri avatarUri = AvatarUtils.getAvatarUri(member, token);
        if (avatarUri == null) {
            avatarUri = AvatarUtils.getFallbackAvatarUri(member);
        }
        if (avatarUri == null) {
            Glide.with(this).load(R.drawable.user_default_avatar).into(avatarView);
        } else {
            Glide.with(this).load(avatarUri).placeholder(R.drawable.user_default_avatar).into(avatarView);
        }

        String name = NameUtils.getDisplayName(member);
        nameView.setText(name);
        String title = member.getTitle();
        titleView.setText(title);
        // An empty title is hidden so that it takes no space.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }

        String orgName = org.getOrgName();
        // The string resource is formatted with the display name and the organization name, in
        // that order.
        textView.setText(getResources().getString(R.string.Connect_with_on_the_app, name, orgName));

        subtextView.setVisibility(View.GONE);

        // When signed in, your own card hides the connect button and the login row is hidden. When
        // signed out, the button asks to create an account and the login link is shown.
        if (MEPClient.isLinked()) {
            // The local user have logged in
            if (member.isMyself()) {
                connectButton.setVisibility(View.GONE);
            } else {
                connectButton.setText(R.string.Connect);
                connectButton.setVisibility(View.VISIBLE);
            }
            loginGroup.setVisibility(View.GONE);
        } else {
            connectButton.setText(R.string.Create_Account_to_Connect);
            connectButton.setVisibility(View.VISIBLE);
            loginGroup.setVisibility(View.VISIBLE);
            setUnderlinedText(R.string.Log_in_to_connect);
        }
    }

    @Override
    public void showRelationPage(Relation relation) {
        // The relation is dropped if no listener has been set.
        if (listener != null) {
            listener.onConnected(relation);
        }
    }

    void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public static BusinessCardFragment newInstance(@NonNull final String token,
                                                   @Nullable Attachment2 member,
                                                   boolean isQrCode) {
        BusinessCardFragment fragment = new BusinessCardFragment();
        Bundle args = new Bundle();
        args.putString("qr_token", token);
        if (member != null) {
            args.putString("object_id", member.getGroupId());
            args.putString("item_id", member.getId());
        }
        args.putBoolean("is_qr_code", isQrCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both listener methods return false, so Glide still delivers the result, or the failure, to
     * the target below.
     */
    private void loadLogo(Uri logo) {
        RequestBuilder<Bitmap> builder = Glide.with(this).asBitmap();
        builder.load(logo);
        builder.listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e,
                                        Object model,
                                        Target<Bitmap> target,
                                        boolean isFirstResource) {
                // failed to load the image
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource,
                                           Object model,
                                           Target<Bitmap> target,
                                           DataSource dataSource,
                                           boolean isFirstResource) {
                //bitmap loaded successfully.
                return false;
            }
        });
        builder.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // Set the width and height of the logoView
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // The logo box defaults to 229 by 28 dp; a bitmap of exactly 453 by 174 pixels
                // gets 151 by 58 dp instead, and any other size, such as 400 by 100, keeps the
                // default.
                int viewWidth = ToastUtils.dpToPx(getActivity(), 229);
                int viewHeight = ToastUtils.dpToPx(getActivity(), 28);
                if (width == 453 && height == 174) {
                    viewWidth = ToastUtils.dpToPx(getActivity(), 151);
                    viewHeight = ToastUtils.dpToPx(getActivity(), 58);
                }
                // The cast needs logoView's parent to be a ConstraintLayout.
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) logoView.getLayoutParams();
                lp.width = viewWidth;
                lp.height = viewHeight;
                logoView.setLayoutParams(lp);
                logoView.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public void showResultDialog(int resultCode) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // Only 200 shows the success dialog; every other code shows the error dialog, and neither
        // has a button listener.
        if (resultCode == 200) {
            MimeTypes.showSuccessDialog((Context) activity, (MXAlertDialog.OnButtonClickListener) null);
        } else {
            MimeTypes.showErrorDialog((Context) activity, (MXAlertDialog.OnButtonClickListener) null);
        }
    }

    @Override
    public boolean interceptBackPress() {
        // Once leaving is confirmed, back is passed through to the activity.
        if (leaveConfirmed) {
            return false;
        }

        // Returning true stops the activity from handling this back press while the dialog is
        // showing.
        showLeaveDialog();
        return true;
    }
}
