/*
 * Contract for the dashboard presenter: loading, refresh and paging calls, plus handlers for
 * selecting, starting, joining and creating meets and for selecting a relation entity.
 */
package com.belrazo.mepsdk.dashboard;

import com.belrazo.binder.core.mvp.BasePresenter;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.Relation;

/**
 * Dashboard presenter interface
 */
public interface DashboardPresenter extends BasePresenter<DashboardView, Void> {
    void loadData();

    void onMeetSelected(Binder3 meet);

    void onEntitySelected(Relation relation);

    void onMeetStarted(Binder3 meet);

    void onMeetJoined(Binder3 meet);

    void onCreateMeet();

    void onRefresh();

    void onLoadMore();
}
