/*
 * Shows a confirmation for a newly connected relation. `newInstance` stores only the relation id
 * in the arguments. `onCreate` rebuilds a `Relation` from the SDK object id and that id, and
 * finishes the host activity when the id is missing. `onViewCreated` installs the layout's toolbar
 * as the action bar with an up button. It then fills the success text, avatar, name and title. Up
 * navigation goes through `onOptionsItemSelected` to the activity's back press.
 */
package com.belrazo.mepwl.invitation;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrazo.binder.framework.mvp.MvpFragment;
import com.belrazo.binder.framework.util.ui.DisplayUtils;
import com.belrazo.binder.model.entity.Relation;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.ui.util.DisplayNameUtils;
import com.belrazo.mepsdk.util.AvatarHelper;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepwl.R;

/**
 * This fragment shows the details of the created {@link Relation}.
 */
public class RelationCreatedFragment extends MvpFragment {

    private Relation relation;

    public RelationCreatedFragment() {
        // Required empty public constructor
    }

    public static RelationCreatedFragment newInstance(Relation relation) {
        Bundle args = new Bundle();
        // The relation passed in must be non-null. Only its id goes into the arguments, so the
        // fragment can be rebuilt from that id alone.
        args.putString("relation", relation.getId());
        RelationCreatedFragment fragment = new RelationCreatedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String relationId = null;
        if (args != null) {
            relationId = args.getString("relation");
        }
        // A missing or empty id finishes the activity and leaves `relation` null.
        if (TextUtils.isEmpty(relationId)) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        } else {
            // A fresh `Relation` is built from the SDK's object id and the stored relation id, not
            // from the object passed to `newInstance`.
            relation = new Relation(SdkProvider.getInstance().getObjectId(), relationId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_relation_created, container, false);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.relation_created_toolbar);
        if (activity != null) {
            // The layout's toolbar becomes the action bar. The options menu is enabled only when
            // an action bar exists, so the up arrow reaches `onOptionsItemSelected`.
            activity.setSupportActionBar(toolbar);
            ActionBar ab = activity.getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowTitleEnabled(false);
                setHasOptionsMenu(true);
            }
        }


        String name = DisplayNameUtils.getDisplayName(relation);
        String title = relation.getTitle();
        TextView nameView = (TextView) view.findViewById(R.id.relation_created_text);
        // The same display name fills both the success sentence and the separate name field below
        // it.
        nameView.setText(getResources().getString(R.string.Successfully_connected_with, name));

        MXCoverView avatarView = (MXCoverView) view.findViewById(R.id.relation_created_avatar);
        AvatarHelper.bindAvatar(avatarView, relation, false);

        nameView = (TextView) view.findViewById(R.id.relation_created_name);
        nameView.setText(name);

        TextView titleView = (TextView) view.findViewById(R.id.relation_created_title);
        // A null or empty title shows "-" instead of a blank field.
        titleView.setText(TextUtils.isEmpty(title) ? "-" : title);

        ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollview);
        // `View.setOnScrollChangeListener` needs API 23. Below that level the toolbar elevation
        // never changes.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Lift the toolbar only while the content is scrolled away from the top
            scrollView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {

                // Elevation changes only on crossing the top. For example, scrolling 0 to 120 sets
                // 4dp converted to pixels, 120 to 300 changes nothing, and 300 to 0 sets it back
                // to 0.
                if (scrollY == 0 && oldScrollY != 0) {
                    toolbar.setElevation(0f);
                } else if (scrollY != 0 && oldScrollY == 0) {
                    toolbar.setElevation(DisplayUtils.dipToPixels(getContext(), 4f));
                }
            });
        }

    }
}
