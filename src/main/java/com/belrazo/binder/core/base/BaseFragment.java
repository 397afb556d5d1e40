package com.belrazo.binder.core.base;

import android.app.ProgressDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.belrazo.binder.common.fragment.FragmentCallbacks;
import com.belrazo.binder.ui.common.AlertDialogBuilder;
import com.belrazo.binder.ui.common.ScrollTracker;
import com.belrazo.mepwl.R;
import com.belrazo.util.Log;

/**
 * Base fragment of the pre-login pages: progress, tagged dialogs calling back here, and the back
 * press the host activity offers first to its page.
 */
public abstract class BaseFragment extends Fragment implements DialogHost.Listener, FragmentCallbacks.BackListener {
    private ProgressDialog progressDialog;

    public void showProgress() {
        if (getActivity() == null) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Tells the user the request failed for want of a network.
     */
    public void showNetworkError() {
        showAlert(R.string.No_Internet_Connection, R.string.Please_try_again_once_you_have_a_network_connection);
    }

    /**
     * Tells the user the request failed for another reason.
     */
    public void showGeneralError() {
        showAlert(R.string.Something_went_wrong, R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
    }

    private void showAlert(int title, int message) {
        if (getActivity() != null) {
            new AlertDialogBuilder(getActivity()).setTitle(title).setMessage(message)
                    .setPositiveButton(R.string.OK, null).show();
        }
    }

    /**
     * Shows the dialog under the tag, which its button callbacks read back.
     */
    protected void showDialog(DialogFragment dlg, String tag) {
        if (isAdded()) {
            Log.d("BaseFragment", "showDialog: {}", tag);
            dlg.show(getChildFragmentManager(), tag);
        }
    }

    @Override
    public void onClickPositive(ScrollTracker dialog) {
    }

    @Override
    public void onClickNegative(ScrollTracker dialog) {
    }

    /** A page that takes back presses overrides this. */
    @Override
    public boolean handleBackPress() {
        return false;
    }

    @Override
    public void onDestroyView() {
        hideProgress();
        super.onDestroyView();
    }
}
