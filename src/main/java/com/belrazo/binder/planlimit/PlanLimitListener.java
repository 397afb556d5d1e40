package com.belrazo.binder.planlimit;

/**
 * Hears the limits of the org's plan: changes of a limit and the moments a user reaches one.
 */
public interface PlanLimitListener {
    void onAccepted(String type, long delay);

    void onCleared();

    void onChanged(String type, long previous, long current);

    void onRemoved(String type, long size);

    void onEvent();

    void onUpdated(String type, long status);

    void onFileLimitReached(long maxSize);

    void onScheduleLimitReached(long maxDate);

    void onMemberLimitReached(long maxMembers);
}
