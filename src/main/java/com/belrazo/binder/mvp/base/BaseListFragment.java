package com.belrazo.binder.mvp.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;

/**
 * A fragment showing a list (the view with id android.R.id.list in rootView). Item clicks go to
 * onItemClick; a screen that is an ActionBarConfigProvider gets its action bar (R.id.action_bar)
 * set up, and when it is a click listener it hears the bar's buttons.
 */
public abstract class BaseListFragment extends Fragment {

    protected View rootView;

    public ListView getListView() {
        return (ListView) rootView.findViewById(android.R.id.list);
    }

    public void onItemClick(ListView list, View view, int position, long id) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ListView list = getListView();
        if (list != null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    BaseListFragment.this.onItemClick(list, v, position, id);
                }
            });
        }
        View bar = view.findViewById(R.id.action_bar);
        if (bar instanceof ActionBarView && this instanceof ActionBarConfigProvider) {
            ActionBarView actionBarView = (ActionBarView) bar;
            if (this instanceof View.OnClickListener) {
                actionBarView.setButtonListener((View.OnClickListener) this);
            }
            boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            ActionBarConfigurator config = ((ActionBarConfigProvider) this).getActionBarConfig(landscape);
            if (config != null) {
                config.configure(actionBarView);
            }
        }
    }
}
