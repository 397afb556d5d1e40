/*
 * Builds the dashboard screen and renders whatever the presenter pushes through the DashboardView
 * callbacks. onCreate creates the presenter and every list adapter, onViewCreated binds and themes
 * the views and only then attaches the presenter, and the show* methods fill or hide each section.
 * The ongoing-meet banner shares the ongoingMeets list with the tap handler and the meet selection
 * dialog. Joining a meet goes through a permission request, then joinMeet or startMeet, and ends
 * with the presenter or a call page. A Handler and a looping AnimatorSet keep state across calls
 * so a later event can stop them.
 */
package com.belrazo.mepsdk.dashboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.base.mvp.BasePresenterFragment;
import com.belrazo.binder.common.theme.ThemeManager;
import com.belrazo.binder.service.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.model.entity.SessionBinder;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.binder.ui.common.ActivityRouter;
import com.belrazo.binder.ui.common.ProgressDialogs;
import com.belrazo.binder.ui.meet.MeetSessionManager;
import com.belrazo.binder.ui.meet.floating.FloatingMeetManager;
import com.belrazo.binder.ui.notification.BinderNotificationManager;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MimeTypes;
import com.belrazo.binder.ui.util.ToastUtils;
import com.belrazo.binder.ui.util.UserNameUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.BinderVoMapper;
import com.belrazo.binder.ui.widget.EmptyRecyclerView;
import com.belrazo.isdk.util.StringUtils;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.helper.AppUtils;
import com.belrazo.mepsdk.helper.MeetUtils;
import com.belrazo.mepsdk.transaction.TransactionListActivity;
import com.belrazo.mepsdk.widget.ExUnreadBadgeTextView;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;
import com.belrazo.mepsdk.widget.ProgressLineView;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

/**
 * Fragment that is both the view for DashboardPresenter and the listener for clicks, upcoming-meet
 * taps and quick-link taps, so the adapters and layouts can call back into it directly.
 */
public class DashboardFragment extends BasePresenterFragment<DashboardPresenter> implements
        DashboardView,
        View.OnClickListener,
        UpcomingMeetAdapter.OnMeetClickListener,
        QuickLinkAdapter.QuickLinkListener {
    public static final String TAG = DashboardFragment.class.getSimpleName();

    /**
     * Last list passed to showPastMeets; the banner tap handler and the selection dialog read it
     * and index into it, so it has to hold the list the dialog was built from.
     */
    private List<Binder3> ongoingMeets;
    /**
     * Built once on the first startPulseAnimation call and reused afterwards; its listener
     * restarts it after each natural end, so it loops until cancelled.
     */
    private AnimatorSet pulseAnimator;
    private ACDLayout acdLayout;
    private RecyclerView teamMembersRecyclerView;
    private TeamMembersAdapter teamMembersAdapter;
    private View upcomingMeetLayout;
    private EmptyRecyclerView meetsRecyclerView;
    private UpcomingMeetAdapter meetsAdapter;
    private NestedScrollView scrollView;
    /**
     * The meet selection dialog currently showing, kept so it can be dismissed before a new one
     * replaces it or when the meet list changes.
     */
    private AlertDialog joinDialog;
    /**
     * Index of the chosen row in the selection dialog; it starts at 0 to match the row the dialog
     * preselects and is reset to 0 after a join.
     */
    private int selectedMeetIndex = 0;

    private View processLayout;
    private TextView tryAgainButton;
    private ImageView errorIcon;

    private View introCard;
    private TextView introCardSubtitle;

    private TextView processInfo;
    /**
     * Any message sent to this handler hides the process bar; showCounts posts one with a 5-second
     * delay after a failure, and the try-again click removes the pending message so the bar stays
     * up while a retry runs.
     */
    Handler hideProcessHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            processLayout.setVisibility(View.GONE);
        }
    };
    private ProgressLineView processProgress;

    private ImageView poweredByLogo;

    private TextView userNameText;
    private TextView welcomeText;
    private ConstraintLayout ongoingMeetLayout;
    private TextView meetCountText, meetInfoText;

    private ImageView callBackground;
    private RecyclerView projectsRecyclerView;
    private ExUnreadBadgeTextView relationUnreadBadge, projectUnreadBadge;
    private TextView relationMoreCount, projectMoreCount;
    private View emptyMeetsView;

    private View relationMoreLayout, projectMoreLayout;

    private TextView yourProjectTitle;

    private TextView quickLinksTitle;
    private View quickLinksMoreLayout;
    private TextView quickLinksMoreCount;

    private RecyclerView quickLinksRecyclerView;
    private ProjectListAdapter projectsAdapter;
    private QuickLinkAdapter quickLinksAdapter;
    /**
     * Read from a resource integer in onCreate; style 1 gives a horizontal quick-link row with no
     * item limit, and any other value gives a vertical list capped at three rows plus a "more"
     * link.
     */
    private int quickLinkViewStyle = 0;

    private Space quickLinkSpacer;

    private View networkErrorLayout;
    private ProgressBar progressBar;

    private LinearLayout actionItemsLayout;
    private TextView actionItemsTitle;

    /**
     * Returns true only when the fragment was created with show_intro_card set; a fragment with no
     * arguments never shows the intro card.
     */
    private boolean shouldShowIntroCard() {
        Bundle bundle = getArguments();
        return bundle != null ? bundle.getBoolean("show_intro_card", false) : false;
    }

    /**
     * Single click handler for every view that registers this fragment, dispatching on the view
     * id.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.layout_relation_more) {
            ToastUtils.startFragment(getActivity(),
                    ActivityRouter.getActivityClass(ActivityRouter.FRAGMENT_HOST),
                    RelationListFragment.class.getName(),
                    null,
                    RelationListFragment.TAG);
        } else if (id == R.id.layout_project_more) {
            ToastUtils.startFragment(getActivity(),
                    ActivityRouter.getActivityClass(ActivityRouter.FRAGMENT_HOST),
                    ProjectListFragment.class.getName(),
                    null,
                    ProjectListFragment.TAG);
        } else if (id == R.id.ex_meet_layout) {
            // The banner can be tapped before showPastMeets has filled the list, so an empty or
            // null list only logs.
            if (ongoingMeets == null || ongoingMeets.isEmpty()) {
                Log.w(TAG, "Ongoing meet is empty");
                return;
            }
            // One meet is joined directly after the permission request; two or more open a dialog
            // so the user can pick which one.
            if (ongoingMeets.size() == 1) {
                if (mPermissionHelper != null) {
                    // The join happens inside the permission callback, so nothing is joined when
                    // mPermissionHelper is null or before the result comes back.
                    mPermissionHelper.requestPermission(getActivity(), 20190, new PermissionHelper.Callback() {
                        @Override
                        public void onPermissionResult(int permissionCode) {
                            joinMeet(ongoingMeets.get(0));
                        }
                    });
                }
            } else {
                showMeetSelectionDialog();
            }
        } else if (id == R.id.layout_action_items) {
            // Show transaction list
            Intent intent = TransactionListActivity.createIntent(getActivity());
            getActivity().startActivity(intent);
        } else if (id == R.id.tv_try_again) {
            // A retry asks the presenter to refresh, and the pending auto-hide is removed so the
            // bar is not hidden in the middle of the new run.
            if (presenter != null) {
                presenter.onRefresh();
                hideProcessHandler.removeMessages(0);
            }
        } else if (id == R.id.layout_quick_links_more) {
            ToastUtils.startFragment(getActivity(),
                    ActivityRouter.getActivityClass(ActivityRouter.FRAGMENT_HOST),
                    QuickLinkListFragment.class.getName(),
                    null,
                    QuickLinkListFragment.TAG);
        } else if (id == R.id.acd_layout) {
            // The ACD layout is only clickable when it is shown, which onViewCreated limits to
            // orgs with ACD enabled.
            if (presenter != null) {
                presenter.onCreateMeet();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Everything that does not need views is set up here so that onViewCreated can attach the
        // adapters straight away.
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // The quick-link style has to be known before the adapter is built, because the adapter
        // receives it as a constructor argument.
        quickLinkViewStyle = getResources().getInteger(R.integer.quick_link_view_style);
        Log.i(TAG, "onCreate(): mQuickLinksViewMode={}", quickLinkViewStyle);

        // The presenter is created and initialized here but attached to the view only at the end
        // of onViewCreated, once every view field is bound.
        presenter = new DashboardPresenterImpl();
        presenter.initialize((Void) null);

        // A team member tap is forwarded to the presenter as a selected relation; the null check
        // covers a tap that arrives while the presenter is missing.
        teamMembersAdapter = new TeamMembersAdapter(new TeamMembersAdapter.TeamMemberListener() {
            @Override
            public void onMemberClicked(Relation relation) {
                if (presenter != null) {
                    presenter.onEntitySelected(relation);
                }
            }
        });
        projectsAdapter = new ProjectListAdapter(getActivity());
        quickLinksAdapter = new QuickLinkAdapter(getActivity(),
                quickLinkViewStyle,
                this);

        meetsAdapter = new UpcomingMeetAdapter(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is stored in mRootView before it is returned.
        mRootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        return mRootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        if (presenter != null)
            presenter.loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");

        // The greeting is recomputed on every resume, so it follows the time of day when the user
        // comes back to the screen.
        welcomeText.setText(AppUtils.getGreeting());
        // On each resume the presenter is asked to load more items.
        if (presenter != null) {
            presenter.onLoadMore();
        }

        // Every notification from the binder notification manager is cleared while the dashboard
        // is in the foreground.
        BinderNotificationManager.getInstance().cancelAll();
    }

    @Override
    public void showLoading() {
        // Shows a progress dialog with the "Starting" text over the host activity.
        ProgressDialogs.show(getActivity(), AppEnvironment.getString(R.string.Starting));
    }

    @Override
    public void hideLoading() {
        if (acdLayout != null) {
            acdLayout.refreshView();
        }
    }

    @Override
    public void showError(String error) {
        Bundle bundle = new Bundle();
        ActivityRouter.startCall(getContext(), bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binds every view, applies theme colors, sets starting visibility and registers click
        // listeners, then attaches the presenter as the last step so that any callback it makes
        // finds these fields set.
        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG, "onViewCreated");

        processLayout = view.findViewById(R.id.layout_process);
        errorIcon = (ImageView)view.findViewById(R.id.iv_error);
        tryAgainButton = (TextView)view.findViewById(R.id.tv_try_again);
        // Try-again clicks reach onClick through this fragment, where they refresh the presenter
        // and cancel the delayed hide.
        tryAgainButton.setOnClickListener(this);
        processInfo = (TextView)view.findViewById(R.id.tv_process_info);

        processProgress = (ProgressLineView)view.findViewById(R.id.progressLineView);
        scrollView = (NestedScrollView)view.findViewById(R.id.scrollView);
        welcomeText = (TextView)view.findViewById(R.id.tv_welcome);
        // The welcome text, user name and both header backgrounds take their colors from
        // ThemeManager at runtime rather than from the layout.
        welcomeText.setTextColor(ThemeManager.getInstance().getHeaderTextColor());
        userNameText = (TextView)view.findViewById(R.id.tv_user_name);
        userNameText.setTextColor(ThemeManager.getInstance().getHeaderTextColor());
        // The user name shown right away is the current user's display name from the profile
        // interactor.
        userNameText.setText(UserNameUtils.getDisplayName(ProfileInteractorImpl.getInstance().getCurrentUser()));
        view.findViewById(R.id.ll_dashboard_head1).setBackgroundColor(ThemeManager.getInstance().getHeaderBackgroundColor());
        view.findViewById(R.id.v_dashboard_head2).setBackgroundColor(ThemeManager.getInstance().getHeaderBackgroundColor());

        ongoingMeetLayout = (ConstraintLayout)view.findViewById(R.id.ex_meet_layout);
        ongoingMeetLayout.setOnClickListener(this);

        meetCountText = (TextView)view.findViewById(R.id.tv_meet_count);
        meetInfoText = (TextView)view.findViewById(R.id.tv_meet_info);

        acdLayout = (ACDLayout)view.findViewById(R.id.acd_layout);
        // The ACD layout is shown only when the org config enables ACD; when it is gone, its click
        // path in onClick cannot be reached.
        boolean isCreateBinderVisible = com.belrazo.core.CoreManager.getInstance().getOrgManager().getOrgConfig().isACDEnabled();
        acdLayout.setVisibility(isCreateBinderVisible ? View.VISIBLE : View.GONE);
        acdLayout.setOnClickListener(this);

        teamMembersRecyclerView = (RecyclerView)view.findViewById(R.id.recyclerView_team_members);
        teamMembersRecyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        teamMembersRecyclerView.setAdapter(teamMembersAdapter);
        // The team member list stays hidden until showItemPage delivers a non-empty list.
        teamMembersRecyclerView.setVisibility(View.GONE);

        introCard = view.findViewById(R.id.dashboard_intro_card);
        introCardSubtitle = (TextView)view.findViewById(R.id.dashboard_intro_card_subtitle);
        // The "got it" button only hides the card for this view, so a fragment created again with
        // the flag set shows the card again.
        if (shouldShowIntroCard()) {
            introCard.setVisibility(View.VISIBLE);
            view.findViewById(R.id.dashboard_intro_card_got).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    introCard.setVisibility(View.GONE);
                }
            });
        } else {
            introCard.setVisibility(View.GONE);
        }

        relationMoreLayout = view.findViewById(R.id.layout_relation_more);
        relationMoreLayout.setOnClickListener(this);
        relationMoreLayout.setVisibility(View.GONE);
        relationMoreCount = (TextView)view.findViewById(R.id.tv_relation_more_count);
        relationUnreadBadge = (ExUnreadBadgeTextView)view.findViewById(R.id.tv_relation_unread_count);

        projectsRecyclerView = (RecyclerView)view.findViewById(R.id.recyclerView_projects);
        projectsRecyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        projectsRecyclerView.setAdapter(projectsAdapter);

        projectMoreLayout = view.findViewById(R.id.layout_project_more);
        projectMoreLayout.setOnClickListener(this);
        projectMoreCount = (TextView)view.findViewById(R.id.tv_project_more_count);
        projectUnreadBadge = (ExUnreadBadgeTextView)view.findViewById(R.id.tv_project_unread_count);
        yourProjectTitle = (TextView)view.findViewById(R.id.tv_your_project);

        upcomingMeetLayout = view.findViewById(R.id.layout_upcoming_meet);
        emptyMeetsView = view.findViewById(R.id.empty_view_for_meets);
        meetsRecyclerView = (EmptyRecyclerView)view.findViewById(R.id.recyclerView_meets);
        // Upcoming meets scroll horizontally, and the EmptyRecyclerView shows emptyMeetsView in
        // place of the list when the adapter has no items.
        meetsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        meetsRecyclerView.setAdapter(meetsAdapter);
        meetsRecyclerView.setEmptyView(emptyMeetsView);
        TextView upcomingMeetTitle = (TextView)view.findViewById(R.id.tv_upcoming_meet);
        ImageView ivCall = (ImageView)view.findViewById(R.id.iv_call);
        callBackground = (ImageView)view.findViewById(R.id.iv_call_bg);
        networkErrorLayout = view.findViewById(R.id.layout_network_error);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        actionItemsLayout = (LinearLayout)view.findViewById(R.id.layout_action_items);
        actionItemsLayout.setOnClickListener(this);
        actionItemsTitle = (TextView)view.findViewById(R.id.tv_action_items);

        // The projects section starts hidden, and showMeetPage reveals it only when it receives
        // meets.
        projectMoreLayout.setVisibility(View.GONE);
        projectsRecyclerView.setVisibility(View.GONE);
        yourProjectTitle.setVisibility(View.GONE);

        poweredByLogo = (ImageView)view.findViewById(R.id.powered_by_belrazo);
        // The powered-by logo is hidden when the branding manager reports it hidden, otherwise it
        // is shown.
        poweredByLogo.setVisibility((com.belrazo.binder.common.branding.BrandingManager.getInstance().isPoweredByHidden()) ? View.GONE : View.VISIBLE);

        quickLinksTitle = (TextView)view.findViewById(R.id.tv_quick_links);
        quickLinksTitle.setVisibility(View.GONE);
        quickLinksRecyclerView = (RecyclerView)view.findViewById(R.id.recyclerView_quick_links);

        // Style 1 uses a horizontal row; every other style uses the fixed vertical layout manager,
        // matching the three-row cap in showQuickLinks.
        if (quickLinkViewStyle == 1) {
            quickLinksRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        } else {
            quickLinksRecyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        }
        quickLinksRecyclerView.setAdapter(quickLinksAdapter);
        quickLinksRecyclerView.setVisibility(View.GONE);
        quickLinksMoreLayout = view.findViewById(R.id.layout_quick_links_more);
        quickLinksMoreLayout.setOnClickListener(this);
        quickLinksMoreCount = (TextView)view.findViewById(R.id.tv_quick_links_count);

        quickLinkSpacer = (Space)view.findViewById(R.id.quick_link_spacer);

        // The meet section defaults to visible and is hidden only when a feature config exists and
        // has meets turned off.
        boolean isMeetVisible = true;
        if (com.belrazo.core.CoreManager.getInstance().getFeatureConfig() != null) {
            isMeetVisible = com.belrazo.core.CoreManager.getInstance().getFeatureConfig().isMeetEnabled();
        }

        if (upcomingMeetLayout != null) {
            upcomingMeetLayout.setVisibility(isMeetVisible ? View.VISIBLE : View.GONE);
        }

        // Attaching here, after all the findViewById calls, lets the presenter call any show*
        // method at once without hitting an unbound field.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void showQuickLinks(List<QuickLinkData> dataList) {
        int count;
        if (quickLinkViewStyle != 1 && dataList.size() > 3) {
            count = dataList.size() - 3;
            dataList = dataList.subList(0, 3);
        } else {
            count = 0;
        }
        // An empty list hides the spacer, the list and the title together, so the section takes no
        // space.
        if (dataList != null && !dataList.isEmpty()) {
            quickLinkSpacer.setVisibility(View.VISIBLE);
            quickLinksRecyclerView.setVisibility(View.VISIBLE);
            // The title shows only for the vertical style; the horizontal row is displayed without
            // one.
            quickLinksTitle.setVisibility(quickLinkViewStyle == 1 ? View.GONE : View.VISIBLE);
            if (quickLinksAdapter != null) {
                quickLinksAdapter.setQuickLinks(dataList);
                quickLinksAdapter.notifyDataSetChanged();
            }
        } else {
            quickLinkSpacer.setVisibility(View.GONE);
            quickLinksRecyclerView.setVisibility(View.GONE);
            quickLinksTitle.setVisibility(View.GONE);
        }
        // The "more" link appears only when links were cut off, and the style check keeps it
        // hidden for the horizontal row.
        if (count > 0 && quickLinkViewStyle != 1) {
            quickLinksMoreCount.setText(getResources()
                    .getQuantityString(R.plurals.More_Quick_Link, count, Integer.valueOf(count)));
            quickLinksMoreLayout.setVisibility(View.VISIBLE);
        } else {
            quickLinksMoreLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideProgress() {
        // Refreshes the header with the current user's display name.
        userNameText.setText(UserNameUtils.getDisplayName(ProfileInteractorImpl.getInstance().getCurrentUser()));
    }

    @Override
    public void showMessage(String binderId) {
        // A chat is opened only for a non-empty binder id; an empty or null id does nothing.
        if (!StringUtils.isEmpty(binderId)) {
            MEPClient.openChat(binderId, 0L, null);
        }
    }

    @Override
    public void showUpcomingMeets(List<Binder3> meets) {
        // The list is handed to the ACD layout; nothing happens if the view is not bound yet.
        if (acdLayout != null) {
            acdLayout.setACDData(meets);
        }
    }

    @Override
    public void showRecentMeets(List<Binder3> meets) {
        // Replaces the upcoming meet adapter's contents through refreshMeets.
        meetsAdapter.refreshMeets(meets);
    }

    @Override
    public void showSummary(DashboardSummary summary) {
        if (summary != null) {
            List<BinderTransaction> upcomingMeets = summary.upcomingMeets;
            if (upcomingMeets == null) return;

            if (upcomingMeets.size() <= 0) {
                actionItemsTitle.setVisibility(View.GONE);
                actionItemsLayout.setVisibility(View.GONE);
            } else {
                actionItemsTitle.setVisibility(View.VISIBLE);
                actionItemsLayout.setVisibility(View.VISIBLE);

                // The card content is inflated again on every call, and removeAllViews runs first
                // so repeated summaries replace the old content instead of stacking copies.
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View layout = inflater.inflate(R.layout.layout_dashboard_action_item_transaction, null);

                actionItemsLayout.removeAllViews();
                actionItemsLayout.addView(layout);

                ImageView layoutBackground = layout.findViewById(R.id.iv_action_item);
                TextView tvCount1 = layout.findViewById(R.id.tv_count_1);
                TextView tvCount2 = layout.findViewById(R.id.tv_count_2);
                TextView tvTitle1 = layout.findViewById(R.id.tv_item_1);
                TextView tvTitle2 = layout.findViewById(R.id.tv_item_2);
                TextView tvInfo1 = layout.findViewById(R.id.tv_info_1);
                TextView tvInfo2 = layout.findViewById(R.id.tv_info_2);
                ExUnreadBadgeTextView tvUnreadCount1 = layout.findViewById(R.id.tv_unread_count_1);
                ExUnreadBadgeTextView tvUnreadCount2 =  layout.findViewById(R.id.tv_unread_count_2);
                TextView newText1 = layout.findViewById(R.id.tv_new_1);
                TextView newText2 = layout.findViewById(R.id.tv_new_2);
                // The multiply color has zero RGB channels, so LightingColorFilter turns each
                // pixel into the brand color, and setAlpha(33) out of 255 makes that tint faint.
                Drawable backgroundDrawable = layoutBackground.getBackground();
                backgroundDrawable.setColorFilter(new LightingColorFilter(0x33000000, ThemeManager.getInstance().getBrandColor()));
                backgroundDrawable.setAlpha(33);

                // Each "New" label uses INVISIBLE rather than GONE when its count is 0, so the
                // layout keeps its space and the rows stay aligned.
                if (summary.endedCount > 0) {
                    newText1.setText(getString(R.string.New, summary.endedCount));
                    newText1.setVisibility(View.VISIBLE);
                } else {
                    newText1.setVisibility(View.INVISIBLE);
                }

                if (summary.totalCount > 0) {
                    newText2.setText(getString(R.string.New, summary.totalCount));
                    newText2.setVisibility(View.VISIBLE);
                } else {
                    newText2.setVisibility(View.INVISIBLE);
                }

                tvUnreadCount1.setUnreadCount(summary.upcomingCount);
                tvUnreadCount2.setUnreadCount(summary.ongoingCount);

                // Counts come from the sizes of the ongoing and ended lists, and the singular
                // title is used only for exactly one: 1 gives "Transaction", while 0 or 2 give
                // "Transactions".
                tvCount1.setText(String.valueOf(summary.ongoingMeets.size()));
                tvCount2.setText(String.valueOf(summary.endedMeets.size()));
                if (summary.ongoingMeets.size() == 1)
                    tvTitle1.setText(getString(R.string.Transaction));
                else
                    tvTitle1.setText(getString(R.string.Transactions));
                if (summary.endedMeets.size() == 1)
                    tvTitle2.setText(getString(R.string.Transaction));
                else
                    tvTitle2.setText(getString(R.string.Transactions));

                // A non-empty first column gets the brand color on its count, while an empty one
                // is greyed out in all three texts.
                if (summary.ongoingMeets.size() > 0) {
                    tvCount1.setTextColor(ThemeManager.getInstance().getBrandColor());
                    tvTitle1.setTextColor(getResources().getColor(R.color.mxGrey90));
                    tvInfo1.setTextColor(getResources().getColor(R.color.mxGrey60));
                } else {
                    tvCount1.setTextColor(getResources().getColor(R.color.mxGrey20));
                    tvTitle1.setTextColor(getResources().getColor(R.color.mxGrey40));
                    tvInfo1.setTextColor(getResources().getColor(R.color.mxGrey40));
                }

                // The second column follows the same rule, but its count uses grey 60 instead of
                // the brand color when it is non-empty.
                if (summary.endedMeets.size() > 0) {
                    tvCount2.setTextColor(getResources().getColor(R.color.mxGrey60));
                    tvTitle2.setTextColor(getResources().getColor(R.color.mxGrey90));
                    tvInfo2.setTextColor(getResources().getColor(R.color.mxGrey60));
                } else {
                    tvCount2.setTextColor(getResources().getColor(R.color.mxGrey20));
                    tvTitle2.setTextColor(getResources().getColor(R.color.mxGrey40));
                    tvInfo2.setTextColor(getResources().getColor(R.color.mxGrey40));
                }
            }
        }
    }

    @Override
    public void showCounts(int total, int done, int countError) {
        Log.d(TAG, "updateProcessView " + total + " - " + done + " - " + countError);
        // A total of 0 or less, or all items done, hides the bar right away.
        if (total > 0) {
            if (total == done) {
                processLayout.setVisibility(View.GONE);
            } else {
                Log.d(TAG, "updateProcessView VISIBLE");
                processLayout.setVisibility(View.VISIBLE);
                int completed = done + countError;
                // While items are still pending, the error icon and the retry button are hidden in
                // case an earlier failure showed them.
                if (completed < total) {
                    errorIcon.setVisibility(View.GONE);
                    tryAgainButton.setVisibility(View.GONE);
                    processInfo.setText(R.string.Processing_transactions);
                    processProgress.setProgress(((float)completed) / total);
                } else if (done == total) {
                    processLayout.setVisibility(View.GONE);
                } else {
                    if (countError > 0) {
                        Log.d(TAG, "updateProcessView Error VISIBLE");
                        errorIcon.setVisibility(View.VISIBLE);
                        tryAgainButton.setVisibility(View.VISIBLE);
                        processInfo.setText(getString(R.string.Failed_processing_out_of, countError, total));
                        // Progress is reset to 0 for the failure state, and the bar auto-hides
                        // through hideProcessHandler unless the user taps try again first.
                        processProgress.setProgress(0);
                        hideProcessHandler.sendEmptyMessageDelayed(0, 5000);
                    }
                }
            }
        } else {
            processLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showMeetPage(List<Binder3> meets, int count, int unreadCount) {
        if (meets != null && !meets.isEmpty()) {
            projectsRecyclerView.setVisibility(View.VISIBLE);
            yourProjectTitle.setVisibility(View.VISIBLE);
            projectsAdapter.setProjects(meets);
            projectMoreLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            projectMoreCount.setText(getString(R.string.More_Projects, count));
            projectUnreadBadge.setUnreadCount(unreadCount);
        } else {
            projectMoreLayout.setVisibility(View.GONE);
            projectsRecyclerView.setVisibility(View.GONE);
            yourProjectTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void showItemPage(List<TeamMemberItem> items, int totalCount, int unreadCount) {
        if (items != null && !items.isEmpty()) {
            teamMembersRecyclerView.setVisibility(View.VISIBLE);
            if (introCard.getVisibility() == View.VISIBLE) {
                showNewMembersMessage(items);
            }
            teamMembersAdapter.setMembers(items);
            relationMoreLayout.setVisibility(totalCount > 0 ? View.VISIBLE : View.GONE);
            relationMoreCount.setText(getString(R.string.More_Team_Members, totalCount));
            relationUnreadBadge.setUnreadCount(unreadCount);
        } else {
            relationMoreLayout.setVisibility(View.GONE);
            teamMembersRecyclerView.setVisibility(View.GONE);
        }
    }

    private void showMeetSelectionDialog() {
        // The dialog rows are built from ongoingMeets in order, so row i is the meet at index i; a
        // null or empty list opens no dialog.
        if (this.ongoingMeets != null && !this.ongoingMeets.isEmpty()) {
            String[] meets = new String[this.ongoingMeets.size()];
            for(int i = 0; i < this.ongoingMeets.size(); ++i) {
                meets[i] = this.ongoingMeets.get(i).getName();
            }

            // The index is reset to match the preselected row 0, so pressing Join without touching
            // the list joins the first meet.
            this.selectedMeetIndex = 0;
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setTitle(this.getString(R.string.Select_Meeting));
            builder.setSingleChoiceItems(meets, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    DashboardFragment.this.selectedMeetIndex = i;
                }
            });
            builder.setPositiveButton(this.getString(R.string.Join), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Join closes the dialog first, then requests permission; the join itself runs
                    // in the callback, using the index stored when the row was tapped.
                    DashboardFragment.this.joinDialog.dismiss();
                    if (mPermissionHelper != null) {
                        mPermissionHelper.requestPermission(getActivity(), 20190, new PermissionHelper.Callback() {
                            @Override
                            public void onPermissionResult(int permissionCode) {
                                joinMeet(ongoingMeets.get(selectedMeetIndex));
                                selectedMeetIndex = 0;
                            }
                        });
                    }
                }
            });
            builder.setNegativeButton(this.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    DashboardFragment.this.joinDialog.dismiss();
                }
            });
            // Any earlier dialog is dismissed before the field is overwritten, so at most one
            // dialog stays tracked and shown.
            if (this.joinDialog != null && this.joinDialog.isShowing()) {
                this.joinDialog.dismiss();
            }

            this.joinDialog = builder.create();
            this.joinDialog.show();
        }
    }

    /**
     * Pulses the call background: it scales from 1 to 1.55 and fades from fully opaque to
     * transparent over 1500 ms, then starts again 250 ms after each natural end. The listener is
     * added only when the set is first built, so repeated calls do not stack listeners.
     */
    private void startPulseAnimation() {
        if (this.pulseAnimator == null) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(this.callBackground, "scaleX", new float[]{1.0F, 1.55F});
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(this.callBackground, "scaleY", new float[]{1.0F, 1.55F});
            ObjectAnimator alpha = ObjectAnimator.ofFloat(this.callBackground, "alpha", new float[]{1.0F, 0.0F});
            this.pulseAnimator = new AnimatorSet();
            this.pulseAnimator.play(scaleX).with(scaleY).with(alpha);
            this.pulseAnimator.setDuration(1500);
        this.pulseAnimator.addListener(new AnimatorListenerAdapter() {
            // Cancelling an Animator also fires onAnimationEnd, so this flag tells a cancel apart
            // from a natural end and stops the loop.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (cancelled) {
                    return;
                }
                // The start delay is set before restarting, so every loop after the first waits
                // 250 ms between pulses.
                DashboardFragment.this.pulseAnimator.setStartDelay(250L);
                DashboardFragment.this.pulseAnimator.start();
            }

            @Override
            public void onAnimationPause(Animator animation) {
                super.onAnimationPause(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
            }

            @Override
            public void onAnimationResume(Animator animation) {
                super.onAnimationResume(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // A new start clears the flag, so the pulse loops again after an earlier
                // stopPulseAnimation.
                cancelled = false;
            }
        });
        }

        this.pulseAnimator.start();
    }

    private void stopPulseAnimation() {
        // cancel sets the listener's flag before onAnimationEnd runs, so the self-restart is
        // skipped and the loop ends; the set is kept for reuse.
        if (this.pulseAnimator != null) {
            this.pulseAnimator.cancel();
        }

    }

    @Override
    public void showOngoingMeets(List<Binder3> meets) {
        // Adds the given meets to the upcoming meet adapter.
        this.meetsAdapter.addMeets(meets);
    }

    @Override
    public void showMissedMeets(List<Binder3> meets) {
        // Removes the given meets from the upcoming meet adapter.
        this.meetsAdapter.removeMeets(meets);
    }

    @Override
    public void onMeetClicked(Binder3 meet) {
        // The tapped meet is cast to SessionBinder, so the adapter has to deliver SessionBinder
        // instances or the cast throws.
        MeetUtils.startMeetFromCalendar(this.getActivity(), this, (SessionBinder) meet);
    }

    @Override
    public void showEmptyState() {
        this.teamMembersAdapter.notifyDataSetChanged();
    }

    @Override
    public void showProgress(int status) {
        // Does nothing unless the client is linked. In the switch, 8 is View.GONE and 0 is
        // View.VISIBLE; status 1 hides both views, 2 shows only the error layout, 3 shows both,
        // and any other status leaves them unchanged.
        if (!MEPClient.isLinked()) return;

        switch(status) {
            case 1:
                this.networkErrorLayout.setVisibility(8);
                this.progressBar.setVisibility(8);
                break;
            case 2:
                this.networkErrorLayout.setVisibility(0);
                this.progressBar.setVisibility(8);
                break;
            case 3:
                this.networkErrorLayout.setVisibility(0);
                this.progressBar.setVisibility(0);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 133 && resultCode == -1) {
            Bundle bundle = data.getExtras();
            boolean join = data.getBooleanExtra("join_meer_flag", false);
            if (MeetSessionManager.isInMeet()) {
                MeetUtils.showMeetError(join);
            } else if (this.presenter != null) {
                // The meet arrives wrapped by Parceler under arg_meet_from_calendar, and a null
                // result skips the action.
                BinderVoMapper mapper = (BinderVoMapper) Parcels.unwrap(bundle.getParcelable("arg_meet_from_calendar"));
                if (mapper != null) {
                    // For a join, UC meets start locally and other meets go to the presenter; when
                    // the flag is false the meet is always started through startMeet.
                    if (join) {
                        Binder3 meet = mapper.getBinder();
                        if (meet.isUCMeet()) {
                            this.startMeet(meet);
                        } else {
                            presenter.onMeetSelected(mapper.getBinder());
                        }
                    } else {
                        this.startMeet(mapper.getBinder());
                    }
                }
            }
        }
    }

    private void joinMeet(Binder3 binder) {
        // While a meet session is active, tapping that same session expands the floating meet
        // window and any other meet shows an error, so a second meet is never started on top of
        // the first.
        if (MeetSessionManager.isInMeet()) {
            if (MeetSessionManager.isCurrentMeet(binder.getSessionKey())) {
                FloatingMeetManager.getInstance().expand();
            } else {
                MeetUtils.showMeetError(true);
            }
        } else if (binder.isUCMeet()) {
            this.startMeet(binder);
        } else if (this.presenter != null) {
            this.presenter.onMeetSelected(binder);
        }

    }

    private void startMeet(Binder3 meet) {
        // A call cannot start while the system phone is in use, since the microphone is busy, so
        // an alert is shown and the presenter is never told.
        if (MimeTypes.isInPhoneCall(AppEnvironment.getCurrentContext())) {
            Log.w(TAG, "startOrJoinCall: in system phone call, cannot start/join call");
            MXAlertDialog.showAlert(AppEnvironment.getCurrentContext(), AppEnvironment.getString(R.string.Unable_to_access_microphone),
                    null);
        } else {
            this.presenter.onMeetStarted(meet);
        }

    }

    @Override
    public void showCallPage(Binder3 meet) {
        // The call page is opened with the meet owner as the peer user; a null meet does nothing.
        if (meet != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("call_peer_user", new UserImpl(meet.getOwner()));
            ActivityRouter.startCallWithMeet(getContext(), new MeetImpl(meet), bundle);
        }
    }

    @Override
    public void showPastMeets(List<Binder3> meets) {
        boolean isOngoingMeetShowing = this.ongoingMeetLayout.isShown();
        this.ongoingMeets = meets;
        int count = meets.size();
        if (count > 0) {
            // One meet shows its name and "tap to join"; with 3 meets the plural Meeting_Started
            // text is formatted for 3 and the hint becomes "tap to view".
            if (count == 1) {
                meetCountText.setText(meets.get(0).getName());
                meetInfoText.setText(getString(R.string.Tap_To_Join));
            } else {
                meetCountText.setText(getResources().getQuantityString(
                        R.plurals.Meeting_Started, count, count));
                meetInfoText.setText(getString(R.string.Tap_To_View));
            }

            // Scrolling to the top brings the banner into view, and the call icon starts pulsing.
            scrollView.scrollTo(0, 0);
            startPulseAnimation();
            ongoingMeetLayout.setVisibility(View.VISIBLE);
            if (!isOngoingMeetShowing) {
                ObjectAnimator bounceAnimator = ObjectAnimator.ofFloat(ongoingMeetLayout, "scaleX",
                        0.0f, 1.05f, 1.0f);
                // The banner height grows from 0 to 5% past 88 dp and then settles. At a density
                // of 2, 88 dp is 176 px, so the animation passes through 0, 184 and 176.
                // AnimatorSet.setDuration(550) overrides the 500 ms set on the height animator.
                float finalHeight = ToastUtils.dpToPx(getActivity(), 88.0f);
                ValueAnimator verticalAnimator = ValueAnimator.ofInt(0, (int) ((double) finalHeight * 1.05), (int) finalHeight);
                verticalAnimator.setDuration(500);
                verticalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int height = (Integer) valueAnimator.getAnimatedValue();
                        // Each animated value is written into the layout params and a layout is
                        // requested, since the height cannot be animated as a view property.
                        ongoingMeetLayout.getLayoutParams().height = height;
                        ongoingMeetLayout.requestLayout();
                    }
                });
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(bounceAnimator).with(verticalAnimator);
                animatorSet.setDuration(550);
                animatorSet.start();
            }
        } else {
            // An empty list stops the pulse loop before hiding the banner.
            stopPulseAnimation();
            if (isOngoingMeetShowing) {
                ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(ongoingMeetLayout, "scaleX", 1.0f, 0.0f);
                ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(ongoingMeetLayout, "scaleY", 1.0f, 0.0f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(scaleXAnimator).with(scaleYAnimator);
                animatorSet.setDuration(550);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        // The scale is reset to 1 after hiding, so the next appear animation
                        // starts from normal size and not from 0.
                        DashboardFragment.this.ongoingMeetLayout.setVisibility(View.GONE);
                        DashboardFragment.this.ongoingMeetLayout.setScaleX(1.0f);
                        DashboardFragment.this.ongoingMeetLayout.setScaleY(1.0f);
                    }
                });
                animatorSet.start();
            } else {
                // A banner that was not on screen is simply set to GONE without animating.
                ongoingMeetLayout.setVisibility(View.GONE);
            }
        }

        // An open selection dialog is closed and rebuilt from the new list so its choices and
        // indexes match ongoingMeets.
        if (this.joinDialog != null && this.joinDialog.isShowing()) {
            this.joinDialog.dismiss();
            this.showMeetSelectionDialog();
        }

    }

    @Override
    public void showMeetList(List<Binder3> list) {
        // Replaces the upcoming meet adapter's list with setMeets.
        meetsAdapter.setMeets(list);
    }

    @Override
    public void onQuickLinkClicked(QuickLinkData data) {
        // A tapped quick link is passed to the app's registered link handler, and nothing happens
        // when no handler is set.
        MepClient.LinkHandler linkHandler = MepClient.getLinkHandler();
        if (linkHandler != null) {
            linkHandler.onLinkClicked(null, null, data,  null);
        }
    }

    /**
     * Creates a new instance of DashboardFragment
     *
     * @return DashboardFragment
     */
    public static DashboardFragment newInstance(boolean showCard) {
        DashboardFragment fragment = new DashboardFragment();
        // Arguments are set only when the card is requested; without them, shouldShowIntroCard
        // returns false.
        if (showCard) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("show_intro_card", true);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Shows a message with the name of a new member in the intro card
     */
    private void showNewMembersMessage(List<TeamMemberItem> items) {
        // Returns early when the intro card is already hidden, and hides it when the list is
        // empty.
        if (introCard.getVisibility() != View.VISIBLE) {
            return;
        }
        if (items.isEmpty()) {
            introCard.setVisibility(View.GONE);
            return;
        }
        String subtitle;
        int memberCount = items.size();
        String firstMemberName = UserNameUtils.getShortName(items.get(0).getMember());
        // One member gives "A has been added", two give "A and B have been added", and three or
        // more give "A and n others have been added".
        if (memberCount == 1) {
            subtitle = getResources().getString(R.string.x_has_been_added_to_your_team, firstMemberName);

        } else if (memberCount == 2) {
            String secondMemberName = UserNameUtils.getShortName(items.get(1).getMember());
            subtitle = getResources().getString(R.string.x_and_x_have_been_added_to_your_team,
                    firstMemberName,
                    secondMemberName);

        } else {
            // For three or more, n comes from the relation provider's full relation count rather
            // than from the list passed in; for example, 7 relations give "A and 6 others".
            int totalMemberCount = com.belrazo.core.CoreManager.getInstance().getRelationProvider().getRelations().size();

            subtitle = getResources().getString(R.string.x_and_n_others_have_been_added_to_your_team,
                    firstMemberName,
                    totalMemberCount - 1);
        }
        introCardSubtitle.setText(subtitle);
    }
}
