package com.belrazo.binder.ui.flow;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.mepwl.R;

/**
 * Base of the screens that show one flow item of a binder: a toolbar, the details view (D, made
 * by the subclass) above the flow's items, the flow's controls and a comment bar. P is the
 * presenter (made by the subclass and attached once the views exist), B the kind of data shown.
 */
public abstract class FlowFragment<P extends FlowPresenter, B, D extends FlowDetails> extends Fragment
        implements AlertDialogFragment.OnButtonClickListener {

    /** The binder the flow belongs to. */
    protected Binder3 userBinder;
    /** The flow item shown, when the screen was opened for one. */
    protected BinderFlow flowObject;
    protected P presenter;
    protected FlowAdapter adapter;
    protected Toolbar actionBarView;
    protected View actionIcon;
    protected View flowController;
    protected View commentBar;

    protected abstract D createDetailsView();

    protected abstract P createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_flow, container, false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionBarView = view.findViewById(R.id.flow_toolbar);
        actionIcon = view.findViewById(R.id.flow_action_icon);
        flowController = view.findViewById(R.id.flow_controller);
        commentBar = view.findViewById(R.id.flow_comment_bar);
        RecyclerView list = view.findViewById(R.id.flow_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new FlowAdapter(createDetailsView().getView());
        list.setAdapter(adapter);
        registerForContextMenu(list);
        initActionBar();
        initCommentBar();
        onViewCreatedHook(view);
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
        }
        super.onDestroy();
    }

    /** Runs at the end of onViewCreated, before the presenter is attached. */
    public void onViewCreatedHook(View v) {
    }

    /** Whether the screen was opened with its data (a flow item). */
    protected boolean hasInitialData() {
        return flowObject != null;
    }

    protected String getFlowTitle() {
        return flowObject != null ? flowObject.getTitle() : "";
    }

    protected void initActionBar() {
        if (actionBarView != null) {
            actionBarView.setTitle(getFlowTitle());
        }
    }

    protected void initCommentBar() {
        if (commentBar != null) {
            commentBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        onBuildContextMenu(menu, v, menuInfo);
    }

    /** Adds the entries of the long-press menu on v. */
    protected void onBuildContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    protected void showDialog(DialogFragment dialog, String tag) {
        dialog.show(getChildFragmentManager(), tag);
    }

    @Override
    public void onClickPositive(AlertDialogFragment dlgFragment) {
        dlgFragment.dismiss();
    }

    @Override
    public void onClickNegative(AlertDialogFragment dlgFragment) {
        dlgFragment.dismiss();
    }
}
