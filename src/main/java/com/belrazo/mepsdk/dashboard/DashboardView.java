/*
 * Contract a dashboard screen implements so a presenter can push data to it: summaries, paged meet
 * and team-member lists, meet groups and counts, quick links, an empty state, loading and progress
 * indicators, error and plain messages, and opening a call page for a meet.
 */
package com.belrazo.mepsdk.dashboard;

import com.belrazo.binder.core.mvp.BaseView;
import com.belrazo.binder.model.entity.Binder3;

import java.util.List;

/**
 * Dashboard view interface
 */
public interface DashboardView extends BaseView {
    void showSummary(DashboardSummary summary);

    void showMeetPage(List<Binder3> meets, int page, int count);

    void showItemPage(List<TeamMemberItem> items, int page, int count);

    void showUpcomingMeets(List<Binder3> meets);

    void showOngoingMeets(List<Binder3> meets);

    void showCounts(int upcoming, int ongoing, int ended);

    void showMissedMeets(List<Binder3> meets);

    void showRecentMeets(List<Binder3> meets);

    void showPastMeets(List<Binder3> meets);

    void showMeetList(List<Binder3> meets);

    void showEmptyState();

    void showQuickLinks(List<QuickLinkData> quickLinks);

    void showLoading();

    void hideLoading();

    void showProgress(int progress);

    void hideProgress();

    void showError(String message);

    void showMessage(String message);

    void showCallPage(Binder3 meet);

}
