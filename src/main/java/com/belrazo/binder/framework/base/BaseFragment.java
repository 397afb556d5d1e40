package com.belrazo.binder.framework.base;

import android.support.v4.app.Fragment;

import com.belrazo.binder.ui.common.ProgressDialogs;

/**
 * The base of the app's fragments: shows a presenter's progress.
 */
public class BaseFragment extends Fragment {

    public void showProgress() {
        ProgressDialogs.show(getActivity(), null);
    }

    public void hideProgress() {
        ProgressDialogs.dismiss();
    }
}
