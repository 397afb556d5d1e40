package com.belrazo.binder.common.mvp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A fragment that builds its content only once the user can see it (a page of a pager is built
 * when it is selected): onCreateViewLazy fills the content with setContentView, onResumeLazy
 * follows each resume while it is built and visible.
 */
public abstract class BaseFragment extends Fragment {
    private FrameLayout content;
    private Bundle savedState;
    private boolean built;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        content = new FrameLayout(inflater.getContext());
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        savedState = savedInstanceState;
        if (getUserVisibleHint()) {
            build();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && content != null && !built) {
            build();
            onResumeLazy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (built && getUserVisibleHint()) {
            onResumeLazy();
        }
    }

    @Override
    public void onDestroyView() {
        built = false;
        content = null;
        super.onDestroyView();
    }

    private void build() {
        built = true;
        onCreateViewLazy(savedState);
    }

    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    protected void onResumeLazy() {
    }

    protected void setContentView(int layoutResId) {
        content.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, content, true);
    }

    protected View findViewById(int id) {
        return content.findViewById(id);
    }

    /** Whether the screen wants to hear the soft keyboard come and go. */
    protected boolean isNeedToRegisterKeyboardListener() {
        return false;
    }
}
