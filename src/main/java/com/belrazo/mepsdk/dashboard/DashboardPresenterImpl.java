/*
 * Drives the dashboard view from several sources: a binder list held by id and refreshed from the
 * server, relations from the relation provider, quick links, a transaction summary and the
 * connection state. initialize() must run before attachView(), because it creates the interactor
 * that onRefresh() needs and registers the listeners that cleanup() removes. Each push (binders,
 * relations, connection, transactions) updates the held state and redraws through showBinders(),
 * showTeamMembers() or showSummary(). No redraw happens while no view is attached. Dashboard
 * actions start meet tasks on the current activity or open a chat in the view by binder id.
 */
package com.belrazo.mepsdk.dashboard;

import android.app.Activity;

import com.belrazo.binder.data.service.BinderListInteractor;
import com.belrazo.binder.data.service.BinderListInteractorImpl;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.model.entity.SessionBinder;
import com.belrazo.binder.sdk.service.TransactionRepositoryImpl;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.service.TransactionRepository;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.core.CoreManager;
import com.belrazo.core.EntityListener;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.helper.QuickLinkLoader;
import com.belrazo.mepsdk.helper.TransactionUtils;
import com.belrazo.mepsdk.internal.JoinMeetTask;
import com.belrazo.mepsdk.internal.StartMeetTask;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Feeds the dashboard from the server: the user's binders (meets, projects and live-connect chats,
 * kept up to date by the list's pushes), the user's relations as team members (kept up to date
 * too), the org's quick links, the user's transactions as action items and the connection state;
 * runs the dashboard's actions (join or start a meet, open a member's chat, live connect).
 */
public class DashboardPresenterImpl implements DashboardPresenter, BinderListInteractor.Listener,
        CoreManager.ConnectionListener, EntityListener<Relation> {

    private static final String TAG = "DashboardPresenterImpl";
    /** Team members and projects shown before the "more" row. */
    private static final int SHOWN = 3;

    /**
     * Keyed by binder id, so a push replaces or removes exactly one entry; LinkedHashMap keeps the
     * order in which binders arrived.
     */
    private final Map<String, Binder3> binders = new LinkedHashMap<>();
    private BinderListInteractor interactor;
    private TransactionRepository transactions;
    private DashboardSummary summary;
    private DashboardView view;

    @Override
    public void initialize(Void data) {
        interactor = new BinderListInteractorImpl();
        interactor.init(this);
        CoreManager.getInstance().addConnectionListener(this);
        CoreManager.getInstance().getRelationProvider().addListener(this);
        transactions = new TransactionRepositoryImpl();
        // Each result replaces the whole summary; an error keeps the previous summary and shows
        // progress state 2.
        transactions.watchTransactions(new BaseApi.Callback<Collection<BinderTransaction>>() {
            @Override
            public void onCompleted(Collection<BinderTransaction> result) {
                summary = TransactionUtils.buildDashboard(result);
                showSummary();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.w(TAG, "watchTransactions: errorCode={}, errorMessage={}", errorCode, errorMessage);
                if (view != null) {
                    view.showProgress(2);
                }
            }
        });
    }

    @Override
    public void attachView(DashboardView view) {
        this.view = view;
        // Progress state is 1 when connected and 2 when not; the same values are used on reconnect
        // and on load errors.
        view.showProgress(CoreManager.getInstance().isConnected() ? 1 : 2);
        onRefresh();
    }

    @Override
    public void detachView() {
        // Pushes still arrive after this and update the held state; the show methods skip drawing
        // until a view attaches again.
        view = null;
    }

    @Override
    public void cleanup() {
        // Removes the listeners added in initialize. The interactor and repository are set to
        // null, so a later onRefresh does nothing.
        CoreManager.getInstance().removeConnectionListener(this);
        CoreManager.getInstance().getRelationProvider().removeListener(this);
        if (transactions != null) {
            transactions.cleanup();
            transactions = null;
        }
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    /** Shows again what the presenter holds (the user's name, team members). */
    @Override
    public void loadData() {
        if (view != null) {
            view.hideProgress();
            showTeamMembers();
            showSummary();
        }
    }

    /** Loads the binder list again from the server. */
    @Override
    public void onRefresh() {
        if (interactor == null) {
            return;
        }
        interactor.load(true, new BaseApi.Callback<List<Binder3>>() {
            @Override
            public void onCompleted(List<Binder3> result) {
                // A full load replaces the map, so binders missing from the result are dropped.
                binders.clear();
                onBindersAdded(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.w(TAG, "load: errorCode={}, errorMessage={}", errorCode, errorMessage);
                if (view != null) {
                    view.showProgress(2);
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Redraws from the held state only; nothing is fetched from the server.
        loadData();
        showBinders();
    }

    @Override
    public void onMeetSelected(Binder3 meet) {
        // Without a current activity, the tap is ignored.
        Activity activity = AppEnvironment.getCurrentActivity();
        if (activity != null) {
            new JoinMeetTask(activity, meet).execute();
        }
    }

    @Override
    public void onMeetStarted(Binder3 meet) {
        Activity activity = AppEnvironment.getCurrentActivity();
        if (activity != null) {
            new StartMeetTask(activity, meet).execute();
        }
    }

    /** The meet details asked to start the meet. */
    @Override
    public void onMeetJoined(Binder3 meet) {
        onMeetStarted(meet);
    }

    /** Opens the conversation with the member. */
    @Override
    public void onEntitySelected(Relation relation) {
        Binder3 binder = CoreManager.getInstance().getRelationProvider().findBinder(relation);
        // Nothing happens if the relation has no binder yet or no view is attached.
        if (view != null && binder != null) {
            view.showMessage(binder.getId());
        }
    }

    /** Live connect: a live-support chat with the org, opened once it exists. */
    @Override
    public void onCreateMeet() {
        // The view opens the chat only once the server returns its binder id; an error shows the
        // server's message.
        CoreManager.getInstance().getLiveChatManager().createLiveChat(new BaseApi.Callback<String>() {
            @Override
            public void onCompleted(String binderId) {
                if (view != null) {
                    view.showMessage(binderId);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view != null) {
                    view.showError(errorMessage);
                }
            }
        }, AppEnvironment.getString(R.string.Live_Support));
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        if (view != null) {
            view.showProgress(connected ? 1 : 2);
        }
        // Reloading on reconnect picks up changes missed while offline.
        if (connected) {
            onRefresh();
        }
    }

    @Override
    public void onBindersAdded(List<Binder3> list) {
        // put replaces an entry with the same id, so repeated pushes never duplicate a binder.
        for (Binder3 b : list) {
            binders.put(b.getId(), b);
        }
        showBinders();
    }

    @Override
    public void onBindersUpdated(List<Binder3> list) {
        // Redraws the lists from the binders held in the map.
        showBinders();
    }

    @Override
    public void onBindersDeleted(List<Binder3> list) {
        for (Binder3 b : list) {
            binders.remove(b.getId());
        }
        showBinders();
    }

    private void showBinders() {
        if (view == null) {
            return;
        }
        List<Binder3> upcoming = new ArrayList<>();
        List<Binder3> ongoing = new ArrayList<>();
        List<Binder3> projects = new ArrayList<>();
        List<Binder3> liveConnect = new ArrayList<>();
        int projectUnread = 0;
        for (Binder3 b : binders.values()) {
            // This check is not exclusive: a binder with is_acd is also sorted below as a meet or
            // a project.
            if (b.getBooleanProperty("is_acd")) {
                liveConnect.add(b);
            }
            if (b.isMeet()) {
                // Meets are session binders: the meet list reads their times and status.
                SessionBinder meet = new SessionBinder();
                meet.setObjectId(b.getObjectId());
                meet.setId(b.getId());
                // Ended meets are dropped; a meet that has started and not ended is ongoing, and
                // one not yet started is upcoming.
                if (meet.isStarted() && !meet.isEnded()) {
                    ongoing.add(meet);
                } else if (!meet.isEnded()) {
                    upcoming.add(meet);
                }
            } else if (!b.getBinderObject().isOneToOne()) {
                projects.add(b);
                // Unread counts add up over all projects, not only the SHOWN ones.
                projectUnread += b.getUnreadFeedCount();
            }
        }
        view.hideProgress();
        view.showMeetList(upcoming);
        view.showPastMeets(ongoing);
        view.showUpcomingMeets(liveConnect);
        // Example: 5 projects show the first 3 and report 2 more; 2 projects show both and report
        // 0 more.
        view.showMeetPage(projects.size() > SHOWN ? projects.subList(0, SHOWN) : projects,
                Math.max(0, projects.size() - SHOWN), projectUnread);
        // Quick links are reloaded and copied on every redraw.
        view.showQuickLinks(new ArrayList<>(QuickLinkLoader.loadQuickLinks()));
        showTeamMembers();
    }

    /** The action items: the user's transactions, once loaded. */
    private void showSummary() {
        if (view != null && summary != null) {
            view.showSummary(summary);
            // Every transaction is loaded: none is left in process.
            view.showCounts(summary.upcomingMeets.size(), summary.upcomingMeets.size(), 0);
        }
    }

    @Override
    public void onCreated(Collection<Relation> relations) {
        if (view != null) {
            showTeamMembers();
        }
    }

    @Override
    public void onUpdated(Collection<Relation> relations) {
        onCreated(relations);
    }

    @Override
    public void onDeleted(Collection<Relation> relations) {
        onCreated(relations);
    }

    private void showTeamMembers() {
        List<TeamMemberItem> items = new ArrayList<>();
        for (Relation relation : CoreManager.getInstance().getRelationProvider().getRelations()) {
            items.add(new TeamMemberItem(relation));
        }
        // This needs a non-null view, and every caller checks for one first. Members are cut to
        // SHOWN the same way as projects, with 0 passed as the third count.
        view.showItemPage(items.size() > SHOWN ? items.subList(0, SHOWN) : items,
                Math.max(0, items.size() - SHOWN), 0);
    }
}
