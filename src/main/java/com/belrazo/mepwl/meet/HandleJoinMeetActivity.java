/*
 * Entry screen for a meet link. `start` packs the uri, domain and meet id as extras. `onCreate`
 * may link the SDK to the domain, then builds the presenter, hands it the domain and meet id, and
 * attaches itself, which starts loading. Results come back through `JoinMeetView`. A loaded meet
 * that is in progress goes into the deep-link join flow; otherwise `MeetInfoActivity` opens.
 * Errors and lost network show dialogs whose OK closes this screen, and `onDestroy` detaches the
 * presenter.
 */
package com.belrazo.mepwl.meet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.belrazo.binder.framework.config.ConfigManager;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.SessionBinder;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.common.MXAlertDialog;
import com.belrazo.binder.ui.common.ProgressDialogs;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.helper.DeepLinkHandler;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.anonymous.AnonymousEnterNameActivity;
import com.belrazo.sdk.LinkConfig;

public class HandleJoinMeetActivity extends AppCompatActivity implements JoinMeetView {

    private String meetId;
    private String domain;
    private Uri uri;
    /**
     * The no-network dialog is cached so repeated timeouts show the same instance instead of
     * stacking new ones.
     */
    private MXAlertDialog dialog = null;
    private JoinMeetPresenter presenter;

    static {
        // Core initialization runs once, when the class is loaded, before any instance is created.
        AppEnvironment.getInstance().initCore();
    }

    /**
     * These extra keys must match the ones `onCreate` reads back.
     */
    public static void start(Context context, Uri uri, String domain, String meetId) {
        Intent intent = new Intent(context, HandleJoinMeetActivity.class);
        intent.putExtra("arg_meet_id", meetId);
        intent.putExtra("arg_domain", domain);
        intent.putExtra("arg_uri", uri);
        context.startActivity(intent);
    }

    @Override
    public void showMeetCanceled() {
        showError(getString(R.string.The_meeting_has_been_canceled));
    }

    /** An error that ends the join: OK closes this screen. */
    @Override
    public void showError(String message) {
        // A new dialog is built on every call, unlike the cached no-network dialog. It is not
        // cancelable, so only OK dismisses it, and that closes the screen.
        MXAlertDialog builder = new MXAlertDialog(this);
        builder.setTitle(R.string.Error);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    @Override
    public void showNoNetworkDialog() {
        if (dialog == null) {
            dialog = new MXAlertDialog(HandleJoinMeetActivity.this);
            dialog.setTitle(R.string.No_Internet_Connection);
            dialog.setMessage(R.string.Please_try_again_once_you_have_a_network_connection);
            dialog.setCancelable(false);
            dialog.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
        dialog.show();
    }

    @Override
    public void onUserBinderLoaded(Binder3 userBinder) {
        // The cast requires an in-progress binder to be a `SessionBinder`.
        if (userBinder.isMeetInProgress()) {
            DeepLinkHandler.getInstance().handleMeetUri(this, uri, (SessionBinder) userBinder, new DeepLinkHandler.DeepLinkCallback() {
                @Override
                public void onMeetSessionFound(Context context, String domain, SessionBinder binder) {
                    // The anonymous name entry receives the binder loaded by the presenter, not
                    // the one the callback supplies.
                    AnonymousEnterNameActivity.start(context, domain, userBinder);
                    finish();
                }

                @Override
                public void onJoinCompleted() {
                    finish();
                }

                @Override
                public void onMeetLinkOpened(Context context, Uri deepLinkUri, String domain, String meetId) {

                }
            });

        } else {
            // A meet that is not in progress shows its details instead, and this screen closes.
            MeetInfoActivity.start(HandleJoinMeetActivity.this, userBinder, domain);
            finish();
        }
    }

    @Override
    public void hideProgress() {
        ProgressDialogs.hide();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        meetId = getIntent().getStringExtra("arg_meet_id");
        domain = getIntent().getStringExtra("arg_domain");
        uri = getIntent().getParcelableExtra("arg_uri");

        // Make the current domain available to the SDK before anything else
        if (ConfigManager.getInstance().getBoolean(R.bool.enable_site_name)) {
            // Linking happens only for a non-empty domain when no link exists, so an existing link
            // is kept.
            if (!TextUtils.isEmpty(domain) && !MEPClient.isLinked()) {
                MEPClient.linkWithDomain(domain, (LinkConfig) null);
            }
        }
        // `initialize` creates the presenter's timeout task. `setMeetId` must run before
        // `attachView`, because attaching starts the load with the stored id.
        presenter = new JoinMeetPresenterImpl();
        presenter.initialize(domain);
        presenter.setMeetId(meetId);
        presenter.attachView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching cancels the presenter's pending timeout tasks.
        presenter.detachView();
    }

    @Override
    public void showProgress() {
        ProgressDialogs.show(this);
    }
}
