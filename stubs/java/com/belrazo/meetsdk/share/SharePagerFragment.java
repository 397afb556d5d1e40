// Stand-in for the meet engine's SDK (com.belrazo.meetsdk), which can't be had here: written from its callers.
package com.belrazo.meetsdk.share;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;

/**
 * The pager of a shared file in a meet: the object shared, the page on screen, and the fragment
 * showing that page (its page view).
 */
public class SharePagerFragment extends Fragment {

    /** One page on screen. */
    public static class PageFragment {
        private final View pageView;

        public PageFragment(View pageView) {
            this.pageView = pageView;
        }

        public View getPageView() {
            return pageView;
        }
    }

    private BinderObject currentObject;
    private BinderPage currentPage;
    private PageFragment pageFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        pageFragment = new PageFragment(view);
        return view;
    }

    /** Puts the object's page on screen. */
    public void showPage(BinderObject object, BinderPage page) {
        this.currentObject = object;
        this.currentPage = page;
    }

    public BinderObject getCurrentObject() {
        return currentObject;
    }

    public BinderPage getCurrentPage() {
        return currentPage;
    }

    public PageFragment getPageFragment() {
        return pageFragment;
    }
}
