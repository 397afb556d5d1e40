package com.belrazo.mepsdk.dashboard;

import android.app.Activity;

import com.belrazo.binder.data.service.BinderListInteractor;
import com.belrazo.binder.data.service.BinderListInteractorImpl;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.model.entity.SessionBinder;
import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.ui.app.AppEnvironment;
import com.belrazo.core.CoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.internal.JoinMeetTask;
import com.belrazo.mepsdk.internal.StartMeetTask;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Feeds the dashboard from the server: the user's binders (meets and projects, kept up to date by
 * the list's pushes), the user's relations as team members and the connection state; runs the
 * dashboard's actions (join or start a meet, open a member's chat, live connect).
 */
public class DashboardPresenterImpl implements DashboardPresenter, BinderListInteractor.Listener,
        CoreManager.ConnectionListener {

    private static final String TAG = "DashboardPresenterImpl";
    /** Team members and projects shown before the "more" row. */
    private static final int SHOWN = 3;

    private final Map<String, Binder3> binders = new LinkedHashMap<>();
    private BinderListInteractor interactor;
    private DashboardView view;

    @Override
    public void initialize(Void data) {
        interactor = new BinderListInteractorImpl();
        interactor.init(this);
        CoreManager.getInstance().addConnectionListener(this);
    }

    @Override
    public void attachView(DashboardView view) {
        this.view = view;
        view.showProgress(CoreManager.getInstance().isConnected() ? 1 : 2);
        onRefresh();
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void cleanup() {
        CoreManager.getInstance().removeConnectionListener(this);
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
        loadData();
        showBinders();
    }

    @Override
    public void onMeetSelected(Binder3 meet) {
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
        if (view != null && binder != null) {
            view.showMessage(binder.getId());
        }
    }

    /** Live connect: a live-support chat with the org, opened once it exists. */
    @Override
    public void onCreateMeet() {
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
        if (connected) {
            onRefresh();
        }
    }

    @Override
    public void onBindersAdded(List<Binder3> list) {
        for (Binder3 b : list) {
            binders.put(b.getId(), b);
        }
        showBinders();
    }

    @Override
    public void onBindersUpdated(List<Binder3> list) {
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
        int projectUnread = 0;
        for (Binder3 b : binders.values()) {
            if (b.isMeet()) {
                // Meets are session binders: the meet list reads their times and status.
                SessionBinder meet = new SessionBinder();
                meet.setObjectId(b.getObjectId());
                meet.setId(b.getId());
                if (meet.isStarted() && !meet.isEnded()) {
                    ongoing.add(meet);
                } else if (!meet.isEnded()) {
                    upcoming.add(meet);
                }
            } else if (!b.getBinderObject().isOneToOne()) {
                projects.add(b);
                projectUnread += b.getUnreadFeedCount();
            }
        }
        view.hideProgress();
        view.showMeetList(upcoming);
        view.showPastMeets(ongoing);
        view.showMeetPage(projects.size() > SHOWN ? projects.subList(0, SHOWN) : projects,
                Math.max(0, projects.size() - SHOWN), projectUnread);
        view.showQuickLinks(new ArrayList<QuickLinkData>());
        showTeamMembers();
    }

    private void showTeamMembers() {
        List<TeamMemberItem> items = new ArrayList<>();
        for (Relation relation : CoreManager.getInstance().getRelationProvider().getRelations()) {
            items.add(new TeamMemberItem(relation));
        }
        view.showItemPage(items.size() > SHOWN ? items.subList(0, SHOWN) : items,
                Math.max(0, items.size() - SHOWN), 0);
    }
}
