/*
 * A plain holder of meet counts and transaction lists for upcoming, ongoing and ended groups.
 * Counts start at zero and lists at null, and nothing here ties a count to its list's size.
 */
package com.belrazo.mepsdk.dashboard;

import com.belrazo.binder.model.entity.BinderTransaction;

import java.util.List;

/**
 * Dashboard summary data model
 */
public class DashboardSummary {
    public int upcomingCount = 0;
    public int ongoingCount = 0;
    public int endedCount = 0;
    public int totalCount = 0;

    public List<BinderTransaction> upcomingMeets;
    public List<BinderTransaction> ongoingMeets;
    public List<BinderTransaction> endedMeets;
}
