package com.belrazo.mepsdk.profile.presence;

import android.support.v4.app.Fragment;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.service.OutOfOfficeConfig;
import com.belrazo.mepsdk.helper.PresenceUtils;

/**
 * A presence page that PresenceListPresenterImpl drives: it shows the user's presence now and
 * goes back once a change is saved.
 */
abstract class PresencePage extends Fragment implements PresenceListView {

    protected final PresenceListPresenter presenter = new PresenceListPresenterImpl();
    /** The user's presence now. */
    protected TextView current;

    /** Back to the page before, as the page's listener does. */
    abstract void back();

    @Override
    public void onDestroyView() {
        presenter.cleanup();
        super.onDestroyView();
    }

    @Override
    public void showPresenceInfo(OutOfOfficeConfig.PresenceInfo presenceInfo) {
        current.setText(PresenceUtils.getPresenceString(presenceInfo.status));
    }

    @Override
    public void showErrorMessage(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void close() {
        back();
    }
}
