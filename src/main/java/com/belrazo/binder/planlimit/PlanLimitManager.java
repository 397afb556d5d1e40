package com.belrazo.binder.planlimit;

/**
 * Holds the one listener of the org's plan limits (the host's dialogs).
 */
public final class PlanLimitManager {

    private static volatile PlanLimitListener listener;

    private PlanLimitManager() {
    }

    public static void setListener(PlanLimitListener planLimitListener) {
        listener = planLimitListener;
    }

    public static PlanLimitListener getListener() {
        return listener;
    }
}
