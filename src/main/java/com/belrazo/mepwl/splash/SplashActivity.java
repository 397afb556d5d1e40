package com.belrazo.mepwl.splash;

import android.app.Activity;
import android.os.Bundle;

import com.belrazo.core.CoreManager;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.mepwl.router.ActivityRouter;
import com.belrazo.util.Log;

/**
 * The launcher: with a linked user it opens home, otherwise onboarding. Either intent carries
 * from_tag "splash" (AppUtils.isSplashIntent), so the next screen runs the splash-only checks.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MEPClient.isLinked()) {
            Log.d("SplashActivity", "linked, open home");
            // Onboarding, which fetches the org, is skipped; home reads it (its social channels).
            CoreManager.getInstance().getGroupManager().fetchGroup(null);
            ActivityRouter.openHomeWithData(this, getIntent().getData(), "splash");
        } else {
            Log.d("SplashActivity", "not linked, open onboarding");
            startActivity(OnBoardingActivity.uriIntentWithTag(this, getIntent().getData(), "splash"));
        }
        finish();
    }
}
