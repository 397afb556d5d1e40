/*
 * Hosts the two-step password reset flow in one fragment container. On first creation it adds
 * SendResetLinkFragment. When that screen reports success through ResetLinkListener,
 * ResetLinkResultFragment is stacked on top with a back-stack entry, so Back returns to the form.
 * The translucent black status bar color comes from an ARGB string.
 */
package com.belrazo.mepwl.password;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belrazo.binder.framework.mvp.MvpActivity;
import com.belrazo.mepwl.R;

public class ForgotPasswordActivity extends MvpActivity implements ResetLinkListener {
    public static void start(Context context) {
        context.startActivity(new Intent(context, ForgotPasswordActivity.class));
    }

    @Override
    protected int getTargetStatusBarColor() {
        return Color.parseColor("#1A000000");
    }

    @Override
    public void onResetLinkSent(String domain, String email) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        String fragmentKey = ResetLinkResultFragment.class.getSimpleName();
        // The tag lookup means that repeated success callbacks add the result screen only once.
        if (fragmentManager.findFragmentByTag(fragmentKey) == null) {
            ResetLinkResultFragment fragment = ResetLinkResultFragment.newInstance(domain, email);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, fragment, fragmentKey);
            fragmentTransaction.addToBackStack((String) null);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wl_activity_forgot_password);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the restored fragment already fills the container, so a second form is
        // not added.
        if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
            String fragmentKey = SendResetLinkFragment.class.getSimpleName();
            SendResetLinkFragment fragment = SendResetLinkFragment.newInstance();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, fragment, fragmentKey);
            fragmentTransaction.commit();
        }
    }
}
