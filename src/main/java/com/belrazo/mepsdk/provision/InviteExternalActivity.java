/*
 * Collects a new client's name, email, phone and message, and runs the invite through
 * UserProvisionViewModel. The activity reacts to the view model's observable fields rather than to
 * return values. Tapping Invite or Next first starts an email lookup when the email differs from
 * the last one searched. The lookup result fires relationChangedCallback, which, when no member
 * matches, calls sendInvite again for regular users or openCreateChannel for org members. The view
 * model then reports progress through inviteStatus, and inviteStatusCallback either closes the
 * screen (perhaps opening the new chat or profile first) or shows a retry dialog.
 */
package com.belrazo.mepsdk.provision;

import android.app.Application;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.Observable;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.belrazo.binder.ui.util.UIHelper;
import com.belrazo.binder.framework.base.BaseActivity;
import com.belrazo.binder.framework.theme.ThemeManager;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.common.ScrollTracker;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.binder.ui.vo.RelationVO;
import com.belrazo.core.CoreManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.mepsdk.social.CreateSocialChannelActivity;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class InviteExternalActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String TAG = InviteExternalActivity.class.getSimpleName();

    private ViewPager viewPager;
    private UserInfoPagerAdapter pagerAdapter;

    /**
     * Taken from the latest onCreateOptionsMenu so sendInvite and onSuccess can attach and remove
     * the progress spinner on it; it is replaced each time the menu is rebuilt.
     */
    private MenuItem inviteMenuItem;
    /**
     * Both flags come from the launching intent; after a successful invite at most one is acted
     * on, and the chat flag is checked first.
     */
    private boolean openRelationChat;
    private boolean openProfile;

    /**
     * Created together with the activity on the main thread, so the delayed success runnable runs
     * on the UI thread.
     */
    private Handler handler = new Handler();

    // for input fields
    private UserProvisionViewModel viewModel;

    /**
     * Shared by the five form fields and searchedRelation. A form edit only rebuilds the menu, so
     * the enable state of Invite and Next follows isFormValid. A searchedRelation change is the
     * end of an email lookup, and only a null value (no existing member) resumes the pending
     * action.
     */
    private Observable.OnPropertyChangedCallback relationChangedCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            if (sender == viewModel.getSearchedRelation()) {
                // A non-null match ends here with nothing sent; for example, a lookup of an
                // address that already belongs to a member leaves the screen open and waiting.
                if (viewModel.getSearchedRelation().get() == null) {
                    //if user type a new email which not found in contacts.
                    if (CoreManager.getInstance().getUserManager().getCurrentUser().isOrgMember()) {
                        openCreateChannel();
                    } else {
                        sendInvite();
                    }
                }
            } else {
                invalidateOptionsMenu();
            }
        }
    };

    /**
     * SENDING and the initial null status are ignored, so only the two final states reach the UI.
     */
    private Observable.OnPropertyChangedCallback inviteStatusCallback = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            UserProvisionViewModel.InviteStatus status = getViewModel().getInviteStatus().get();
            if (status != UserProvisionViewModel.InviteStatus.SENDING) {
                if (status == UserProvisionViewModel.InviteStatus.SUCCESS) {
                    onSuccess();
                } else if (status == UserProvisionViewModel.InviteStatus.FAILED) {
                    showErrorDialog();
                }
            }
        }
    };

    /**
     * Lets other screens close this one by sending a local broadcast with the
     * "action_close_activity" action.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_close_activity".equals(intent.getAction())) {
                Log.i(TAG, "onReceive: ACTION_CLOSE_ACTIVITY");
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_invite_external_user);

        // Registered here and unregistered in onDestroy, so the receiver only lives as long as
        // this activity instance.
        IntentFilter intentFilter = new IntentFilter("action_close_activity");
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, intentFilter);

        // The provider returns the same activity-scoped instance on every call, so this field and
        // later getViewModel calls refer to one object.
        viewModel = getViewModel();
        // Attached before the prefill below, so those field sets already call
        // invalidateOptionsMenu.
        viewModel.getFirstName().addOnPropertyChangedCallback(relationChangedCallback);
        viewModel.getLastName().addOnPropertyChangedCallback(relationChangedCallback);
        viewModel.getEmail().addOnPropertyChangedCallback(relationChangedCallback);
        viewModel.getMessage().addOnPropertyChangedCallback(relationChangedCallback);
        viewModel.getPhone().addOnPropertyChangedCallback(relationChangedCallback);
        viewModel.getInviteStatus().addOnPropertyChangedCallback(inviteStatusCallback);
        viewModel.getSearchedRelation().addOnPropertyChangedCallback(relationChangedCallback);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.Invite_Client);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        UIHelper.showNavigationWord(toolbar, R.string.Close, Color.BLACK);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewPager = (ViewPager) super.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(this);

        Relation relation = null;
        if (getIntent() != null) {
            Object vo = Parcels.unwrap(getIntent().getParcelableExtra("relation"));
            if (vo instanceof RelationVO) {
                relation = ((RelationVO) vo).getRelation();

                // Only non-empty values are copied; blank parts of the relation leave the matching
                // fields unchanged.
                String firstName = relation.getFirstName();
                if (!TextUtils.isEmpty(firstName)) {
                    viewModel.getFirstName().set(firstName);
                }
                String lastName = relation.getLastName();
                if (!TextUtils.isEmpty(lastName)) {
                    viewModel.getLastName().set(lastName);
                }

                String email = relation.getEmail();
                if (!TextUtils.isEmpty(email)) {
                    viewModel.getEmail().set(email);
                }
            }

            // open_relation_chat takes priority: open_profile is read only when the chat extra is
            // absent, even if the chat extra is false.
            if (getIntent().hasExtra("open_relation_chat")) {
                this.openRelationChat = getIntent().getBooleanExtra("open_relation_chat", false);
            } else if (getIntent().hasExtra("open_profile")) {
                this.openProfile = getIntent().getBooleanExtra("open_profile", false);
            }
        }

        // A non-null relation here makes the view model skip email lookup and relation creation
        // and confirm this relation's channel directly.
        viewModel.setExistingRelation(relation);

        pagerAdapter = new UserInfoPagerAdapter(getSupportFragmentManager(), relation);
        viewPager.setAdapter(pagerAdapter);

    }

    /**
     * Runs again after each invalidateOptionsMenu and re-inflates the items, which is also how the
     * progress action view set in sendInvite disappears after a failure.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_invite_new_client, menu);
        inviteMenuItem = menu.findItem(R.id.menu_invite);

        // Invite and Next share one enable state and matching active or inactive colors, both
        // taken from isFormValid.
        boolean canInvite = canInvite();
        inviteMenuItem.setEnabled(canInvite);
        MenuItem actionButton = menu.findItem(R.id.menu_invite);
        Drawable drawable = actionButton.getIcon();
        ThemeManager themeManager = ThemeManager.getInstance();
        drawable.setColorFilter(canInvite ? themeManager.getActiveColor() : themeManager.getInactiveColor());

        MenuItem nextMenuItem = menu.findItem(R.id.menu_next); //next
        nextMenuItem.setEnabled(canInvite);
        SpannableString mString = new SpannableString(AppEnvironment.getString(R.string.Next));
        mString.setSpan(new ForegroundColorSpan(canInvite ? ThemeManager.getInstance().getActiveTextColor()
                : ThemeManager.getInstance().getInactiveTextColor()), 0, mString.length(), 0);
        nextMenuItem.setTitle(mString);
        // Only the item for the user's kind is made visible here: org members get Next, which
        // leads to channel creation, and everyone else gets Invite.
        if (CoreManager.getInstance().getUserManager().getCurrentUser().isOrgMember()) {
            nextMenuItem.setVisible(true);
        } else {
            inviteMenuItem.setVisible(true);
        }
        UIHelper.showActionWords(this, menu);
        return true;
    }

    /**
     * The callbacks capture this activity, while the view model can outlive it across
     * configuration changes, so each registration made in onCreate is removed here.
     */
    @Override
    protected void onDestroy() {
        viewModel.getFirstName().removeOnPropertyChangedCallback(relationChangedCallback);
        viewModel.getLastName().removeOnPropertyChangedCallback(relationChangedCallback);
        viewModel.getEmail().removeOnPropertyChangedCallback(relationChangedCallback);
        viewModel.getMessage().removeOnPropertyChangedCallback(relationChangedCallback);
        viewModel.getPhone().removeOnPropertyChangedCallback(relationChangedCallback);
        viewModel.getInviteStatus().removeOnPropertyChangedCallback(inviteStatusCallback);
        viewModel.getSearchedRelation().removeOnPropertyChangedCallback(relationChangedCallback);

        if (null != viewPager) {
            viewPager.removeOnPageChangeListener(this);
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    /**
     * Both branches still fall through to the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.menu_invite) {
            sendInvite();
        } else if (id == R.id.menu_next) {
            openCreateChannel();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * NEW_TASK is added for an Application context because an activity started from a non-activity
     * context has no task to join.
     */
    public static Intent createIntent(Context context, Relation relation) {
        Intent intent = new Intent(context, InviteExternalActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        RelationVO vo = new RelationVO();
        vo.setRelation(relation);
        intent.putExtra("relation", Parcels.wrap(vo));
        return intent;
    }

    /**
     * No relation extra is set, so the form starts empty and no existing relation is used; after
     * success the new chat opens.
     */
    public static Intent createChatIntent(Context context) {
        Intent intent = new Intent(context, InviteExternalActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("open_relation_chat", true);
        return intent;
    }

    /**
     * Like the chat variant, but the created relation's profile opens after success.
     */
    public static Intent createProfileIntent(Context context) {
        Intent intent = new Intent(context, InviteExternalActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("open_profile", true);
        return intent;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    private UserProvisionViewModel getViewModel() {
        return ViewModelProviders.of(this).get(UserProvisionViewModel.class);
    }

    @Override
    public void onClick(View v) {

    }

    private void sendInvite() {
        ToastUtils.hideKeyboard(this);
        if (viewModel.isEmailChanged()) {
            viewModel.searchRelation(viewModel.getEmail().get());
        } else {
            if (viewModel.getSearchedRelation().get() == null) {
                inviteMenuItem.setActionView(R.layout.toolbar_item_progress);
                getViewModel().sendInvite();
            }
        }
    }

    private boolean canInvite() {
        return viewModel.isFormValid();
    }

    /**
     * The spinner is removed at once; navigation waits 600 ms, and the isFinishing check skips it
     * if the screen was closed meanwhile, for example by the close broadcast.
     */
    private void onSuccess() {
        inviteMenuItem.setActionView(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                if (openRelationChat) {
                    openChat();
                } else if (openProfile) {
                    openProfile();
                }

                // Finishes whether or not a follow-up screen was opened.
                finish();
            }
        }, 600);
    }

    /**
     * Rebuilding the menu drops the spinner and restores the Invite item. Error code 3000 selects
     * the offline wording; any other code, including 0 when the server returned no relation or a
     * blank chat id, gets the generic text.
     */
    private void showErrorDialog() {
        invalidateOptionsMenu();
        ScrollTracker.DialogBuilder builder = new ScrollTracker.DialogBuilder(InviteExternalActivity.this);
        if (viewModel.getErrorCode() == 3000) {
            builder.setTitle(R.string.No_Internet_Connection);
            builder.setMessage(R.string.Please_try_again_once_you_have_a_network_connection);
        } else {
            builder.setTitle(R.string.Something_went_wrong);
            builder.setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
        }
        // This activity handles the button itself, through onClickPositive, matched by the dialog
        // tag.
        builder.setPositiveButton(R.string.Retry, this);
        builder.setNegativeButton(R.string.Dismiss);
        ScrollTracker errorDialog = builder.build();
        showDialog(errorDialog, "dialog_error");
    }

    /**
     * Retry calls the view model directly, so it skips the email lookup and the spinner that
     * sendInvite adds; the lookup state from the first attempt still stands.
     */
    @Override
    public void onClickPositive(ScrollTracker dialog) {
        super.onClickPositive(dialog);
        String tag = dialog.getTag();
        if ("dialog_error".equals(tag)) {
            viewModel.sendInvite();
        }
    }

    /**
     * The view model stores the chat id before it publishes SUCCESS; an empty id opens nothing.
     */
    private void openChat() {
        String chatId = viewModel.getChatId();
        if (!TextUtils.isEmpty(chatId)) {
            MEPClient.openChat(chatId, 0L, null);
        }
    }

    /**
     * Counterpart of sendInvite for org members, with the same lookup-first step and
     * relationChangedCallback returning here on no match. Once the email is settled, it passes the
     * untrimmed form values and the openProfile flag to the channel-creation screen instead of
     * sending an invite.
     */
    private void openCreateChannel() {
        if (viewModel.isEmailChanged()) {
            viewModel.searchRelation(viewModel.getEmail().get());
        } else {
            ToastUtils.hideKeyboard(this);
            startActivity(CreateSocialChannelActivity.newIntentForNewClient(
                    InviteExternalActivity.this,
                    viewModel.getFirstName().get(),
                    viewModel.getLastName().get(),
                    viewModel.getEmail().get(),
                    viewModel.getPhone().get(),
                    openProfile));
        }
    }

    /**
     * The created relation is the one whose channel was confirmed, which is the passed-in relation
     * when one was given; if it is null, nothing opens.
     */
    private void openProfile() {
        Relation relation = viewModel.getCreatedRelation();
        if (relation != null) {
            InviteExternalActivity.this.startActivity(
                    ProfileDetailsActivity.createIntent(
                            InviteExternalActivity.this,
                            relation, false, false));
        }
    }
}
