/*
 * Wraps a horizontal RecyclerView of profile avatars in a LinearLayout that hides itself whenever
 * the adapter holds no items. Every constructor funnels into init, which creates the adapter,
 * registers the visibility observer, sets up the list and adds it as the only child. Callers reach
 * the adapter through getAdapter, and the observer keeps the container's visibility in step with
 * the item count.
 */
package com.belrazo.mepwl.onboarding.profile;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belrazo.mepsdk.widget.SpacingItemDecoration;
import com.belrazo.mepwl.R;

public class AvatarContainer extends LinearLayout {

    private RecyclerView recyclerView;
    private ProfileAvatarAdapter adapter;
    /**
     * Visibility is recomputed on full data-set changes and on item-range insertions and
     * removals.
     */
    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            AvatarContainer.this.setVisibility(adapter.getItemCount() == 0 ? GONE : VISIBLE);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }
    };

    public AvatarContainer(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public AvatarContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AvatarContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        adapter = new ProfileAvatarAdapter();
        // The observer reads the adapter field, so it is registered only after that field is
        // assigned.
        adapter.registerAdapterDataObserver(adapterObserver);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(
                new SpacingItemDecoration(getContext(),
                        R.dimen.avatar_horizontal_spacing,
                        R.dimen.avatar_horizontal_spacing,
                        R.dimen.avatar_horizontal_spacing));
        addView(recyclerView);
        // Setting up the list fires no notification, so the observer is run once by hand to set
        // the starting visibility; an adapter that starts with zero items leaves the container
        // GONE until items are inserted or the data set changes.
        adapterObserver.onChanged();
    }

    /**
     * Returns the adapter the list shows, so changes made through it drive both the list and this
     * container's visibility.
     */
    public ProfileAvatarAdapter getAdapter() {
        return adapter;
    }
}
