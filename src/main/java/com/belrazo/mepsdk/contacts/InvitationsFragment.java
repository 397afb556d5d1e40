/*
 * Screen showing two invitation lists, each in its own EmptyRecyclerView that shows a placeholder
 * when empty: pending invitations with a resend action and initial ones with a send action.
 * onCreate builds and starts an InvitationPresenterImpl and both adapters. onViewCreated wires the
 * views and then attaches the fragment, which triggers the first load; the presenter answers
 * through showSuggestedContactList and showContactList. A resend puts the row into progress and
 * asks the presenter to confirm the relation; on failure a retry dialog carries the relation
 * across as a parcel.
 */
package com.belrazo.mepsdk.contacts;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.service.BaseApi;
import com.belrazo.binder.framework.mvp.BasePresenterFragment;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.ui.common.ScrollTracker;
import com.belrazo.binder.ui.vo.RelationVO;
import com.belrazo.binder.ui.widget.EmptyRecyclerView;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;

import java.util.List;

import org.parceler.Parcels;

public class InvitationsFragment extends BasePresenterFragment<ContactsPresenter2>
        implements ContactsPresenterView {
    public static final String TAG = InvitationsFragment.class.getSimpleName();
    private static final String ENTITY_KEY = Relation.class.getSimpleName();

    private EmptyRecyclerView pendingRecyclerView;
    private EmptyRecyclerView initRecyclerView;

    private View pendingEmptyView;
    private View initEmptyView;

    private InvitationAdapter pendingAdapter;
    private InvitationAdapter initAdapter;

    /**
     * Only the pending adapter gets this listener; the init adapter is built with null because its
     * rows use the send button instead.
     */
    private final InvitationAdapter.ResendListener resendListener = new InvitationAdapter.ResendListener() {
        @Override
        public void onResend(Relation relation) {
            resendInvitation(relation);
        }
    };

    /**
     * Returns without a dialog when the fragment has no activity. The relation goes into the
     * dialog's extras as a Parceler-wrapped RelationVO under ENTITY_KEY, and the fragment itself
     * handles the positive button.
     */
    private void showResendFailedDialog(Relation relation) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        Bundle args = new Bundle();
        Parcelable pmv = Parcels.wrap(RelationVO.from(relation));
        args.putParcelable(ENTITY_KEY, pmv);
        ScrollTracker.Builder builder = new ScrollTracker.Builder(activity);
        builder.setTitle(R.string.Something_went_wrong);
        builder.setMessage(R.string.We_were_unable_to_resend_the_invitation);
        builder.setPositiveButton(R.string.UC_Try_Again, this);
        builder.setNegativeButton(R.string.Cancel);
        builder.setExtras(args);
        super.showDialog(builder.create(), "resend_failed_dialog");
    }

    @Override
    public void showSuggestedContactList(List<Relation> relations) {
        if (pendingAdapter != null)
            pendingAdapter.setItems(relations);
    }

    @Override
    public void showContactList(List<Relation> relations) {
        if (initAdapter != null)
            initAdapter.setItems(relations);
    }

    @Override
    public void onClickPositive(ScrollTracker dialog) {
        super.onClickPositive(dialog);
        // Other dialogs are ignored here. The rebuilt Relation is a new object, so the retry
        // confirms only if the presenter finds it equal to a pending entry.
        if ("resend_failed_dialog".equals(dialog.getTag())) {
            Bundle args = dialog.getArguments();
            if(args != null) {
                Parcelable pmv = args.getParcelable(ENTITY_KEY);
                Object object = Parcels.unwrap(pmv);
                if(object instanceof RelationVO) {
                    Relation relation = ((RelationVO) object).toRelation();
                    resendInvitation(relation);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is started here, before onViewCreated attaches the view, so the repository
        // already exists when the first reload runs.
        mPresenter = new InvitationPresenterImpl();
        mPresenter.start(null);

        pendingAdapter = new InvitationAdapter(getActivity(),
                InvitationAdapter.TYPE_PENDING, resendListener);
        initAdapter = new InvitationAdapter(getActivity(),
                InvitationAdapter.TYPE_INIT, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invitations, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onViewCreated closes the whole activity.
        if (item.getItemId() == android.R.id.home) {
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar((Toolbar) view.findViewById(R.id.toolbar));
            ActionBar ab = activity.getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }

        pendingRecyclerView = (EmptyRecyclerView) view.findViewById(R.id.recyclerView_pending);
        pendingRecyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        pendingRecyclerView.setAdapter(pendingAdapter);
        pendingEmptyView = view.findViewById(R.id.layout_empty_for_pending);
        pendingRecyclerView.setEmptyView(pendingEmptyView);

        initRecyclerView = (EmptyRecyclerView) view.findViewById(R.id.recyclerView_init);
        initRecyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        initRecyclerView.setAdapter(initAdapter);
        initEmptyView = view.findViewById(R.id.layout_empty_for_init);
        initRecyclerView.setEmptyView(initEmptyView);

        // Attaching last means both adapters are already set on their recycler views when the
        // first lists arrive.
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
    }

    private void resendInvitation(final Relation relation) {
        // Example of a failed resend: PROGRESS shows the spinner. onError then sets FAILURE, which
        // clears the row's entry and shows the resend button again, and the retry dialog opens.
        pendingAdapter.updateStatus(relation, InvitationAdapter.STATUS_PROGRESS);
        mPresenter.loadContact(relation, new BaseApi.Callback<String>() {

            @Override
            public void onCompleted(String iD) {
                pendingAdapter.updateStatus(relation, InvitationAdapter.STATUS_SUCCESS);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                pendingAdapter.updateStatus(relation, InvitationAdapter.STATUS_FAILURE);
                showResendFailedDialog(relation);
            }
        });
    }
}
