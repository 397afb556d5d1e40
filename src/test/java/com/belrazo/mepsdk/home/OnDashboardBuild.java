package com.belrazo.mepsdk.home;

import com.belrazo.binder.c.m.FeatureFlags;
import com.belrazo.host.OnStandInServer;
import com.belrazo.mepsdk.R;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * For job tests of the dashboard as home: enable_dashboard on before each test, as another
 * brand's build has it, and back to this build's value after.
 */
abstract class OnDashboardBuild extends OnStandInServer {

    @SuppressWarnings("unchecked")
    private static Map<Integer, Boolean> flags() throws Exception {
        Field overrides = FeatureFlags.class.getDeclaredField("overrides");
        overrides.setAccessible(true);
        return (Map<Integer, Boolean>) overrides.get(FeatureFlags.getInstance());
    }

    @Before
    public void dashboardBuild() throws Exception {
        flags().put(R.bool.enable_dashboard, true);
    }

    @After
    public void tabsBuild() throws Exception {
        // The dashboard's presenter would otherwise stay listening, in the next test, for meets to pulse for.
        com.belrazo.host.AppHost.endScreens();
        flags().remove(R.bool.enable_dashboard);
    }
}
