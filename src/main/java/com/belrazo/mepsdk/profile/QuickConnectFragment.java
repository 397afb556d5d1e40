/*
 * Lets the signed-in user share a connection invite as a QR code, a link, or both, depending on
 * two org settings read through QuickConnectPresenterImpl. onViewCreated sets up tabs, groups and
 * buttons, then attaches the presenter, which requests a token and pushes showQrCode, showLink or
 * showError back. When both invite kinds are enabled, tabs switch between the QR group and the
 * link group; otherwise only one group is shown, with QR taking priority. Share and copy act on
 * the link text currently displayed.
 */
package com.belrazo.mepsdk.profile;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.framework.mvp.MvpFragment;
import com.belrazo.binder.framework.share.ShareUtils;
import com.belrazo.binder.framework.theme.ThemeManager;
import com.belrazo.binder.ui.util.MimeTypes;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.helper.SnackbarUtils;

public class QuickConnectFragment extends MvpFragment implements QuickConnectView {

    private QuickConnectPresenter presenter;

    private TabLayout tabs;
    private View qrCodeGroup;
    private View linkGroup;
    private ImageView qrCodeImage;
    private TextView linkText;
    private Button shareButton;
    private Button copyButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created per fragment instance; attachView at the end of onViewCreated starts its token
        // request.
        presenter = new QuickConnectPresenterImpl();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.mep_fragment_quick_connect, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();

        if (i == android.R.id.home) {
            android.support.v4.app.FragmentActivity activity = getActivity();
            if (activity != null) {
                // The home arrow closes the screen through the activity's back handling.
                activity.onBackPressed();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        android.support.v7.app.AppCompatActivity activity = (android.support.v7.app.AppCompatActivity) getActivity();
        Toolbar toolbar = view.findViewById(R.id.quick_connect_toolbar);
        android.support.v7.app.ActionBar actionBar = null;
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }

        tabs = view.findViewById(R.id.quick_connect_tabs);
        // Tabs appear only when both QR and link invites are enabled. Zero elevation removes the
        // toolbar shadow above the tabs.
        if (presenter.isQrCodeEnabled() && presenter.isLinkEnabled()) {
            if (actionBar != null) {
                actionBar.setElevation(0f);
            }
            tabs.setVisibility(View.VISIBLE);
            tabs.addOnTabSelectedListener(tabSelectedListener);
            int colorPrimary = ThemeManager.getInstance().getPrimaryColor();
            // The selected state uses the primary color. The empty state set matches any state, so
            // it must stay last or it would take every tab.
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_selected},
                            new int[]{},
                    },
                    new int[]{colorPrimary, getResources().getColor(R.color.mep_contact_type_text_color)}
            );
            tabs.setTabTextColors(colorStateList);
            tabs.setSelectedTabIndicatorColor(ThemeManager.getInstance().getPrimaryColor());
        } else {
            tabs.setVisibility(View.GONE);
        }

        qrCodeGroup = view.findViewById(R.id.quick_connect_qr_code_group);
        // With QR enabled, the QR group shows first and the link group only through the second
        // tab. The link group starts visible only when QR is off and links are on.
        qrCodeGroup.setVisibility(presenter.isQrCodeEnabled() ? View.VISIBLE : View.GONE);
        linkGroup = view.findViewById(R.id.quick_connect_link_group);
        linkGroup.setVisibility(!presenter.isQrCodeEnabled() && presenter.isLinkEnabled() ? View.VISIBLE : View.GONE);

        qrCodeImage = view.findViewById(R.id.quick_connect_qr_code_image);

        linkText = view.findViewById(R.id.quick_connect_link_text);

        shareButton = view.findViewById(R.id.quick_connect_link_share);
        String userName = presenter.getUserName();
        String baseLink = presenter.getInviteLink();
        // The invite text is built once from the user name and the org base link. The share
        // message reads linkText at click time, so it carries the token link only after showLink
        // has run.
        final String inviteText = getResources().getString(R.string.invited_you_to_connect_on, userName, baseLink);
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String link = getResources().getString(R.string.Connect_with_me_on_my_app_by_clicking_the_link_below, linkText.getText().toString());
                ShareUtils.share(getResources().getString(R.string.Share_via), inviteText, link);
            }
        });

        copyButton = view.findViewById(R.id.quick_connect_link_copy);
        copyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Context ctx = getActivity();
                // A detached fragment has no context, so the copy is skipped.
                if (ctx == null)
                    return;

                ClipboardManager cbm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData data = ClipData.newPlainText("MEP", linkText.getText());
                cbm.setPrimaryClip(data);
                // Confirmation appears only if the clipboard reports a clip after setting it.
                if (cbm.hasPrimaryClip()) {
                    SnackbarUtils.showSnackbar(view, R.string.Successfully_copied, Snackbar.LENGTH_SHORT);
                }
            }
        });

        presenter.attachView(this);
    }

    @Override
    public void showLink(String inviteLink) {
        linkText.setText(inviteLink);
    }

    @Override
    public void showError() {
        final Activity activity = getActivity();
        if (activity == null)
            return;

        MimeTypes.showErrorDialog(activity, new MXAlertDialog.OnConfirmListener() {

            @Override
            public void onConfirm() {
                // Confirming the token error dialog leaves the screen.
                activity.onBackPressed();
            }
        });
    }

    /**
     * Tab 0 shows the QR group and any other tab the link group. As a field initializer it exists
     * before onViewCreated registers it.
     */
    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if (tabs.getSelectedTabPosition() == 0) {
                qrCodeGroup.setVisibility(View.VISIBLE);
                linkGroup.setVisibility(View.GONE);
            } else {
                qrCodeGroup.setVisibility(View.GONE);
                linkGroup.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    @Override
    public void showQrCode(Bitmap bitmap) {
        qrCodeImage.setImageBitmap(bitmap);
    }
}
