/*
 * Shows the last onboarding page. When its Get started button is tapped, it opens the SDK's main
 * window and finishes the hosting activity.
 */
package com.belrazo.mepwl.onboarding.collaborating;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepwl.R;

/**
 * Last onboarding page of an org member, after the profile: Get started opens the app's main
 * window and ends onboarding.
 */
public class CollaboratingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_collaborating, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity is checked because a click can arrive after the fragment is detached, when
        // getActivity returns null. Finishing the activity after showMEPWindow means onboarding is
        // not left running behind the main window.
        view.findViewById(R.id.btn_get_started).setOnClickListener(v -> {
            Activity activity = getActivity();
            if (activity != null) {
                MEPClient.showMEPWindow(activity);
                activity.finish();
            }
        });
    }
}
