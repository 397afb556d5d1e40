/*
 * Shows a profile screen for the user the presenter supplies: avatar, name, title, presence status
 * and out-of-office state, plus entries for editing presence, the invitation message, password,
 * policies, quick connect and logout. The presenter is created in onCreate and lives until
 * onDestroy, while its view binding follows the view lifecycle. onViewCreated binds widgets and
 * click handlers and then attaches the presenter, and onDestroyView detaches it. The presenter
 * pushes data back through showUser and showPresenceInfo, and it calls clearSsoLogin after a
 * successful logout. The password screen is started for a result, and onActivityResult confirms
 * success with a snackbar.
 */
package com.belrazo.mepsdk.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.service.OutOfOfficeConfig;
import com.belrazo.binder.framework.base.BaseFragment;
import com.belrazo.binder.framework.settings.AppSettings;
import com.belrazo.binder.framework.theme.ThemeManager;
import com.belrazo.binder.model.entity.BaseMember;
import com.belrazo.binder.model.entity.OrgUser;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.PrefUtils;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepsdk.MepConnectionManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.ObservableFlags;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.AvatarHelper;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.mepsdk.helper.PresenceUtils;
import com.belrazo.mepsdk.profile.password.ChangePasswordActivity;
import com.belrazo.mepsdk.profile.presence.EditPresenceActivity;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXPresenceTextView;
import com.belrazo.mepsdk.widget.MXProfileItemView;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.util.Log;

public class ProfileFragment extends BaseFragment implements ProfileView {

    private static final String TAG = ProfileFragment.class.getSimpleName();

    private ProfilePresenter presenter;

    private MXCoverView avatarView;
    private TextView nameView;
    private TextView titleView;
    private MXPresenceTextView presenceText;
    private MXProfileItemView changePasswordItem;
    private View abstractGroup;
    private View logoutView;
    private View quickConnectGroup;
    private ImageView poweredByView;
    private MXProfileItemView presenceOooItem;
    private View policiesView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created here rather than with the view, so it survives view recreation.
        // initPresence is forwarded to PresencePresenterImpl, whose implementation is empty.
        presenter = new ProfilePresenterImpl();
        presenter.initPresence(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_profile, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cleanup also removes the binder sync listener, which detachView leaves registered, so
        // that listener is released only once the fragment itself is destroyed.
        presenter.cleanup();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view reference so that later sync or presence callbacks do not write to
        // widgets of a destroyed view hierarchy.
        presenter.detachView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        avatarView = (MXCoverView) view.findViewById(R.id.profile_avatar);
        nameView = (TextView) view.findViewById(R.id.profile_name);
        titleView = (TextView) view.findViewById(R.id.profile_title);
        presenceOooItem = (MXProfileItemView) view.findViewById(R.id.profile_presence_ooo_group);
        abstractGroup = view.findViewById(R.id.profile_abstract_group);
        abstractGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the details screen for the same user object the presenter holds.
                Intent intent = ProfileDetailsActivity.createIntent(getActivity(), presenter.getUser(), false, false);
                startActivity(intent);
            }
        });

        presenceText = (MXPresenceTextView) view.findViewById(R.id.profile_presence_status_text);
        View presenceStatusGroup = view.findViewById(R.id.profile_presence_status_group);
        final BaseMember user = presenter.getUser();
        // The status row shows only when the Binder SDK flag is on, a user exists and that user
        // supports presence. Otherwise it is GONE and takes no space.
        presenceStatusGroup.setVisibility(ObservableFlags.isBinderSdkEnabled() && null != user && user.isPresenceSupported() ? View.VISIBLE : View.GONE);
        presenceStatusGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status row and the out-of-office row open the same editor and differ only in
                // the integer passed: 0 here, 1 below.
                EditPresenceActivity.start(getActivity(), 0);
            }
        });

        presenceOooItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditPresenceActivity.start(getActivity(), 1);
            }
        });

        View invitationMsg = view.findViewById(R.id.profile_invitation_msg_group);
        invitationMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.launch(getActivity(), InvitationMessageActivity.class, null);
            }
        });

        changePasswordItem = (MXProfileItemView) view.findViewById(R.id.profile_change_password);
        // The SSO flag stored in preferences defaults to false and hides the password item when
        // true. clearSsoLogin resets it after a completed logout.
        boolean isSSOLogin = (boolean) PrefUtils.get(getContext(), "tag_sso_login", false);
        changePasswordItem.setVisibility(isSSOLogin ? View.GONE : View.VISIBLE);
        changePasswordItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ChangePasswordActivity.class);
                // Request code 1 is matched in onActivityResult to show the success snackbar.
                startActivityForResult(intent, 1);
            }
        });

        policiesView = view.findViewById(R.id.profile_policies);
        policiesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fixed policies link and hands it to the host's link handler. If no
                // handler is registered, the click does nothing.
                final QuickLinkData info = new QuickLinkData();
                info.setIdentity("default");
                info.setShowScreenshot(1);
                info.setUrl("https://vendor.example/policies");

                MepClient.LinkHandler linkHandler = MepClient.getLinkHandler();
                if (linkHandler != null) {
                    linkHandler.onLinkClicked(null, null, info, null);
                }
            }
        });

        quickConnectGroup = view.findViewById(R.id.profile_quick_connect_group);
        quickConnectGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.launch(getActivity(), QuickConnectFragment.class, null);
            }
        });
        // Quick connect is shown only when canEditPresence finds the org owner to be a presence
        // manager or editor.
        quickConnectGroup.setVisibility(presenter.canEditPresence() ? View.VISIBLE: View.GONE);

        logoutView = view.findViewById(R.id.profile_logout);
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutConfirmation();
            }
        });

        poweredByView = (ImageView) view.findViewById(R.id.powered_by_belrazo);
        // The powered-by logo is hidden when app settings mark the app as white-label.
        poweredByView.setVisibility(AppSettings.getInstance().isWhiteLabel() ? View.GONE : View.VISIBLE);
        // Attached last because attachView immediately calls showUser and starts the presence
        // fetch, and both write to the widgets bound above.
        presenter.attachView(this);
    }

    @Override
    public void showUser(OrgUser user) {
        AvatarHelper.bindAvatar(avatarView, user, false);
        nameView.setText(NameUtils.getDisplayName(user));
        String title = user.getTitle();
        // TextUtils.isEmpty covers both a null and an empty title, so the email is shown in either
        // case.
        if (TextUtils.isEmpty(title)) {
            titleView.setText(user.getEmail());
        } else {
            titleView.setText(title);
        }
    }

    @Override
    public void showPresenceInfo(OutOfOfficeConfig.PresenceInfo presenceInfo) {
        Log.d(TAG, "showPresenceInfo(), {}", presenceInfo.toString());

        // The message is used only when the info flags it as custom; otherwise the presence text
        // view receives null as its message.
        String customPresenceMsg = presenceInfo.hasCustomMessage? presenceInfo.message : null;
        // status 300 is shown as invisible when no message is set
        if (presenceInfo.status == 300 && TextUtils.isEmpty(customPresenceMsg)) {
            customPresenceMsg = AppEnvironment.getString(R.string.Presence_Invisible);
        }

        presenceText.setPresence(presenceInfo.status, customPresenceMsg);

        // When out-of-office is on, the row shows an end date if untilTime is positive, otherwise
        // plain On. When it is off, the row shows a start date if the start time is now or later,
        // otherwise Off. For example, off with a start time of 0 gives Off, because that time is
        // already past.
        if (presenceInfo.isOn()) {
            if (presenceInfo.untilTime > 0) {
                presenceOooItem.setInfoText(
                        AppEnvironment.getString(R.string.On_Until_Date,
                        new Object[]{PresenceUtils.formatDateTime(presenceInfo.untilTime)}));
            } else {
                presenceOooItem.setInfoText(getString(R.string.mep_On));
            }
        } else {
            // The start time comes from the presenter's user, not from presenceInfo.
            long startTime = presenter.getUser().getOutOfOfficeStartTime();
            if (startTime >= System.currentTimeMillis()) {
                presenceOooItem.setInfoText(AppEnvironment.getString(R.string.Starts_Date,
                        new Object[]{PresenceUtils.formatDateTime(startTime)}));
            } else {
                presenceOooItem.setInfoText(getString(R.string.mep_Off));
            }
        }
    }

    private void showLogoutConfirmation() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.Are_you_sure_you_want_to_log_out);
        builder.setPositiveButton(R.string.Log_Out, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If the hosting app registered a cleanup listener on the client, logout is left
                // entirely to it, with the logout view passed as the source. Only when no listener
                // is set does the presenter log out itself.
                final ActionListener<Void> cleanupListener = ((MepConnectionManager) MEPClient.getInstance()).getCleanupListener();
                if (cleanupListener != null) {
                    Log.i(TAG, "on logout button clicked: callback to 3rd party");
                    cleanupListener.onAction(logoutView, null);
                } else {
                    presenter.logout();
                }
            }
        });
        builder.setNegativeButton(R.string.Cancel, null);
        final AlertDialog dialog = builder.create();
        // show() must run before the getButton calls below, because the dialog builds its buttons
        // only when shown and earlier calls return null.
        dialog.show();
        // set the positive and negative button text colors
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(AppEnvironment.getColor(R.color.mxRed));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ThemeManager.getInstance().getAccentColor());
    }

    @Override
    public void clearSsoLogin() {
        // Resets the stored SSO flag to false. The presenter calls this only after logout
        // completes successfully.
        PrefUtils.put(getContext(), "tag_sso_login", false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 1, the password change, together with RESULT_OK shows a snackbar;
        // every other result is ignored. The snackbar anchors to the activity's snackBarPlacement
        // view. Its callbacks are empty, so tapping Dismiss just closes the bar.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // confirm the successful password change
            Snackbar.make(getActivity().findViewById(R.id.snackBarPlacement), R.string.Password_successfully_changed,
                    Snackbar.LENGTH_LONG)
                    .addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                        }
                    })
                    .setAction(R.string.Dismiss, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    })
                    .show();
        }
    }
}
