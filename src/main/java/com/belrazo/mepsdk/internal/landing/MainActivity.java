/*
 * Runs the landing screen: a ViewPager fed by LandingPagerAdapter, a bottom TabLayout, a toolbar
 * whose options menu is rebuilt for the current tab, and badges for unread and invitation counts.
 * onCreate registers three local broadcast receivers and two ConversationState listeners, and
 * onDestroy removes them again. onCreate also pushes theme colors into the annotation tools and
 * builds the pager. When the group notification flag flips, the tab list is rebuilt and initTabs
 * rewires the tab views, badges and selection listener. Menu actions either go to callbacks
 * registered on the MEPClient instance or open activities and fragment hosts.
 */
package com.belrazo.mepsdk.internal.landing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import markup.tools.style.StrokeStyle;
import markup.tools.style.ToolPalette;

import com.belrazo.binder.framework.base.BaseActivity;
import com.belrazo.binder.framework.notification.BuddyNotificationManager;
import com.belrazo.binder.framework.theme.ThemeManager;
import com.belrazo.binder.ui.annotation.pageview.widget.AnnotationWidgetStyle;
import com.belrazo.binder.ui.call.MeetLauncher;
import com.belrazo.binder.ui.common.ActivityRouter;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.binder.ui.util.UIHelper;
import com.belrazo.binder.ui.widget.BadgeView;
import com.belrazo.core.ConversationState;
import com.belrazo.core.CoreManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MepConnectionManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.calendar.MeetHelper;
import com.belrazo.mepsdk.calendar.MeetingsFragment;
import com.belrazo.mepsdk.calendar.ScheduleMeetFragment;
import com.belrazo.mepsdk.contacts.ContactsFragment;
import com.belrazo.mepsdk.contacts.InvitationsFragment;
import com.belrazo.mepsdk.p.ConversationsFragment;
import com.belrazo.mepsdk.domain.OpenGlobalSearch;
import com.belrazo.mepsdk.features.LandingSession;
import com.belrazo.mepsdk.features.ProvisionProxy;
import com.belrazo.mepsdk.helper.AppUtils;
import com.belrazo.mepsdk.helper.DeepLinkHandler;
import com.belrazo.mepsdk.helper.SsoOptionsParser;
import com.belrazo.mepsdk.inbox.InboxFragment;
import com.belrazo.mepsdk.profile.ProfileFragment;
import com.belrazo.mepsdk.provision.InviteExternalActivity;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.util.Log;

import java.util.Date;

/**
 * Landing screen hosting the bottom tabs. Tab order matters: the badge code assumes tab 0 is
 * conversations, and the options menu is rebuilt from whichever tab is current.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private Toolbar toolbar;

    /**
     * Last value seen from isGroupNotified; meetingSettingListener compares against it so the tabs
     * are rebuilt only when the flag actually changes.
     */
    private boolean meetingEnabled;

    /**
     * Set only when the conversations menu is inflated and null before that, which is why the
     * invitation receiver checks it.
     */
    private ImageView inboxIndicator;

    /**
     * Badge inside tab 0's custom view. It is looked up again on every initTabs because the tabs
     * are recreated, and it stays null until the first call.
     */
    private BadgeView conversationBadge;
    private ConversationState groupSettings;


    private LandingPagerAdapter pagerAdapter;
    /**
     * Null when no tab after position 0 holds ContactsFragment, so the receiver and the menu code
     * check for null.
     */
    private BadgeView contactsBadge;
    /**
     * Kept so that initTabs can remove the previous listener before adding a new one; without
     * this, each rebuild would stack another listener.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener;


    /**
     * Closes the landing screen when the hide-main-window action arrives over
     * LocalBroadcastManager.
     */
    private BroadcastReceiver hideWindowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.belrazo.ACTION_HIDE_MAIN_WINDOW".equals(intent.getAction())) {
                Log.i(TAG, "onReceive: ACTION_HIDE_MAIN_WINDOW");
                finish();
            }
        }
    };


    /**
     * Copies the unread count extra to the conversations badge, with 0 when the extra is missing;
     * broadcasts that arrive before initTabs has found the badge are ignored.
     */
    private BroadcastReceiver unreadCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.belrazo.ACTION_UNREAD_COUNT_UPDATED".equals(intent.getAction())) {
                if (conversationBadge != null) {
                    int count = intent.getIntExtra("com.belrazo.EXTRA_UNREAD_COUNT", 0);
                    conversationBadge.setBadgeCount(count);
                }
            }
        }
    };

    /**
     * Tracks the invitation total: the inbox dot is shown only for a nonzero total while the
     * binder is private, e.g. total 3 and private gives VISIBLE, while total 0 or a non-private
     * binder gives GONE.
     */
    private BroadcastReceiver invitationCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.belrazo.ACTION_UPDATE_INVITATION_COUNT".equals(intent.getAction())) {
                Log.i(TAG, "onReceive: ACTION_UPDATE_INVITATION_COUNT");
                int total = intent.getIntExtra("total", 0);
                if (inboxIndicator != null) {
                    inboxIndicator.setVisibility(total == 0 || !groupSettings.isBinderPrivate() ? View.GONE : View.VISIBLE);
                }

                // The contacts badge stores the count while staying hidden, and
                // onCreateOptionsMenu later reads that stored count to decide the inbox dot.
                if (contactsBadge != null) {
                    contactsBadge.setBadgeCount(total);
                    contactsBadge.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        // All three receivers are registered at the start of onCreate and unregistered in
        // onDestroy, so they live exactly as long as the activity.
        IntentFilter filter = new IntentFilter("com.belrazo.ACTION_HIDE_MAIN_WINDOW");
        LocalBroadcastManager.getInstance(this).registerReceiver(hideWindowReceiver, filter);

        IntentFilter invitationFilter = new IntentFilter("com.belrazo.ACTION_UPDATE_INVITATION_COUNT");
        LocalBroadcastManager.getInstance(this).registerReceiver(invitationCountReceiver, invitationFilter);

        IntentFilter unreadFilter = new IntentFilter("com.belrazo.ACTION_UNREAD_COUNT_UPDATED");
        LocalBroadcastManager.getInstance(this).registerReceiver(unreadCountReceiver, unreadFilter);


        BuddyNotificationManager.getInstance().setActiveBinder(null);
        // Paired with stop in onDestroy; attach is called only at the end of onCreate, once the
        // pager and tabs exist.
        LandingSession.getInstance().start();
        super.setContentView(R.layout.wl_activity_main);
        groupSettings = CoreManager.getInstance().getConversationState();
        // The ConversationState comes from the CoreManager singleton and outlives this activity,
        // so both listeners must be removed in onDestroy or they keep the activity reachable.
        groupSettings.addBinderListener(menuRefreshListener);
        groupSettings.addGroupListener(meetingSettingListener);
        // Seeds the comparison value used by meetingSettingListener.
        meetingEnabled = groupSettings.isGroupNotified();
        qiu.niorgai.StatusBarCompat.setStatusBarColor(this, ThemeManager.getInstance().getPrimaryColor());
        int accentColor = ThemeManager.getInstance().getAccentColor();

        ColorFilter colorFilter = ThemeManager.getInstance().getAccentColorFilter();
        // share the theme's accent color with the annotation tools
        AnnotationWidgetStyle.accentColor = accentColor;
        ToolPalette.accentColor = accentColor;
        StrokeStyle.defaultColor = accentColor;
        // These are static fields, so the accent color and filter apply to later uses of those
        // classes anywhere in the process, not only on this screen.
        ActionLayer.iconColorFilter = colorFilter;

        toolbar = findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(ThemeManager.getInstance().getTitleTextColor());

        viewPager = findViewById(R.id.tabContent);
        // Keeps up to four pages on each side of the current one alive, so with five or fewer tabs
        // every fragment stays attached and findFragment can reach it.
        viewPager.setOffscreenPageLimit(4);
        // Lite mode hides the bottom tab bar, but the adapter still receives the same flag and
        // builds its tabs from it.
        boolean isLite = isLiteMode(getIntent());
        pagerAdapter = new LandingPagerAdapter(getSupportFragmentManager(), isLite);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = findViewById(R.id.bottom_tabs);
        tabLayout.setVisibility(isLite ? View.GONE : View.VISIBLE);
        // Must run after the adapter is set, because setupWithViewPager creates the tabs from the
        // adapter's count and titles.
        initTabs();
        LandingSession.getInstance().attach(this);
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hideWindowReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(invitationCountReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(unreadCountReceiver);

        LandingSession.getInstance().stop();
        // Reverses the addBinderListener and addGroupListener calls made in onCreate.
        groupSettings.removeBinderListener(menuRefreshListener);
        groupSettings.removeGroupListener(meetingSettingListener);
        super.onDestroy();
    }


    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        // Context menu closes are passed on to the conversations fragment only if one is attached;
        // otherwise findFragment returns null and the instanceof check fails.
        Fragment fragment = pagerAdapter.findFragment(ConversationsFragment.class);
        if (fragment instanceof ConversationsFragment) {
            ((ConversationsFragment) fragment).onContextMenuClosed(menu);
        }
    }

    /**
     * Any binder change re-runs onCreateOptionsMenu, so the visibility of the plus items follows
     * the current state flags.
     */
    private final ConversationState.ConversationListener menuRefreshListener = new ConversationState.ConversationListener() {
        @Override
        public void onChanged() {
            invalidateOptionsMenu();
        }
    };

    /**
     * When the notification flag changes, the tabs are rebuilt in order: buildTabs replaces the
     * tab list, notifyDataSetChanged recreates every page through POSITION_NONE, and initTabs
     * reapplies custom views, badges and listeners to the new tabs.
     */
    private final ConversationState.ConversationListener meetingSettingListener = new ConversationState.ConversationListener() {
        @Override
        public void onChanged() {
            boolean isMeetingEnabled = groupSettings.isGroupNotified();
            Log.i(TAG, "mGroupSettingListener: onUpdated isMeetingEnable = " + isMeetingEnabled + " - mIsMeetingEnable = "
                    + meetingEnabled);
            if (isMeetingEnabled != meetingEnabled) {
                Log.i(TAG, "initTabs");
                meetingEnabled = isMeetingEnabled;
                // Read from the current intent, which onNewIntent may have replaced since
                // onCreate.
                boolean isLite = isLiteMode(getIntent());
                pagerAdapter.getTabHelper().buildTabs(isLite);
                pagerAdapter.notifyDataSetChanged();
                initTabs();
            }
        }
    };

    protected void onNewIntent(Intent paramIntent) {
        super.onNewIntent(paramIntent);
        // Storing the new intent means later getIntent calls in isLiteMode and notifyResumeEvent
        // see the latest launch extras.
        super.setIntent(paramIntent);
    }

    /**
     * When a link listener is registered on the client, back press goes to it with the toolbar as
     * the source view and the activity is not finished; otherwise the default back handling runs.
     */
    public void onBackPressed() {
        ActionListener<Void> cancelListener = ((MepConnectionManager) MEPClient.getInstance()).getLinkListener();
        if (cancelListener != null) {
            cancelListener.onAction(toolbar, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu paramMenu) {
        Log.i(TAG, "onCreateOptionsMenu");
        // The menu is rebuilt from scratch on each invalidation, so items from the previously
        // selected tab never linger.
        paramMenu.clear();
        // Converts 4dp to pixels; for example, a density of 2.0 gives 8px.
        float elevation = 4f * getBaseContext().getResources().getDisplayMetrics().density;
        LinearLayout elevationHelper = findViewById(R.id.elevationHelper);
        // The elevation helper view is shown and given an elevation only on API 28 and above; on
        // older versions only the action bar elevation changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            elevationHelper.setVisibility(View.VISIBLE);
        }

        // The branch is chosen by the current page's fragment class, not its position, so it keeps
        // working when tab order changes after a rebuild.
        Class<? extends Fragment> selectedFragment = pagerAdapter.getTabClass(viewPager.getCurrentItem());

        if (selectedFragment == ConversationsFragment.class) {
            setTitle(R.string.Conversations);
            getMenuInflater().inflate(R.menu.menu_timeline_tab, paramMenu);
            paramMenu.findItem(R.id.menu_timeline_plus).getIcon().setColorFilter(ThemeManager.getInstance().getIconColorFilter());
            paramMenu.findItem(R.id.menu_timeline_search).getIcon().setColorFilter(ThemeManager.getInstance().getIconColorFilter());
            paramMenu.findItem(R.id.menu_timeline_plus).setVisible(groupSettings.isBinderPrivate());

            // The inbox indicator is cached in a field so that invitationCountReceiver can update
            // it later without rebuilding the menu.
            View inboxView = paramMenu.findItem(R.id.menu_inbox_entry).getActionView();
            if (inboxView != null) {
                inboxIndicator = inboxView.findViewById(R.id.btn_entry_inbox_indicator);
                if (inboxIndicator != null) {
                    // Uses the invitation total stored in the hidden contacts badge; for example,
                    // a stored count of 2 with a private binder shows the dot.
                    boolean hasUnsigned = contactsBadge != null
                            && contactsBadge.getBadgeCount() > 0
                            && groupSettings.isBinderPrivate();
                    inboxIndicator.setVisibility(hasUnsigned ? View.VISIBLE : View.GONE);
                }

                inboxView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openInbox();
                    }
                });
            }

            // Posted so the lookup runs after the toolbar has created the plus item's view; if the
            // view is still not found, no long-press handler is attached.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    View menuPlus = findViewById(R.id.menu_timeline_plus);
                    if (menuPlus != null)
                        menuPlus.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                ProvisionProxy.showOptions(MainActivity.this);
                                return true;
                            }
                        });


                }
            });

            // The conversations tab has a flat toolbar, while the contacts, meetings and profile
            // tabs use the 4dp elevation computed above.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setElevation(0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    elevationHelper.setElevation(0f);
                }
            }
        } else if (selectedFragment == ContactsFragment.class) {
            setTitle(R.string.Contacts);
            getMenuInflater().inflate(R.menu.menu_contacts_tab, paramMenu);
            paramMenu.findItem(R.id.menu_contacts_plus).getIcon().setColorFilter(ThemeManager.getInstance().getIconColorFilter());

            // The contacts plus item appears only when the binder is locked and no local SSO is
            // configured.
            boolean enabled = groupSettings.isBinderLocked() && !SsoOptionsParser.hasLocalSso();
            paramMenu.findItem(R.id.menu_contacts_plus).setVisible(enabled);
            // The invitations entry (action_view_invitation) is handled by onClick.
            paramMenu.findItem(R.id.menu_contacts_invitations).getActionView().setOnClickListener(this);

            // Search wiring is set up for the contacts tab only.
            setupSearch(paramMenu);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setElevation(elevation);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    elevationHelper.setElevation(elevation);
                }
            }
        } else if (selectedFragment == MeetingsFragment.class) {
            getMenuInflater().inflate(R.menu.menu_calendar_tab, paramMenu);
            paramMenu.findItem(R.id.menu_calendar_plus).getIcon().setColorFilter(ThemeManager.getInstance().getIconColorFilter());
            // These are the same two flags that decide showAddMenu's entries: trashed adds voice
            // and member adds schedule, so a visible plus opens a non-empty popup.
            boolean enabled = groupSettings.isGroupTrashed() || groupSettings.isGroupMember();
            paramMenu.findItem(R.id.menu_calendar_plus).setVisible(enabled);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setElevation(elevation);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    elevationHelper.setElevation(elevation);
                }
            }
        } else if (selectedFragment == ProfileFragment.class) {
            super.setTitle(R.string.Account);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setElevation(elevation);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    elevationHelper.setElevation(elevation);
                }
            }

            // Returning false keeps the menu from being shown on the profile tab; an unrecognised
            // tab class returns true with an empty menu, and both cases skip showActionWords.
            return false;
        } else {
            return true;
        }
        UIHelper.showActionWords(this, paramMenu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem paramMenuItem) {
        int menuId = paramMenuItem.getItemId();
        if (menuId == R.id.menu_timeline_search) {
            OpenGlobalSearch action = new OpenGlobalSearch(null);
            action.perform(MainActivity.this);
        } else if (menuId == R.id.menu_timeline_plus) {
            performCreateChat();
        } else if (menuId == R.id.menu_contacts_plus) {
            startActivity(InviteExternalActivity.createProfileIntent(MainActivity.this));
        } else if (menuId == R.id.menu_calendar_plus) {
            showAddMenu(findViewById(R.id.menu_calendar_plus));
        }

        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(paramMenuItem);
    }

    /**
     * If the host app registered a completion listener, chat creation is handed to it with the
     * toolbar as source; otherwise the built-in CreateChatActivity opens.
     */
    private void performCreateChat() {
        MepConnectionManager instance = ((MepConnectionManager) MEPClient.getInstance());
        ActionListener<Void> completionListener = instance.getCompletionListener();
        if (completionListener != null) {
            Log.i(TAG, "performCreateChat: callback to 3rd party");
            completionListener.onAction(toolbar, null);
        } else {
            startActivity(new Intent(this, CreateChatActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        notifyResumeEvent(this);
    }

    /**
     * Runs on every resume. It does nothing while a deep link check is in progress or when the
     * current intent is not a splash intent; otherwise it notifies the registered context listener
     * each time.
     */
    private void notifyResumeEvent(Context context) {
        if (DeepLinkHandler.getInstance().isChecking()) return;
        Intent intent = getIntent();
        if (!AppUtils.isSplashIntent(intent)) {
            return;
        }
        MepConnectionManager instance = (MepConnectionManager) MEPClient.getInstance();
        EventListener<Context> onResumeListener = instance.getContextListener();
        if (onResumeListener != null) {
            onResumeListener.onEvent(MainActivity.this);
        }
    }

    /**
     * Delegates with an empty bundle, so the intent carries no extras.
     */
    public static Intent createIntent(Context context) {
        return createIntent(context, new Bundle());
    }

    /**
     * Starting an activity from a context other than an Activity requires FLAG_ACTIVITY_NEW_TASK;
     * an Activity context launches into its own task.
     */
    public static Intent createIntent(Context context, Bundle extras) {
        Intent intent = new Intent(context, MainActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtras(extras);
        return intent;
    }

    /**
     * The tag is stored under "from_tag" only when it is non-empty; null or an empty string gives
     * an intent with no extras.
     */
    public static Intent createIntent(Context context, String from_tag) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(from_tag)) {
            bundle.putString("from_tag", from_tag);
        }
        return createIntent(context, bundle);
    }

    /**
     * Builds the popup from state flags: id 1 is voice (trashed), id 2 is video (trashed and
     * archived), and id 0 is schedule (member).
     */
    private void showAddMenu(View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        Menu menu = popup.getMenu();
        if (groupSettings.isGroupTrashed()) {
            menu.add(1, 1, 0, R.string.Voice_Meet);
            if (groupSettings.isGroupArchived()) {
                menu.add(1, 2, 0, R.string.Video_Meet);
            }
        }
        if (groupSettings.isGroupMember()) {
            menu.add(1, 0, 0, R.string.schedule_meet);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                if (menuItem.getItemId() == 1) {
                    startMeet(false);
                } else if (menuItem.getItemId() == 2) {
                    startMeet(true);
                } else if (menuItem.getItemId() == 0) {
                    openScheduleMeet();
                }
                // Reports every click as handled, including ids it does not recognise.
                return true;
            }
        });
        popup.show();
    }

    @Override
    public void onClick(View view) {
        // Reached from the contacts menu's invitations action view, whose click listener is this
        // activity.
        if (view.getId() == R.id.action_view_invitation) {
            ToastUtils.startFragment(this, ActivityRouter.getActivityClass(ActivityRouter.FRAGMENT_HOST),
                    InvitationsFragment.class.getName(), null, InvitationsFragment.TAG);
        }
    }

    /**
     * Starts an instant meet in the current org with no invitees; mPermissionHelper is inherited
     * from BaseActivity.
     */
    private void startMeet(boolean isVideo) {
        MeetLauncher.MeetOptions requestInfo = new MeetLauncher.MeetOptions();
        requestInfo.instant = true;
        requestInfo.video = isVideo;
        requestInfo.orgId = CoreManager.getInstance().getConversationState().getOrgId();
        requestInfo.invitees = null;
        MeetHelper.startMeet(this, mPermissionHelper, requestInfo, null);
    }

    /**
     * A null intent or a missing "lite" extra counts as normal mode.
     */
    private boolean isLiteMode(Intent intent) {
        return intent != null && intent.getBooleanExtra("lite", false);
    }

    private void setupSearch(final Menu menu) {

        MenuItem searchItem = menu.findItem(R.id.menu_contacts_search);
        searchItem.getIcon().setColorFilter(ThemeManager.getInstance().getIconColorFilter());

        SearchView searchView = (SearchView) searchItem.getActionView();

        // Removes the search field's underline plate so the query box blends into the toolbar; the
        // plate may be absent, so it is checked for null.
        View plate = searchView.findViewById(android.support.v7.appcompat.R.id.search_plate);
        if (plate != null)
            plate.setBackground(null);

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                setToolbarBackground(false);
                // Returning false lets SearchView run its default close handling after the toolbar
                // color is restored.
                return false;
            }
        });


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit is consumed without extra work, because onQueryTextChange already
                // forwards every keystroke to ContactsFragment.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Fragment fragment = pagerAdapter.findFragment(ContactsFragment.class);
                if (fragment != null && fragment instanceof ContactsFragment) {
                    ((ContactsFragment) fragment).search(newText);
                }
                return true;
            }
        });


        // Expanding turns the toolbar white, hides the plus and search items and puts the contacts
        // fragment into search mode; collapsing reverses this.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                setToolbarBackground(false);

                // Rebuilding the menu brings back the items that onMenuItemActionExpand hid
                // directly.
                invalidateOptionsMenu();

                if (pagerAdapter != null) {
                    Fragment fragment = pagerAdapter.findFragment(ContactsFragment.class);
                    if (fragment != null && fragment instanceof ContactsFragment) {
                        ((ContactsFragment) fragment).setSearchMode(false);
                    }
                }

                return true;
            }

            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                setToolbarBackground(true);

                // Hidden on the menu captured when setupSearch ran, not through a rebuild; the
                // collapse path restores them with invalidateOptionsMenu.
                menu.findItem(R.id.menu_contacts_plus).setVisible(false);
                menu.findItem(R.id.menu_contacts_search).setVisible(false);

                if (pagerAdapter != null) {
                    Fragment fragment = pagerAdapter.findFragment(ContactsFragment.class);
                    if (fragment != null && fragment instanceof ContactsFragment) {
                        ((ContactsFragment) fragment).setSearchMode(true);
                    }
                }

                return true;
            }
        });
    }

    /**
     * If the meetings fragment is attached, its selected date is passed as "schedule_time" in
     * epoch milliseconds; otherwise the schedule fragment gets an empty bundle.
     */
    private void openScheduleMeet() {
        Bundle bundle = new Bundle();
        Fragment fragment = pagerAdapter.findFragment(MeetingsFragment.class);
        if (fragment != null && fragment instanceof MeetingsFragment) {
            MeetingsFragment meetingFragment = (MeetingsFragment) fragment;
            Date date = meetingFragment.getSelectedDate();
            bundle.putLong("schedule_time", date.getTime());
        }
        ToastUtils.startFragment(this, ActivityRouter.getActivityClass(ActivityRouter.FRAGMENT_HOST),
                ScheduleMeetFragment.class.getName(), bundle, ScheduleMeetFragment.TAG);
    }

    private void initTabs() {
        Log.i(TAG, "initTabs");
        LandingTabs tabHelper = pagerAdapter.getTabHelper();
        // setupWithViewPager recreates the tabs from the adapter, so the custom views, icons and
        // descriptions below must be applied again after every rebuild.
        tabLayout.setupWithViewPager(viewPager);

        int count = tabLayout.getTabCount();
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(tabHelper.getTabLayout(i));
            tab.setIcon(tabHelper.getTabIcon(i));
            tab.setContentDescription(tabHelper.getTabName(i));
        }

        if (count > 0) {
            // Assumes the custom view of tab 0 contains the tv_badge view.
            conversationBadge = (BadgeView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tv_badge);
            int unreadCount = MEPClient.getUnreadMessageCount();
            // A zero count is not written, so a newly created badge keeps its default state.
            if (unreadCount != 0) {
                conversationBadge.setBadgeCount(unreadCount);
            }
        }
        // The contacts tab is absent for users without meets, so its badge is looked up by class.
        contactsBadge = null;
        // Starts at 1 because tab 0 is the conversations tab; if several tabs match, the last one
        // wins.
        for (int i = 1; i < count; i++) {
            if (tabHelper.getTabFragmentClass(i) == ContactsFragment.class) {
                contactsBadge = (BadgeView) tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tv_badge);
            }
        }

        if (tabSelectedListener != null) {
            tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        }
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.i(TAG, "onTabSelected tab = " + tab);
                // Both the selected and reselected handlers resolve the fragment by class through
                // the adapter, so they still work after the tab list changes.
                Class<? extends Fragment> clazz = pagerAdapter.getTabClass(tab.getPosition());
                Fragment fragment = pagerAdapter.findFragment(clazz);

                setToolbarBackground(false);
                // Resetting the toolbar color here exits any white search styling left over from
                // the contacts tab.
                onTabFragmentSelected(fragment);
                invalidateOptionsMenu();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.i(TAG, "onTabReselected tab = " + tab);
                Class<? extends Fragment> clazz = pagerAdapter.getTabClass(tab.getPosition());
                Fragment fragment = pagerAdapter.findFragment(clazz);
                // Reselecting the contacts tab leaves search mode and restores the toolbar color.
                if (fragment != null && fragment instanceof ContactsFragment) {
                    ((ContactsFragment) fragment).setSearchMode(false);
                    setToolbarBackground(false);
                }

                invalidateOptionsMenu();
            }
        };
        tabLayout.addOnTabSelectedListener(tabSelectedListener);


        // After each rebuild the first tab is selected, so the user returns to it whenever the tab
        // list changes.
        if (count > 0) {
            tabLayout.getTabAt(0).select();
        }

        // Gives the tab bar 1dp of elevation, converted to pixels.
        ViewCompat.setElevation(tabLayout, getBaseContext().getResources().getDisplayMetrics().density);
    }

    /**
     * White while contacts search is expanded, the theme's primary color otherwise.
     */
    private void setToolbarBackground(boolean search) {
        if (search) {
            toolbar.setBackgroundColor(Color.WHITE);
        } else {
            toolbar.setBackgroundColor(ThemeManager.getInstance().getPrimaryColor());
        }
    }

    private void onTabFragmentSelected(Fragment fragment) {

    }

    /**
     * Opens the inbox fragment in the shared fragment host activity, tagged with the fragment's
     * simple class name.
     */
    private void openInbox() {
        ToastUtils.startFragment(this, ActivityRouter.getActivityClass(ActivityRouter.FRAGMENT_HOST),
                InboxFragment.class.getName(), null, InboxFragment.class.getSimpleName());
    }
}
